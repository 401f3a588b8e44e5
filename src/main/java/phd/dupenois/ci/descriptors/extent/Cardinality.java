/*
 * Descriptor for the number of dots in a pattern, read from pattern.size(); asDouble widens that
 * count to a double, and both static getters create and then reuse one shared instance.
 */
package phd.dupenois.ci.descriptors.extent;

import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.dotpatterns.DotPattern;

public class Cardinality extends Descriptor<Integer> {

    private static Cardinality instance;

    @Override
    public Integer value(DotPattern pattern) {
        return pattern.size();
    }

    @Override
    public double asDouble(DotPattern pattern) {
        return value(pattern).intValue();
    }

    public static int getValue(DotPattern pattern) {
        if (instance == null) {
            instance = new Cardinality();
        }
        return instance.value(pattern);
    }

    public static double getValueAsDouble(DotPattern pattern) {
        if (instance == null) {
            instance = new Cardinality();
        }
        return instance.asDouble(pattern);
    }

    @Override
    public double normalise(double value, double minValue, double maxValue) {
        // Whatever minValue the caller passes, the lower bound used is 0, so only maxValue sets
        // the scale.
        return super.normalise(value, 0, maxValue);
    }
}
