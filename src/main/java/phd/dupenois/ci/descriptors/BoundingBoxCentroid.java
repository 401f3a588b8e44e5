/*
 * Supplies the centre of a dot pattern's bounding box as a Coordinate descriptor. The value is
 * read straight from the box the pattern itself reports.
 */
package phd.dupenois.ci.descriptors;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.geometry.Coordinate;

/**
 * The center of the bounding box of the dotpattern It's kinda pointless most of
 * the time
 */
public class BoundingBoxCentroid extends Descriptor<Coordinate> {

    private static BoundingBoxCentroid instance;

    @Override
    public double asDouble(DotPattern pattern) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Coordinate value(DotPattern pattern) {
        return pattern.getBoundingBox().getCenter();
    }

    /**
     * The first static call creates the shared instance, and every later call, including
     * getValueAsDouble, reuses it.
     */
    public static Coordinate getValue(DotPattern pattern) {
        if (instance == null) {
            instance = new BoundingBoxCentroid();
        }
        return instance.value(pattern);
    }

    public static double getValueAsDouble(DotPattern pattern) {
        if (instance == null) {
            instance = new BoundingBoxCentroid();
        }
        return instance.asDouble(pattern);
    }

}
