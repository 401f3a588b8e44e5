/*
 * Generates a Python script that plots per-pattern timings on a log-scale y axis, either one line
 * per descriptor class for a single set or one line per set. The constructor used fixes the mode:
 * only the set-name constructor fills justForSetName and descriptorTimings, only the other fills
 * setTimings, and contents() branches on justForSetName. contents() writes the imports and opens
 * the values array, and byDescriptors() or bySets() must close it, then write the plotting loop,
 * the legend and the savefig and show calls. Each row of values is one pattern and each column one
 * descriptor or set.
 */
package phd.dupenois.ci.outputfiles;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.utilities.StringUtils;

/**
 * Purpose: Defines a file of Descriptor Timings
 */
public class DescriptorTimingsFile extends OutFile {

    /**
     * Maps a set name to its timings indexed by pattern; filled only in the by-sets mode and null
     * otherwise.
     */
    HashMap<String, double[]> setTimings;
    /**
     * Maps a descriptor class to its timings indexed by pattern; filled only in the by-descriptors
     * mode.
     */
    HashMap<Class<? extends Descriptor>, double[]> descriptorTimings;

    /**
     * Non-null only after the set-name constructor, so contents() uses it to choose
     * byDescriptors(); it also names the saved PNG.
     */
    String justForSetName;

    public DescriptorTimingsFile(File dir, String setName, HashMap<Class<? extends Descriptor>, double[]> descriptorTimings) {
        // Spaces become hyphens, so a set called "fast run" gives descriptor_timings_fast-run.py;
        // a null setName throws here before any field is set.
        super(dir, "descriptor_timings_" + setName.replace(' ', '-') + ".py");
        this.descriptorTimings = descriptorTimings;

        justForSetName = setName;
    }

    public DescriptorTimingsFile(File dir, HashMap<String, double[]> setTimings) {
        super(dir, "descriptor_timings.py");
        this.setTimings = setTimings;
    }

    @Override
    public void contents() throws IOException {
        append("import matplotlib.pyplot as pplot").append(StringUtils.nl)
                .append("import pylab as lab").append(StringUtils.nl)
                .append("import numpy as np").append(StringUtils.nl)
                .append("from scipy import interpolate").append(StringUtils.nl)
                .append("values = np.array([").append(StringUtils.nl);

        if (justForSetName != null)
            byDescriptors();
        else
            bySets();
    }

    //-------------- BY DESCRIPTORS -----------------


    public void byDescriptors() throws IOException {
        // Using any key
        int patterns = descriptorTimings.get(descriptorTimings.keySet().iterator().next()).length;

        //Write all values
        for (int p = 0; p < patterns; p++) {
            // The pattern count comes from whichever key the map yields first, so the map needs at
            // least one key and every array must be at least that long; rows after the first are
            // preceded by a comma and a line break.
            if (p != 0)
                append(",").append(StringUtils.nl);
            append("[");
            int d = 0;
            // This loop and the legend loop below walk the keySet of the same unchanged HashMap,
            // so legend names come out in column order; for 3 descriptors and 2 patterns the rows
            // read [a,b,c] then [d,e,f].
            for (Iterator<Class<? extends Descriptor>> descriptorIter = descriptorTimings.keySet().iterator(); descriptorIter.hasNext(); d++) {
                Class<? extends Descriptor> descriptor = descriptorIter.next();
                if (d != 0)
                    append(",");
                append(descriptorTimings.get(descriptor)[p]);
            }
            // The script keeps every 10th row and interpolates it onto 2*patterns points. For 1000
            // patterns, x and vals both hold 100 points, markevery is 100 and xnew has 2000
            // points. x holds as many points as the rows kept.
            append("]");
        }

        //Set up
        append("])").append(StringUtils.nl)
                .append("lines = []").append(StringUtils.nl)
                .append("lineStyles =['-','--','-.',':']").append(StringUtils.nl)
                .append("lineMarkers=['.','o','1','2','3','s','*','H','+','x','D','|']").append(StringUtils.nl)
                .append("step = 10").append(StringUtils.nl)
                .append("for d in range(values.shape[1]):").append(StringUtils.nl).append("\t")
                .append("l = d % len(lineStyles)").append(StringUtils.nl).append("\t")
                .append("m = d % len(lineMarkers)").append(StringUtils.nl).append("\t")
                .append("x = np.linspace(0," + (patterns - 1) + ",len(range(0," + patterns + ",step)))").append(StringUtils.nl).append("\t")
                .append("vals = values[np.arange(0,len(values[:,d]), step), d]").append(StringUtils.nl).append("\t")
                .append("f = interpolate.interp1d(x, vals)").append(StringUtils.nl).append("\t")
                .append("xnew = np.linspace(0," + (patterns - 1) + "," + patterns * 2 + ")").append(StringUtils.nl).append("\t")
                .append("style = lineMarkers[m]+lineStyles[l]").append(StringUtils.nl).append("\t")
                .append("lines.append(pplot.plot(xnew, f(xnew), style, markevery=" + (int) (patterns * 0.1) + "))").append(StringUtils.nl)
                .append("pplot.semilogy()").append(StringUtils.nl)
                .append("lgnd = lab.legend(lines, (");

        // In the script block above, each loop-body line is indented by a tab after the newline,
        // and the plot line ends with a bare newline, which ends the Python loop before
        // pplot.semilogy(). Legend labels are class simple names, which as Java identifiers hold
        // no apostrophe and need no escaping.
        int d = 0;
        for (Iterator<Class<? extends Descriptor>> descriptorIter = descriptorTimings.keySet().iterator(); descriptorIter.hasNext(); d++) {
            Class<? extends Descriptor> descriptor = descriptorIter.next();
            if (d != 0)
                append(",");
            append("'" + descriptor.getSimpleName() + "'");
        }

        // loc=9 with bbox_to_anchor (.5, -.05) hangs the legend below the axes, and listing its
        // patch in bbox_extra_artists keeps it inside the tight bounding box of the saved PNG.
        append("),  bbox_to_anchor=(.5, -.05), loc=9, borderaxespad=0.)").append(StringUtils.nl)
                .append("lab.title('Descriptor Timings')").append(StringUtils.nl)
                .append("lab.savefig('DescriptorTimings_" + justForSetName.replace(' ', '-') + ".png', bbox_inches='tight', bbox_extra_artists=[lgnd.legendPatch])").append(StringUtils.nl)
                .append("lab.show()");

    }

