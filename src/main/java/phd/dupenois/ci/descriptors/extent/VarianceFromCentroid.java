/*
 * Descriptor that reports the pattern's getVariance value; asDouble unboxes it. Every static
 * getter, with or without a Coordinate argument, routes through one shared instance created on
 * first use and calls the same value method.
 */
package phd.dupenois.ci.descriptors.extent;

import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.geometry.Coordinate;

public class VarianceFromCentroid extends Descriptor<Double> {

    /**
     * Created by the first static getter to run and reused by all four after that.
     */
    private static VarianceFromCentroid instance;

    @Override
    public Double value(DotPattern pattern) {
        return pattern.getVariance();
    }

    @Override
    public double asDouble(DotPattern pattern) {
        return value(pattern);
    }

    public static Double getValue(DotPattern pattern) {
        if (instance == null) {
            instance = new VarianceFromCentroid();
        }
        return instance.value(pattern);
    }

    public static Double getValue(DotPattern pattern, Coordinate centroid) {
        if (instance == null) {
            instance = new VarianceFromCentroid();
        }
        return instance.value(pattern);
    }

    public static double getValueAsDouble(DotPattern pattern) {
        if (instance == null) {
            instance = new VarianceFromCentroid();
        }
        return instance.asDouble(pattern);
    }

    public static double getValueAsDouble(DotPattern pattern, Coordinate centroid) {
        if (instance == null) {
            instance = new VarianceFromCentroid();
        }
        return instance.asDouble(pattern);
    }

    @Override
    public double normalise(double value, double minValue, double maxValue) {
        // The lower bound is fixed at 0 whatever minValue is passed, so only maxValue sets the
        // scale.
        return super.normalise(value, 0, maxValue);
    }
}
