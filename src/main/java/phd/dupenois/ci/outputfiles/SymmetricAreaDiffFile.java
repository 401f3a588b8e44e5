/*
 * Generates symmetric_area_diff.py, a matplotlib script plotting symmetric area difference against
 * time step. The constructor used sets type: a single Results gives one series with red vertical
 * markers where the footprint classification changed, while a matrix plus sets or algorithms gives
 * one line per column, labelled in array order. contents() writes the shared imports and then
 * dispatches on type. All three modes use the same file name, so a second write into one directory
 * replaces the first.
 */
package phd.dupenois.ci.outputfiles;

import java.io.File;
import java.io.IOException;

import phd.dupenois.ci.engine.results.Results;
import phd.dupenois.ci.engine.results.TimeStep;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgKeys;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgorithm;
import phd.dupenois.ci.identifiers.ChangeIdentifierSet;
import phd.dupenois.ci.utilities.StringUtils;

/**
 * Purpose: Writes a plotting script of symmetric area differences
 */
public class SymmetricAreaDiffFile extends OutFile {

    /**
     * Set by the constructor and never changed; Plain reads test, the others read symmAreaDiffs
     * together with sets or algorithms.
     */
    private static enum Type {
        Plain, BySet, ByAlgorithm
    }

    Type type;
    Results test;
    /**
     * Rows are time steps and columns are sets or algorithms, since the script plots values[:,d]
     * against row index; column j must belong to the j-th entry of sets or algorithms for the
     * legend to be right.
     */
    double[][] symmAreaDiffs;
    ChangeIdentifierSet[] sets;
    FootprintAlgorithm[] algorithms;

    public SymmetricAreaDiffFile(File directory, Results test) {
        super(directory, "symmetric_area_diff.py");
        this.test = test;
        this.type = Type.Plain;
    }

    public SymmetricAreaDiffFile(File directory, double[][] symmAreaDiffs, ChangeIdentifierSet[] sets) {
        super(directory, "symmetric_area_diff.py");
        this.symmAreaDiffs = symmAreaDiffs;
        this.sets = sets;
        this.type = Type.BySet;
    }

    public SymmetricAreaDiffFile(File directory, double[][] symmAreaDiffs, FootprintAlgorithm[] algorithms) {
        super(directory, "symmetric_area_diff.py");
        this.symmAreaDiffs = symmAreaDiffs;
        this.algorithms = algorithms;
        this.type = Type.ByAlgorithm;
    }

    @Override
    public void contents() throws IOException {
        append("import matplotlib.pyplot as pplot").append(StringUtils.nl)
                .append("import pylab as lab").append(StringUtils.nl)
                .append("import numpy as np").append(StringUtils.nl);

        // Any type other than Plain or BySet falls through to byAlgorithm.
        if (type == Type.Plain)
            plain();

        else if (type == Type.BySet)
            bySet();

        else
            byAlgorithm();
    }


    private void byAlgorithm() throws IOException {
        append("values = np.array([").append(StringUtils.nl);
        // Rows are joined by a comma and a line break, so a 2-by-3 matrix is written as two
        // bracketed rows of three values before the closing brackets.
        for (int i = 0; i < symmAreaDiffs.length; i++) {
            if (i != 0)
                append(",").append(StringUtils.nl);
            append("[");
            for (int j = 0; j < symmAreaDiffs[i].length; j++) {
                if (j != 0)
                    append(",");
                append(symmAreaDiffs[i][j]);
            }
            append("]");
        }

        append(StringUtils.nl).append("])").append(StringUtils.nl)
                .append("lines = []").append(StringUtils.nl)
                .append("lineStyles =['-','--','-.',':']").append(StringUtils.nl)
                .append("lineMarkers=['.','o','1','2','3','s','*','H','+','x','D','|']").append(StringUtils.nl)
                .append("for d in range(values.shape[1]):").append(StringUtils.nl).append("\t")
                .append("l = d % len(lineStyles)").append(StringUtils.nl).append("\t")
                .append("m = d % len(lineMarkers)").append(StringUtils.nl).append("\t")
                .append("style = lineMarkers[m]+lineStyles[l]").append(StringUtils.nl).append("\t")
                .append("lines.append(pplot.plot(values[:,d], style))").append(StringUtils.nl)
                .append("lab.xlabel('Time Step')").append(StringUtils.nl)
                .append("lab.ylabel('Symmetric Area Difference (units^2)')").append(StringUtils.nl)
                .append("lgnd = lab.legend(lines, (");

        boolean first = true;
        // Legend entries follow the algorithms array order, each using the name FootprintAlgKeys
        // gives for it.
        for (FootprintAlgorithm alg : algorithms) {
            if (!first)
                append(',');
            append("'" + FootprintAlgKeys.getKey(alg).name + "'");
            first = false;
        }

        // The trailing comma keeps a single name a tuple. loc=2 anchored at (1.05, 1) puts the
        // legend outside the axes on the right. Listing it in bbox_extra_artists keeps it in the
        // saved image.
        append(",), bbox_to_anchor=(1.05, 1), loc=2, borderaxespad=0.)").append(StringUtils.nl)
                .append("lab.title('Symmetric Area Differences')").append(StringUtils.nl)
                .append("lab.savefig('SymmetricAreaDiffs.png', bbox_inches='tight', bbox_extra_artists=[lgnd.legendPatch])").append(StringUtils.nl)
                .append("lab.show()");
    }

