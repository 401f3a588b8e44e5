/*
 * Counts clusters in a dot pattern using only the dots' x values. The values are clustered
 * agglomeratively, and the length of the clustering array at the level that getGreatestJump
 * reports becomes the descriptor. cluster() is run before getGreatestJump() is read, and a new
 * clustering object is built on every call. The static accessors share one lazily created
 * instance.
 */
package phd.dupenois.ci.descriptors.connectedness;

import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.geometry.AgglomerativeClustering;

/**
 * Descriptor using an agglomerative clustering to determine the number of
 * clusters within a pattern For this, we are working purely on X
 *
 *
 */
public class AgglomerativeClusteringGreatestJump extends Descriptor<Double> {

    private static AgglomerativeClusteringGreatestJump instance;

    @Override
    public Double value(DotPattern pattern) {
        AgglomerativeClustering agg = new AgglomerativeClustering(pattern.toArrayDoubleByX());
        agg.cluster();
        return (double) agg.getGreatestJump().clustering.length;
    }

    @Override
    public double asDouble(DotPattern pattern) {
        return value(pattern);
    }

    public static Double getValue(DotPattern pattern) {
        if (instance == null) {
            instance = new AgglomerativeClusteringGreatestJump();
        }
        return instance.value(pattern);
    }

    public static double getValueAsDouble(DotPattern pattern) {
        if (instance == null) {
            instance = new AgglomerativeClusteringGreatestJump();
        }
        return instance.asDouble(pattern);
    }

    @Override
    public double normalise(double value, double minValue, double maxValue) {
        // The lower bound is forced to 0, so the result is value divided by maxValue.
        return super.normalise(value, 0, maxValue);
    }
}
