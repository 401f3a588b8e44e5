/*
 * Writes, for one optimiser generation, a Python script gen[<generation>].py that scatter-plots
 * each genotype's error on x against its time taken on y, with a horizontal line at timeWithout,
 * plus a companion sets[<generation>].txt listing every genotype. contents() builds a two-row
 * values array, tracks both maxima to size the axes and labels the points by population index. It
 * then writes the text file through the inner SetsFile, which reads the same population and
 * generation string.
 */
package phd.dupenois.ci.outputfiles;

import java.io.File;
import java.io.IOException;

import phd.dupenois.ci.Optimiser;
import phd.dupenois.ci.utilities.StringUtils;

/**
 * Purpose: Defines an Optimisation Generation File
 */
public class OptGenerationFile extends OutFile {

    private Optimiser.Genotype[] population;
    /**
     * Height of the horizontal reference line; it also raises the y limit so the line stays in
     * view.
     */
    private double timeWithout;

    private String generationString;

    public OptGenerationFile(File directory, String generationString, Optimiser.Genotype[] population, double timeWithout) {
        super(directory, "gen[" + generationString + "].py");
        this.population = population;
        this.timeWithout = timeWithout;
        this.generationString = generationString;
    }

    @Override
    public void contents() throws IOException {
        append("import matplotlib.pyplot as pplot").append(StringUtils.nl)
                .append("import pylab as lab").append(StringUtils.nl)
                .append("import numpy as np").append(StringUtils.nl);

        append("values = np.array([").append(StringUtils.nl);

        // Row 0 of values holds each genotype's time taken and row 1 its error, so column d is
        // genotype d; the plot loop reads values[1,d] for x and values[0,d] for y.
        append("[");
        double maxTime = 0;
        for (int i = 0; i < population.length; i++) {
            if (i != 0)
                append(",");
            double timetaken = population[i].values[Optimiser.VALUE_TIME_TAKEN];
            append(Double.toString(timetaken));
            if (maxTime < timetaken)
                maxTime = timetaken;
        }
        // maxTime starts at 0 and also takes timeWithout, so with times 300 and 500 and
        // timeWithout 800 the y axis runs to 900.
        if (maxTime < timeWithout)
            maxTime = timeWithout;

        append("]," + StringUtils.nl);
        append("[");
        double maxError = 0;
        double error;
        for (int i = 0; i < population.length; i++) {
            if (i != 0)
                append(",");
            error = population[i].values[Optimiser.VALUE_ERROR];
            append(Double.toString(error));
            if (maxError < error)
                maxError = error;
        }

        // Both axis limits add 100 to their maximum, and the reference line is drawn over
        // np.arange(maxError + 100), so it spans the whole x range; markers and colours cycle with
        // the genotype index.
        append("]").append(StringUtils.nl)
                .append("])").append(StringUtils.nl)
                .append("markerCollections = []").append(StringUtils.nl)
                .append("pointMarkers=['o','s','^','>','v','<','d','p','h','8','+', 'x']").append(StringUtils.nl)
                .append("colours=['b','g','r','c','m','y','k']").append(StringUtils.nl)
                .append("for d in range(values.shape[1]):").append(StringUtils.nl).append("\t")
                .append("m = d % len(pointMarkers)").append(StringUtils.nl).append("\t")
                .append("c = d % len(colours)").append(StringUtils.nl).append("\t")
                .append("markerCollections.append(pplot.scatter(values[1,d], values[0,d], s=100, c=colours[c], marker=pointMarkers[m]))").append(StringUtils.nl)
                .append("lab.ylabel('Total Time Taken (ns)')").append(StringUtils.nl)
                .append("lab.xlabel('Total Symmetric Area Difference (units^2)')").append(StringUtils.nl)
                .append("x = np.arange(").append(Double.toString(maxError + 100)).append(")").append(StringUtils.nl)
                .append("y = (0*x) + ").append(Double.toString(timeWithout)).append(StringUtils.nl)
                .append("markerCollections.append(lab.plot(x, y, 'b-'))").append(StringUtils.nl)
                .append("lab.xlim(0, ").append(Double.toString(maxError + 100)).append(")").append(StringUtils.nl)
                .append("lab.ylim(0, ").append(Double.toString(maxTime + 100)).append(")").append(StringUtils.nl)
                .append("lgnd = lab.legend(markerCollections, (");

        // Labels [0], [1], ... follow population order, matching the scatter collections; the
        // closing 'Tnci' label pairs with the reference line, which is appended last.
        boolean first = true;
        int i = 0;
        for (Optimiser.Genotype g : population) {
            if (!first)
                append(",");
            append("'[" + i + "]'");
            i++;
            first = false;
        }
        append(", 'Tnci'), bbox_to_anchor=(1.05, 1), loc=2, borderaxespad=0.)").append(StringUtils.nl)
                .append("lab.title('Time taken vs Error')").append(StringUtils.nl)
                .append("lab.savefig('gen[" + generationString + "].png', bbox_inches='tight', bbox_extra_artists=[lgnd.legendPatch])").append(StringUtils.nl)
                .append("lab.show()");

        // Written with its own writer while this script's writer is still open; if it fails, the
        // exception leaves write() after this file is closed.
        new SetsFile(directory).write();
    }

    /**
     * Inner class so it can read the outer population and generationString; each "(i)=" line
     * matches the [i] legend label in the plot.
     */
    private class SetsFile extends OutFile {

        public SetsFile(File directory) {
            super(directory, "sets[" + generationString + "].txt");
        }

        @Override
        void contents() throws IOException {
            int i = 0;
            for (Optimiser.Genotype g : population) {
                append("(" + i + ")=" + g.toString(true)).append(StringUtils.nl);
                i++;
            }
        }
    }
}
