package phd.dupenois.ci.footprints.algorithms;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;

/**
 *
 * All footprint algorithms must implement this interface
 */
public interface FootprintAlgorithmInterface {

    /**
     * Here is where an algorithm should be initialised
     */
    public void initialise();

    /**
     * This is the method for generating the footprint
     *
     * @param pattern The {@code DotPattern} for which the footprint should be generated.
     * @return Footprint
     * @throws Exception
     */
    public Footprint generateFootprint(DotPattern pattern) throws Exception;
}
