/*
 * Runs the footprint iterator to its end and then, when more than one component was counted, tests
 * every vertex of each component with QuadrantCheck.pointInFootprint against every other
 * component. The check passes only when no such vertex lies inside another component. A footprint
 * with a single component always passes.
 */
package phd.dupenois.ci.footprints.classifier;

import java.util.ArrayList;
import java.util.Iterator;

import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.geometry.Coordinate;
import phd.dupenois.ci.geometry.QuadrantCheck;

/**
 * Checks that no component of a Footprint contains a point of another component.
 */
public class SimplyConnectedComponents extends FootprintClassifier {

    @Override
    public boolean isClassifierTrue(Footprint footprint) {
        Footprint.FootprintIterator iter = footprint.iterator();
        // The component count and list are read only after this walk ends.
        while (iter.hasNext()) {
            iter.next();
        }

        boolean componentContainsComponent = false;
        if (iter.componentCount() > 1) {
            // The outer loop runs over a shallow copy, so removing each comp1 leaves the
            // iterator's own list intact for the inner loop.
            @SuppressWarnings("unchecked")
            ArrayList<Footprint> components = (ArrayList<Footprint>) iter.getComponents().clone();
            Iterator<Footprint> componentIter1 = components.iterator();
            while (componentIter1.hasNext() && !componentContainsComponent) {
                Footprint comp1 = componentIter1.next();
                Iterator<Footprint> componentIter2 = iter.getComponents().iterator();
                while (componentIter2.hasNext() && !componentContainsComponent) {
                    Footprint comp2 = componentIter2.next();
                    if (!comp2.equals(comp1)) {
                        int point = 0;
                        Coordinate[] coords = comp2.getCoordinates();
                        // Stops at the first contained vertex, and the set flag then also ends
                        // both outer loops.
                        while (point < coords.length && !componentContainsComponent) {
                            componentContainsComponent = QuadrantCheck.pointInFootprint(comp1, coords[point]);
                            point++;
                        }
                    }
                }
                // comp1 has been tested against every other component, the earlier ones included.
                componentIter1.remove();
            }
        }
        return !componentContainsComponent;
    }
}
