/*
 * Maps fixed lowercase keys to footprint algorithm instances, so an algorithm can be looked up by
 * key, its key recovered from an instance, or all of them listed. Each constant holds one instance
 * built when the enum loads, so every lookup hands out that same shared object and any state it
 * keeps carries over between calls.
 */
package phd.dupenois.ci.footprints.algorithms;

import phd.dupenois.ci.footprints.algorithms.alphashape.AlphaShapeAlgorithm;
import phd.dupenois.ci.footprints.algorithms.boundingbox.BoundingBoxFootprint;
import phd.dupenois.ci.footprints.algorithms.chihull.ChiHull;
import phd.dupenois.ci.footprints.algorithms.swingingarm.SwingingArmAlgorithm;
import phd.dupenois.ci.footprints.algorithms.upperlowerconvex.UpperAndLower;

/**
 * This enumeration stores a key into the algorithm and the general details of that algorithm for easy access.
 *
 */
public enum FootprintAlgKeys {

    CHIHULL("chihull", new ChiHull()),
    UPPERLOWER("upperlower", new UpperAndLower()),
    MINBOUNDINGBOX("minboundingbox", new BoundingBoxFootprint()),
    ALPHASHAPE("alphashape", new AlphaShapeAlgorithm()),
    SWINGINGARM_ASC("swingingarm-asc", new SwingingArmAlgorithm(false)),
    SWINGINGARM_DESC("swingingarm-desc", new SwingingArmAlgorithm(true));
    public String name;
    public FootprintAlgorithm algorithm;

    FootprintAlgKeys(String name, FootprintAlgorithm algorithm) {
        this.name = name;
        this.algorithm = algorithm;
    }

    public static FootprintAlgorithm get(String name) {
        FootprintAlgKeys[] keys = FootprintAlgKeys.values();
        FootprintAlgorithm alg = null;
        // The key match ignores case, and the loop stops at the first hit; an unknown or null name
        // leaves alg null, and null is returned.
        for (int i = 0; i < keys.length && alg == null; i++) {
            if (keys[i].name.equalsIgnoreCase(name)) {
                alg = keys[i].algorithm;
            }
        }
        return alg;
    }

    public static FootprintAlgKeys getKey(FootprintAlgorithm algorithm) {
        FootprintAlgKeys[] keys = FootprintAlgKeys.values();
        FootprintAlgKeys key = null;
        for (int i = 0; i < keys.length && key == null; i++) {
            // Matching uses the algorithm's equals, so it is by identity unless that class defines
            // its own equality; the two swinging-arm keys hold separate instances that differ only
            // by their constructor flag.
            if (keys[i].algorithm.equals(algorithm)) {
                key = keys[i];
            }
        }
        return key;
    }

    public static FootprintAlgorithm[] getAll() {
        FootprintAlgKeys[] keys = FootprintAlgKeys.values();
        // The array follows the declaration order of the constants and is filled with the shared
        // instances.
        FootprintAlgorithm[] algs = new FootprintAlgorithm[keys.length];
        for (int k = 0; k < keys.length; k++) {
            algs[k] = keys[k].algorithm;
        }

        return algs;
    }
}
