package phd.dupenois.ci.descriptors;

import phd.dupenois.ci.dotpatterns.DotPattern;

/**
 * Abstracted class to get a descriptor value from a pattern
 *
 */
public abstract class Descriptor<T> {

    /**
     * Get the value or object for the pattern
     * @param pattern The pattern
     * @return  The derived value or object
     */
    public abstract T value(DotPattern pattern);

    /**
     * Get the value of the pattern as a double
     * @param pattern The pattern
     * @return The value
     */
    public abstract double asDouble(DotPattern pattern);
    /**
     * Normalise a value between minValue and maxValue. The result will be a value
     * between 0 and 1
     *
     * @param value The value to normalise
     * @param minValue The minimum possible range of the value
     * @param maxValue The maximum possible range of the value
     * @return The normalised value. This shall be a value between 0 and 1
     */
    public double normalise(double value, double minValue, double maxValue) {
        // The result is not clamped. For example, normalise(5, 0, 10) gives 0.5, but a value of 15
        // gives 1.5.
        double valueAdjusted = value - minValue;
        double maxAdjusted = maxValue - minValue;
        // If maxValue equals minValue, the result is infinite, or NaN when the value also equals
        // minValue.
        return (valueAdjusted / maxAdjusted);
    }

    /**
     * Normalise a value between -infinity and infinity using a sigmoidal
     * function. The result will be a val between -1 and 1
     *
     *
     * @param value The value to normalise
     * @return A normalised value. This shall be a value between -1 and 1
     */
    public double normaliseSigmoidal(double value) {
        // Handled apart because infinity divided by infinity would give NaN rather than ±1.
        if (Double.isInfinite(value)) {
            return (value < 0) ? -1 : 1;
        } else {
            // For example, 3 maps to 0.75 and -1 maps to -0.5. A NaN input stays NaN.
            return value / (1 + Math.abs(value));
        }
    }
}
