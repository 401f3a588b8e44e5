/*
 * Descriptor that reports the pattern's getDiameterSq value unchanged; asDouble unboxes it, and
 * both static getters create and then reuse one shared instance.
 */
package phd.dupenois.ci.descriptors.extent;

import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.dotpatterns.DotPattern;

public class DiameterSq extends Descriptor<Double> {

    private static DiameterSq instance;

    @Override
    public Double value(DotPattern pattern) {
        return pattern.getDiameterSq();
    }

    @Override
    public double asDouble(DotPattern pattern) {
        return value(pattern);
    }

    public static Double getValue(DotPattern pattern) {
        if (instance == null) {
            instance = new DiameterSq();
        }
        return instance.value(pattern);
    }

    public static double getValueAsDouble(DotPattern pattern) {
        if (instance == null) {
            instance = new DiameterSq();
        }
        return instance.asDouble(pattern);
    }

    @Override
    public double normalise(double value, double minValue, double maxValue) {
        // The caller's minValue is ignored and replaced by 0, so only maxValue sets the scale.
        return super.normalise(value, 0, maxValue);
    }
}
