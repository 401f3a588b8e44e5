package phd.dupenois.ci.dotpatterns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Streams .csv patterns from a directory in name order. At most maxBufferSize loaded patterns are
 * held while a background thread loads the rest.
 */
public class DotPatternDynamicLoadBuffer implements Cloneable {

    private ArrayList<DotPattern> buffer;
    private int maxBufferSize;
    private ArrayList<String> files;
    private ArrayList<String> all;
    private String patternsDirectory;
    private int patternCount;
    private volatile boolean running = false;
    private volatile boolean stop = false;

    /**
     * Throws FileNotFoundException if the path is not a directory. all keeps the full sorted list
     * so restart can replay it, while files is consumed as patterns load.
     */
    public DotPatternDynamicLoadBuffer(int maxBufferSize, String patternsDirectory) throws FileNotFoundException {
        File patterndir = new File(patternsDirectory);
        if (!patterndir.isDirectory()) {
            throw new FileNotFoundException("Dot patterns location '" + patternsDirectory + "' is not a directory");
        }
        String[] fileNames = patterndir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".csv");
            }
        });
        // Sort and load files
        Arrays.sort(fileNames, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        files = new ArrayList<String>();
        files.addAll(Arrays.asList(fileNames));
        all = new ArrayList<String>();
        all.addAll(Arrays.asList(fileNames));
        this.patternsDirectory = patternsDirectory;
        buffer = new ArrayList<DotPattern>();
        this.maxBufferSize = maxBufferSize;
        this.patternCount = files.size();
        initbuffer();
    }

    /**
     * Fills the buffer on the caller's thread up to the limit, then hands the remaining files to a
     * loader thread.
     */
    private void initbuffer() {
        while (this.size() < getMaxBufferSize() && hasNextFile()) {
            processNextFile();
        }
        start();
    }

    /**
     * Signals the loader to stop and waits for it to exit before resetting the file list and
     * buffer, then loads from the first file again.
     */
    public void restart() {
        stop = true;
        while (running) { // Wait until this thread has been stopped
            sleep();
        }
        files = (ArrayList<String>) all.clone();
        buffer = new ArrayList<DotPattern>();
        stop = false;
        initbuffer();
    }

    /**
     * Create and start a new thread to load more files
     */
    public void start() {
        // Each call starts a new thread. It loads while files remain and stop is unset, sleeps 1
        // ms whenever the buffer is full, and clears running when done. running is set before the
        // thread starts, so a restart straight after waits for it.
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                running = true;
                while (hasNextFile() && !stop) {
                    if (size() < getMaxBufferSize()) {
                        processNextFile();
                    } else {
                        sleep();
                    }
                }
                running = false;
            }
        }).start();
    }

    /**
     * Takes the next name off the front of the list. Any load failure prints the stack trace and
     * exits the JVM with status 1.
     */
    private void processNextFile() {
        if (hasNextFile()) {
            try {
                DotPattern pattern = new DotPattern();
                // The name leaves the list only once its pattern is in the buffer, so hasNext holds
                // while it loads.
                String patternloc = patternsDirectory + System.getProperty("file.separator") + files.get(0);
                pattern.load(patternloc);
                synchronized (this) {
                    buffer.add(pattern);
                    files.remove(0);
                }
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                System.exit(1);
            } catch (IOException ex) {
                ex.printStackTrace();
                System.exit(1);
            }
        }
    }

    private void sleep() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException ex) {
        }
    }

    public boolean hasNextFile() {
        return files.size() > 0;
    }

    private boolean bufferHasNext() {
        return buffer.size() > 0;
    }

    /**
     * True while a pattern is buffered or a file is still waiting to be loaded, or is loading.
     */
    public synchronized boolean hasNext() {
        return buffer.size() > 0 || hasNextFile();
    }

    /**
     * The number of files found at construction, unchanged by loading or restart.
     */
    public int patternCount() {
        return patternCount;
    }

    public int size() {
        return buffer.size();
    }

    /**
     * Polls every millisecond until the loader supplies a pattern. Returns null only when nothing
     * is buffered and no file remains.
     */
    public DotPattern next() {
        DotPattern pattern = null;
        if (hasNext()) {
            while (pattern == null) {
                if (bufferHasNext()) {
                    synchronized (this) {
                        pattern = buffer.remove(0);
                    }
                }
                sleep();
            }
        }
        return pattern;
    }

    /**
     * @return the maximum number of patterns held in the buffer
     */
    public int getMaxBufferSize() {
        return maxBufferSize;
    }
}
