package phd.dupenois.ci.footprints.classifier;

import phd.dupenois.ci.footprints.Footprint;

/**
 * Checks whether every component of the Footprint is Jordan and the Footprint
 * has no line intersections
 */
public class JordanComponent extends FootprintClassifier {

    @Override
    public boolean isClassifierTrue(Footprint footprint) {
        Footprint.FootprintIterator iter = footprint.iterator();
        while (iter.hasNext() && iter.isJordan()) {
            iter.next();
        }

        // Still Jordan here only if the loop reached the end without a non-Jordan step.
        if (iter.isJordan()) {
            return !footprint.hasLineIntersections();

        }

        return false;
    }

}
