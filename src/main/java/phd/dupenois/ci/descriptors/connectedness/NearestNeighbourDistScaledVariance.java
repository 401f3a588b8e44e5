/*
 * Measures how close dots sit to their nearest neighbour relative to the spread of the whole
 * pattern. It averages each dot's squared nearest-neighbour distance divided by the pattern's
 * variance. The static accessors share one lazily created instance, and normalise always uses 0 as
 * the minimum.
 */
package phd.dupenois.ci.descriptors.connectedness;

import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.dotpatterns.Dot;
import phd.dupenois.ci.dotpatterns.DotPattern;

/**
 * Get scaled relative nearest neighbour distance. That is relative to the
 * variance of the pattern.
 *
 *
 */
public class NearestNeighbourDistScaledVariance extends Descriptor<Double> {

    private static NearestNeighbourDistScaledVariance instance;

    @Override
    public Double value(DotPattern pattern) {
        Dot[] dots = pattern.getDots();
        double variance = 0;
        double totalVariance = pattern.getVariance();
        for (Dot dot : dots) {
            Dot neighbour = pattern.getNearestNeighbour(dot);
            if (neighbour != null) {
                // A dot with no neighbour adds nothing but still counts in the divisor. For
                // example, squared distances 4 and 16 with pattern variance 2 give (2 + 8) / 2 =
                // 5.
                variance += pattern.getDistanceSquared(dot, neighbour)/totalVariance;
            }
        }
        // An empty pattern gives 0/0 = NaN.
        return variance / (double) dots.length;
    }

    @Override
    public double asDouble(DotPattern pattern) {
        return value(pattern);
    }

    public static Double getValue(DotPattern pattern) {
        if (instance == null) {
            instance = new NearestNeighbourDistScaledVariance();
        }
        return instance.value(pattern);
    }

    public static double getValueAsDouble(DotPattern pattern) {
        if (instance == null) {
            instance = new NearestNeighbourDistScaledVariance();
        }
        return instance.asDouble(pattern);
    }

    @Override
    public double normalise(double value, double minValue, double maxValue) {
        return super.normalise(value, 0, maxValue);
    }
}
