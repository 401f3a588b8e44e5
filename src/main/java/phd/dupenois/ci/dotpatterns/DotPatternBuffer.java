/*
 * A first-in, first-out queue of dot patterns with an optional second test queue. After
 * initialiseTesting creates the test queue, every add appends to both lists, and switchBuffers
 * flips which list hasNext, size and next read. next removes from the front of the active list and
 * returns null when that list is empty. reset drops both lists and goes back to the main one.
 * clone copies only the main list's patterns.
 */
package phd.dupenois.ci.dotpatterns;

import java.util.ArrayList;

public class DotPatternBuffer implements Cloneable {

    private ArrayList<DotPattern> buffer;
    private ArrayList<DotPattern> testBuffer;
    private boolean locked;
    private boolean useTestBuffer;

    public DotPatternBuffer() {
        buffer = new ArrayList<DotPattern>();
        useTestBuffer = false;
    }

    public void reset() {
        synchronized (this) {
            buffer = new ArrayList<DotPattern>();
            useTestBuffer = false;
            testBuffer = null;
        }
    }

    public void initialiseTesting() {
        // Call this before switchBuffers selects the test list, since hasNext, size and next read
        // it with no null check; only patterns added after this call go into it.
        testBuffer = new ArrayList<DotPattern>();
    }

    public void switchBuffers() {
        synchronized (this) {
            // Each call toggles the choice, so two calls bring reading back to the same list.
            useTestBuffer = !useTestBuffer;
        }
    }

    private boolean usingTestBuffer() {
        return useTestBuffer;
    }

    public void add(DotPattern pattern) {
        synchronized (this) {
            while (locked) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ex) {
                }
            }
            buffer.add(pattern);
            if (testBuffer != null) {
                testBuffer.add(pattern);
            }
        }
    }

    public boolean hasNext() {
        if (usingTestBuffer()) {
            return testBuffer.size() > 0;
        } else {
            return buffer.size() > 0;
        }
    }

    public int size() {
        if (usingTestBuffer()) {
            return testBuffer.size();
        } else {
            return buffer.size();
        }
    }

    public DotPattern next() {
        synchronized (this) {
            DotPattern pattern = null;
            if (hasNext()) {
                locked = true;
                // Removing index 0 keeps patterns in the order they were added.
                if (usingTestBuffer() && hasNext()) {
                    pattern = testBuffer.remove(0);
                } else {
                    pattern = buffer.remove(0);
                }
                locked = false;
            }
            return pattern;
        }
    }

    @Override
    public DotPatternBuffer clone() {
        DotPatternBuffer newBuffer = new DotPatternBuffer();
        // The copy gets its own empty test list when this one has one, so the adds below fill both
        // of its lists with the main list's patterns. The copy always starts reading the main
        // list, whatever useTestBuffer is here.
        if (testBuffer != null) {
            newBuffer.initialiseTesting();
        }
        DotPattern[] patterns = this.buffer.toArray(new DotPattern[this.buffer.size()]);
        for (DotPattern pattern : patterns) {
            newBuffer.add(pattern);
        }
        return newBuffer;
    }
}
