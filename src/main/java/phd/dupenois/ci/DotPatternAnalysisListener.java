/*
 * Reports each phase of DotPatternAnalysis through Main.out with one message at its start and one
 * at its end. run() calls them in the order descriptor run, normalisation, analysis, recording.
 */
package phd.dupenois.ci;

public class DotPatternAnalysisListener
{
    public void startingDescriptorRun()
    {
        Main.out("Starting load of descriptor values for each pattern");
    }
    public void finishedDescriptorRun()
    {
        Main.out("Finished load of descriptor values for each pattern");
    }
    
    public void startingAnalysis()
    {
        Main.out("Starting analysis of descriptor values for each pattern");
    }
    
    public void finishedAnalysis()
    {
        Main.out("Finished analysis of descriptor values for each pattern");
    }

    /**
     * Package-private, like the other recording and normalisation hooks, so only a subclass in
     * this package can override it.
     */
    void startingNormalisation()
    {
        Main.out("Starting normalisation of descriptor values for each pattern");
    }

    void finishedNormalisation()
    {
        Main.out("Finished normalisation of descriptor values for each pattern");
    }
    
    void startedRecording()
    {
        Main.out("Starting recording descriptor values analysis");
    }

    void finishedRecording()
    {
        Main.out("Finished recording descriptor values analysis");
    }
}
