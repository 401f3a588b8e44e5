/*
 * Writes a plain-text summary of one run into details.txt: the results' title and description, the
 * change identifier set, dot-pattern size statistics, the number of time steps, start and finish
 * times, and, for a normal run only, settings read from CIArgsReader.
 */
package phd.dupenois.ci.outputfiles;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import phd.dupenois.ci.CIArgsReader;
import phd.dupenois.ci.engine.results.Results;
import phd.dupenois.ci.utilities.StringUtils;

/**
 * Purpose: Defines a Details File.
 */
public class DetailsFile extends OutFile {
    Results test;
    Date started;
    Date finished;
    /**
     * Selects which lines are written; only NormalRun adds the footprint algorithm, the pattern
     * location and the run options.
     */
    Type type;

    
    public static enum Type { NormalRun, ChangeIdentifierAnalysis }
    
    public DetailsFile(File directory, Results test, Date started, Date finished, Type type) {
        super(directory, "details.txt");

        this.test = test;
        this.started = started;
        this.finished = finished;
        this.type = type;
    }

    @Override
    public void contents() throws IOException {
        append(test.getTitle()).append(StringUtils.nl);
        append("---------------").append(StringUtils.nl);
        append(test.getDescription()).append(StringUtils.nl);
        append("---------------").append(StringUtils.nl);
        if(type == Type.NormalRun)
            append("footprintAlgorithm = " + CIArgsReader.getFootprintAlgorithm()).append(StringUtils.nl);
        append("changeIdentifierSet = " + test.getChangeIdentifierSet().getName() + " Ver. " + test.getChangeIdentifierSet().getVersion()).append(StringUtils.nl);
        append("dotPatternAverageSize = " + test.getAvgDotPatternSize()).append(StringUtils.nl);
        append("dotPatternMaxSize = " + test.getMaxDotPatternSize()).append(StringUtils.nl);
        append("dotPatternMinSize = " + test.getMinDotPatternSize()).append(StringUtils.nl);
        // The stream length is the count of time steps held in the results.
        append("dotPatternStreamLength = " + test.getTimeSteps().length).append(StringUtils.nl);
        if(type == Type.NormalRun)
            append("patternLocation = " + CIArgsReader.getDotPattern()).append(StringUtils.nl);
        // Times use OutFile's shared pattern HH:mm dd/MMM/yyyy in the UK locale.
        append("timeStarted = " + pretty_dateformatter.format(started)).append(StringUtils.nl);
        append("timeFinished = " + pretty_dateformatter.format(finished)).append(StringUtils.nl);
        // For ChangeIdentifierAnalysis this label is left empty, and in both cases the file ends
        // without a newline.
        append("runOptions = ");
        
        if (type == Type.NormalRun) {
            // Each option is written as its key from CIArgsReader followed by the quoted value;
            // the three boolean options add their key, with a leading space, only when set.
            append(CIArgsReader.getKey("Dot Pattern Folder")).append(" \"").append(CIArgsReader.getDotPattern()).append("\" ")
                    .append(CIArgsReader.getKey("Footprint Algorithm")).append(" \"").append(CIArgsReader.getFootprintAlgorithm()).append("\" ")
                    .append(CIArgsReader.getKey("Output Folder")).append(" \"").append(CIArgsReader.getOutputFolder()).append("\" ")
                    .append(CIArgsReader.getKey("Output Name")).append(" \"").append(CIArgsReader.getOutputName()).append("\" ")
                    .append(CIArgsReader.getKey("Output Description")).append(" \"").append(CIArgsReader.getOutputDescription()).append("\" ")
                    .append(CIArgsReader.getKey("Change Identifier Set")).append(" \"").append(CIArgsReader.getChangeIdentifierSetLocation()).append("\" ")
                    .append(CIArgsReader.isFootprintClassifier() ? (" " + CIArgsReader.getKey("Footprint Classifiers")) : "")
                    .append(CIArgsReader.isQuiet() ? (" " + CIArgsReader.getKey("Quiet")) : "")
                    .append(CIArgsReader.isVisual() ? (" " + CIArgsReader.getKey("Visual")) : "")
            ;
        }
    }
}
