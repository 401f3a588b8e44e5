package phd.dupenois.ci.utilities;

import java.util.Random;

/**
 * Allows the easy sharing of a reference to a random instance.
 */
public class RandomTool {
    private static Random rand;
    
    public static Random get() {
        if (rand == null) {
            // Created on first call and seeded from the clock, so each run gives a different
            // sequence.
            rand = new Random(System.currentTimeMillis());
        }
        return rand;
    }
}
