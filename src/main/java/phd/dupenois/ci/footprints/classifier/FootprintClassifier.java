package phd.dupenois.ci.footprints.classifier;

import phd.dupenois.ci.footprints.Footprint;

/**
 * Stores and runs through classifiers for checking footprints
 */
public abstract class FootprintClassifier {

    /**
     * Returns the values for whether it passes the classifer or not
     */
    public static String getFootprintType(Footprint footprint) {
        // Each classifier makes its own iterator, so the footprint is walked four times.
        int connected = new Connected().isClassifierTrue(footprint) ? 1 : 0;
        int regular = new Regular().isClassifierTrue(footprint) ? 1 : 0;
        int jordan = new JordanComponent().isClassifierTrue(footprint) ? 1 : 0;
        int simplyconnected = new SimplyConnectedComponents().isClassifierTrue(footprint) ? 1 : 0;
        // Flags come in a fixed order: connected, regular, jordan, simply connected. For example
        // "{1,0,0,1}" is connected and simply connected but neither regular nor Jordan.
        return "{"+connected+","+regular+","+jordan+","+simplyconnected+"}";
    }

    /**
     * Returns whether the Footprint passes this classifier or not
     */
    public abstract boolean isClassifierTrue(Footprint footprint);
}
