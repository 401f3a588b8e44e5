/*
 * Steps the footprint iterator while it reports regular, stops at the first irregular step, and
 * returns whether that final position is regular.
 */
package phd.dupenois.ci.footprints.classifier;

import phd.dupenois.ci.footprints.Footprint;

/**
 * Footprint is Regular or not
 */
public class Regular extends FootprintClassifier {

    @Override
    public boolean isClassifierTrue(Footprint footprint) {
        Footprint.FootprintIterator iter = footprint.iterator();
        while (iter.hasNext() && iter.isRegular()) {
            iter.next();
        }

        return iter.isRegular();

    }
}
