/*
 * Computes the area of a dot pattern's bounding box as a descriptor value. The pattern-only form
 * builds a BoundingBox from the pattern's four box corners and passes it to the box form, which
 * multiplies two side lengths measured from the bottom-left corner. The static getters create one
 * shared instance on first use and route through it, and asDouble and normalised return the same
 * values as primitives.
 */
package phd.dupenois.ci.descriptors.extent;

import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.geometry.BoundingBox;
import phd.dupenois.ci.geometry.Coordinate;

public class BoundingBoxArea extends Descriptor<Double> {

    /**
     * Shared instance, created by whichever static getter runs first and reused by all four of
     * them.
     */
    private static BoundingBoxArea instance;

    @Override
    public double asDouble(DotPattern pattern) {
        return value(pattern);
    }

    public double normalised(DotPattern pattern, BoundingBox boundingBox) {
        return value(pattern, boundingBox);
    }

    public Double value(DotPattern pattern, BoundingBox boundingBox) {
        double d = boundingBox.getBottomLeft().getDistance(boundingBox.getTopLeft()); // Get height
        double h = boundingBox.getBottomLeft().getDistance(boundingBox.getBottomRight()); // Get width
        // The two side lengths are multiplied, so a box with sides 3 and 4 gives 12; the pattern
        // argument is not read here.
        return d * h;
    }

    @Override
    public Double value(DotPattern pattern) {
        Coordinate bottomLeft = pattern.getBoxBottomLeft();
        Coordinate topLeft = pattern.getBoxTopLeft();
        Coordinate topRight = pattern.getBoxTopRight();
        Coordinate bottomRight = pattern.getBoxBottomRight();
        BoundingBox box = new BoundingBox(bottomLeft, topLeft, topRight, bottomRight);
        return value(pattern, box);
    }

    public static double getValue(DotPattern pattern, BoundingBox boundingBox) {
        if (instance == null) {
            instance = new BoundingBoxArea();
        }
        return instance.value(pattern, boundingBox);
    }

    public static double getValue(DotPattern pattern) {
        if (instance == null) {
            instance = new BoundingBoxArea();
        }
        return instance.value(pattern);
    }

    public static double getValueAsDouble(DotPattern pattern) {
        if (instance == null) {
            instance = new BoundingBoxArea();
        }
        return instance.asDouble(pattern);
    }

    public static double getValueAsDouble(DotPattern pattern, BoundingBox boundingBox) {
        if (instance == null) {
            instance = new BoundingBoxArea();
        }
        return instance.normalised(pattern, boundingBox);
    }

    @Override
    public double normalise(double value, double minValue, double maxValue) {
        // The caller's minValue is ignored and the lower bound is always 0.
        return super.normalise(value, 0, maxValue);
    }
}
