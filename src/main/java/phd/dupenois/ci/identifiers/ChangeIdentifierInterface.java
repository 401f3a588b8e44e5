package phd.dupenois.ci.identifiers;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;

/**
 * Describes the methods required by change
 * identifiers to work with main engine
 */
public interface ChangeIdentifierInterface {

    /**
     * Should at least measure the change to two areas at two
     * time points over time.
     * Begins and ends patterns should be compared to same area
     *
     * @param area the area to calculate over
     * @param start the start pattern
     * @param end the end pattern
     * @return a double representing the change
     */
    double calculateChange(Footprint area,
                           DotPattern start,
                           DotPattern end)
        throws Exception;
            
}