    private void bySet() throws IOException {
        append("values = np.array([").append(StringUtils.nl);
        // Same layout as byAlgorithm; Double.toString gives the same text that append(double)
        // would.
        for (int i = 0; i < symmAreaDiffs.length; i++) {
            if (i != 0)
                append(",").append(StringUtils.nl);
            append("[");
            for (int j = 0; j < symmAreaDiffs[i].length; j++) {
                if (j != 0)
                    append(",");
                append(Double.toString(symmAreaDiffs[i][j]));
            }
            append("]");
        }

        append(StringUtils.nl).append("])").append(StringUtils.nl)
                .append("lines = []").append(StringUtils.nl)
                .append("lineStyles =['-','--','-.',':']").append(StringUtils.nl)
                .append("lineMarkers=['.','o','1','2','3','s','*','H','+','x','D','|']").append(StringUtils.nl)
                .append("for d in range(values.shape[1]):").append(StringUtils.nl).append("\t")
                .append("l = d % len(lineStyles)").append(StringUtils.nl).append("\t")
                .append("m = d % len(lineMarkers)").append(StringUtils.nl).append("\t")
                .append("style = lineMarkers[m]+lineStyles[l]").append(StringUtils.nl).append("\t")
                .append("lines.append(pplot.plot(values[:,d], style))").append(StringUtils.nl)
                .append("lab.xlabel('Time Step')").append(StringUtils.nl)
                .append("lab.ylabel('Symmetric Area Difference (units^2)')").append(StringUtils.nl)
                .append("lgnd = lab.legend(lines, (");

        boolean first = true;
        for (ChangeIdentifierSet s : sets) {
            if (!first)
                append(',');
            // Apostrophes in set names are escaped so they cannot end the Python string literal.
            append("'" + s.getName().replace("'", "\\'") + "'");
            first = false;
        }

        // Saves to the same SymmetricAreaDiffs.png name as byAlgorithm.
        append("), bbox_to_anchor=(1.05, 1), loc=2, borderaxespad=0.)").append(StringUtils.nl)
                .append("lab.title('Symmetric Area Differences')").append(StringUtils.nl)
                .append("lab.savefig('SymmetricAreaDiffs.png', bbox_inches='tight', bbox_extra_artists=[lgnd.legendPatch])").append(StringUtils.nl)
                .append("lab.show()");
    }

    private void plain() throws IOException {
        // Writes a single-column array, one row per time step, each row followed by a comma, which
        // Python accepts before the closing bracket.
        TimeStep[] timeSteps = test.getTimeSteps();
        append("values = np.array([").append(StringUtils.nl);

        // maxDiff starts at 0 and tracks the largest difference; it sets the height of the change
        // markers below.
        double maxDiff = 0;
        for (int i = 0; i < timeSteps.length; i++) {
            if (timeSteps[i].getSymmetricAreaDifference() > maxDiff)
                maxDiff = timeSteps[i].getSymmetricAreaDifference();
            append("[").append(Double.toString(timeSteps[i].getSymmetricAreaDifference())).append("],").append(StringUtils.nl);
        }

        append("])").append(StringUtils.nl)
                .append("lines = []").append(StringUtils.nl)
                .append("lines.append(pplot.plot(values[:,0], 'o-'))").append(StringUtils.nl)
                .append("lab.xlabel('Time Step')").append(StringUtils.nl)
                .append("lab.ylabel('Symmetric Area Difference')").append(StringUtils.nl);

        for (int i = 0; i < timeSteps.length; i++)
            if (timeSteps[i].isFootprintClassificationChanged()) {
                // For each step i whose classification changed, a vertical red line is drawn at
                // x=i from y=0 up to (int) maxDiff - 1: with maxDiff 42.7 it plots 42 points at
                // x=i against y 0 to 41, and a maxDiff under 1 gives empty arrays and no line.
                append("yrange = np.zeros(" + (int) maxDiff + ")+" + i).append(StringUtils.nl)
                        .append("pplot.plot(yrange, range(" + (int) maxDiff + "), 'r')").append(StringUtils.nl);
            }

        // The log y axis is applied after every line is drawn, so the change markers share it;
        // this mode saves its PNG without a legend.
        append("pplot.semilogy()").append(StringUtils.nl)
                .append("lab.title('Symmetric Area Difference')").append(StringUtils.nl)
                .append("lab.savefig('SymmAreaDiff.png', bbox_inches='tight')").append(StringUtils.nl)
                .append("lab.show()");

    }
}
