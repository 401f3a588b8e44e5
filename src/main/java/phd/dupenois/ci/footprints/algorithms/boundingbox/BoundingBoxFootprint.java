/*
 * Produces a pattern's footprint as its bounding box, taken from PropertiesTool and converted to a
 * Footprint; no state is kept, so initialise does nothing.
 */
package phd.dupenois.ci.footprints.algorithms.boundingbox;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgorithm;
import phd.dupenois.ci.geometry.BoundingBox;
import phd.dupenois.ci.utilities.PropertiesTool;

public class BoundingBoxFootprint extends FootprintAlgorithm {

    @Override
    public void initialise() {
    }

    @Override
    public Footprint generateFootprint(DotPattern pattern) throws Exception {
        BoundingBox box = PropertiesTool.getBoundingBox(pattern);

        return box.toFootprint();
    }
}