    //-------------- BY SETS -----------------

    public void bySets() throws IOException {
        // Using any key
        int patterns = setTimings.get(setTimings.keySet().iterator().next()).length;

        // Write all values
        for (int p = 0; p < patterns; p++) {
            // Same row layout as byDescriptors: one row per pattern, one column per set, with the
            // pattern count taken from an arbitrary key's array.
            if (p != 0)
                append(",").append(StringUtils.nl);
            append("[");
            int s = 0;
            for (Iterator<String> setIter = setTimings.keySet().iterator(); setIter.hasNext(); s++) {
                String set = setIter.next();
                if (s != 0)
                    append(",");
                append(setTimings.get(set)[p]);
            }
            append("]");
        }

        // Set up
        append("])").append(StringUtils.nl)
                .append("lines = []").append(StringUtils.nl)
                .append("lineStyles =['-','-', '--', '-.',':']").append(StringUtils.nl)
                .append("lineMarkers=['o','*','s','2','3','.','1','H','+','x','D','|']").append(StringUtils.nl)
                .append("step = 10").append(StringUtils.nl)
                .append("for d in range(values.shape[1]):").append(StringUtils.nl).append("\t")
                .append("l = d % len(lineStyles)").append(StringUtils.nl).append("\t")
                .append("m = d % len(lineMarkers)").append(StringUtils.nl).append("\t")
                .append("x = np.linspace(0," + (patterns - 1) + ",len(range(0," + patterns + ",step)))").append(StringUtils.nl).append("\t")
                .append("vals = values[np.arange(0,len(values[:,d]), step), d]").append(StringUtils.nl).append("\t")
                .append("f = interpolate.interp1d(x, vals)").append(StringUtils.nl).append("\t")
                .append("xnew = np.linspace(0," + (patterns - 1) + "," + patterns * 2 + ")").append(StringUtils.nl).append("\t")
                .append("style = lineMarkers[m]+lineStyles[l]").append(StringUtils.nl).append("\t")
                .append("lines.append(pplot.plot(xnew, f(xnew), style, markevery=" + (int) (patterns * 0.1) + "))").append(StringUtils.nl)
                .append("pplot.semilogy()").append(StringUtils.nl)
                .append("lgnd = lab.legend(lines, (");

        // Walks the keySet in the same order as the column loop, so each label matches its column.
        int s = 0;
        for (Iterator<String> setIter = setTimings.keySet().iterator(); setIter.hasNext(); s++) {
            String set = setIter.next();
            if (s != 0)
                append(",");
            // Apostrophes in set names are backslash-escaped so a name containing one does not end
            // the Python string literal early.
            append("'" + set.replace("'", "\\'") + "'");
        }

        // Unlike byDescriptors, the PNG name is fixed, so scripts run from one folder overwrite
        // each other's image.
        append("),  bbox_to_anchor=(.5, -.05), loc=9, borderaxespad=0.)").append(StringUtils.nl)
                .append("lab.title('Descriptor Timings')").append(StringUtils.nl)
                .append("lab.savefig('DescriptorTimings.png', bbox_inches='tight', bbox_extra_artists=[lgnd.legendPatch])").append(StringUtils.nl)
                .append("lab.show()");
    }
}
