/*
 * Steps the footprint iterator while its component count stays at 1, and reports connected only if
 * the count is still 1 where the walk stops.
 */
package phd.dupenois.ci.footprints.classifier;

import phd.dupenois.ci.footprints.Footprint;

/**
 * Discovers if a Footprint is Connected or not
 */
public class Connected extends FootprintClassifier {

    @Override
    public boolean isClassifierTrue(Footprint footprint) {
        Footprint.FootprintIterator iter = footprint.iterator();
        while (iter.hasNext() && iter.componentCount() == 1) {
            iter.next();
        }
        return iter.componentCount() == 1;
    }

}
