/*
 * Averages, over every dot, the squared distance to its nearest neighbour, giving a raw value in
 * squared pattern units with no upper bound of its own. normalise keeps the caller's maximum but
 * always uses 0 as the minimum. The static accessors share one lazily created instance.
 */
package phd.dupenois.ci.descriptors.connectedness;

import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.dotpatterns.Dot;
import phd.dupenois.ci.dotpatterns.DotPattern;

/**
 * Descriptor about the variance in distance between dots and their nearest
 * neighbour. Not scaled, this will have to be normalised with the range
 * available.
 *
 */
public class NearestNeighbourDistVariance extends Descriptor<Double> {

    private static NearestNeighbourDistVariance instance;

    @Override
    public Double value(DotPattern pattern) {
        Dot[] dots = pattern.getDots();
        double variance = 0;
        for (Dot dot : dots) {
            Dot neighbour = pattern.getNearestNeighbour(dot);
            if (neighbour != null) {
                // Raw squared distances are summed, so dots with squared neighbour distances 4, 4
                // and 16 give 24 / 3 = 8.
                variance += pattern.getDistanceSquared(dot, neighbour);
            }
        }
        // Dots without a neighbour still count in the divisor, and an empty pattern gives 0/0 =
        // NaN.
        return variance / (double) dots.length;
    }

    @Override
    public double asDouble(DotPattern pattern) {
        return value(pattern);
    }

    public static Double getValue(DotPattern pattern) {
        if (instance == null) {
            instance = new NearestNeighbourDistVariance();
        }
        return instance.value(pattern);
    }

    public static double getValueAsDouble(DotPattern pattern) {
        if (instance == null) {
            instance = new NearestNeighbourDistVariance();
        }
        return instance.asDouble(pattern);
    }

    @Override
    public double normalise(double value, double minValue, double maxValue) {
        return super.normalise(value, 0, maxValue);
    }
}
