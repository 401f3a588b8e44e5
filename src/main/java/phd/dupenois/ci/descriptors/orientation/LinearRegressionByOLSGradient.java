/*
 * Descriptor for the slope of the pattern's OLS line. asDouble turns a NaN slope into
 * Double.MAX_VALUE, and normalise sends infinite values straight to 1 and otherwise scales from a
 * fixed lower bound of 0.
 */
package phd.dupenois.ci.descriptors.orientation;

import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.dotpatterns.DotPattern;

public class LinearRegressionByOLSGradient extends Descriptor<Double> {

    private static LinearRegressionByOLSGradient instance;

    @Override
    public Double value(DotPattern pattern) {
        return pattern.getOLSLine().getSlope();
    }

    @Override
    public double asDouble(DotPattern pattern) {
        double value = value(pattern);
        // Double.MAX_VALUE is finite, so a NaN slope mapped here does not take normalise's
        // infinite branch and is scaled like any other value.
        if (Double.isNaN(value)) {
            return Double.MAX_VALUE;
        } else {
            return value;
        }
    }

    public static Double getValue(DotPattern pattern) {
        if (instance == null) {
            instance = new LinearRegressionByOLSGradient();
        }
        return instance.value(pattern);
    }

    public static double getValueAsDouble(DotPattern pattern) {
        if (instance == null) {
            instance = new LinearRegressionByOLSGradient();
        }
        return instance.asDouble(pattern);
    }

    @Override
    public double normalise(double value, double minValue, double maxValue) {
        // An infinite slope returns 1 directly without calling the base normalise; finite values
        // use 0 as the lower bound, ignoring minValue.
        if (Double.isInfinite(value)) {
            return 1;
        } else {
            return super.normalise(value, 0, maxValue);
        }
    }
}
