/*
 * Supplies the pattern's own centroid as a Coordinate descriptor, returning whatever the pattern
 * computes rather than calculating it here.
 */
package phd.dupenois.ci.descriptors;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.geometry.Coordinate;

/**
 * Calculate the centroid of the pattern
 */
public class Centroid extends Descriptor<Coordinate> {

    private static Centroid instance;

    @Override
    public Coordinate value(DotPattern pattern) {
        return pattern.getCentroid();
    }

    @Override
    public double asDouble(DotPattern pattern) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Both static accessors create the single shared instance on first use and reuse it
     * afterwards.
     */
    public static Coordinate getValue(DotPattern pattern) {
        if (instance == null) {
            instance = new Centroid();
        }
        return instance.value(pattern);
    }

    public static double getValueAsDouble(DotPattern pattern) {
        if (instance == null) {
            instance = new Centroid();
        }
        return instance.asDouble(pattern);
    }
}
