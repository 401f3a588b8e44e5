/*
 * For every combination of change identifier set, dot pattern folder and footprint algorithm, runs
 * the engine a configurable number of times and averages timing and symmetric area difference
 * figures. Each run also writes per-evaluation files into a directory tree of
 * set/pattern/algorithm. The public run() drives the nesting runSets, then runDotPatterns, then
 * runFootprints, then the private run, and each level stores its current item in a field that
 * deeper levels read. Each averaged combination is appended as a row to a CIAnalysisOut file,
 * which is parsed once all sets have finished.
 */
package phd.dupenois.ci;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.engine.Engine;
import phd.dupenois.ci.engine.EngineListener;
import phd.dupenois.ci.engine.results.Results;
import phd.dupenois.ci.engine.results.TimeStep;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgKeys;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgorithm;
import phd.dupenois.ci.identifiers.ChangeIdentifierSet;
import phd.dupenois.ci.outputfiles.CIAnalysisOut;
import phd.dupenois.ci.outputfiles.SymmetricAreaDiffFile;
import phd.dupenois.ci.outputfiles.TimeComparisonFile;

/**
 *
 * Does a full change identifier analysis for a given set of change
 * identifier sets and a set of footprint algorithms.
 *
 */
public class ChangeIdentifierAnalysis {

    /**
     * Passed to each Engine built in the private run method.
     */
    EngineListener listener;

    ArrayList<ChangeIdentifierSet> sets;
    ArrayList<File> patternFolders;
    File outputFolder;
    boolean useFootprintClassifiers;
    FootprintAlgorithm[] algorithms;

    int evaluations = 1;

    /**
     * This constructor leaves algorithms null, so run() falls back to every algorithm from
     * FootprintAlgKeys.getAll().
     */
    public ChangeIdentifierAnalysis(EngineListener listener, ArrayList<ChangeIdentifierSet> sets, ArrayList<File> patternFolders, File outputFolder, boolean useFootprintClassifiers, int evaluations) {
        this.listener = listener;
        this.sets = sets;
        this.patternFolders = patternFolders;
        this.outputFolder = outputFolder;
        this.useFootprintClassifiers = useFootprintClassifiers;
        this.evaluations = evaluations;
    }

    public ChangeIdentifierAnalysis(EngineListener listener, ArrayList<ChangeIdentifierSet> sets, ArrayList<File> patternFolders, File outputFolder, boolean useFootprintClassifiers, int evaluations, FootprintAlgorithm[] algorithms) {
        this.listener = listener;
        this.sets = sets;
        this.patternFolders = patternFolders;
        this.outputFolder = outputFolder;
        this.useFootprintClassifiers = useFootprintClassifiers;
        this.evaluations = evaluations;
        this.algorithms = algorithms;
    }

    public void run() throws FileNotFoundException, IOException {

        if (algorithms == null) {
            algorithms = FootprintAlgKeys.getAll();
        }

        // Must exist before runSets, because the private run method appends a row to it for every
        // combination.
        allResults = new CIAnalysisOut(outputFolder);
        runSets(outputFolder);

        Main.out("\n--------------\nPARSING CSV FILE");
        // Reads the summary file only after every set has been run and its rows written.
        ParseCIAnalysis parser = new ParseCIAnalysis(allResults.getFile());
        parser.parse();
        Main.out("CSV FILEPARSED");

        // Requests garbage collection and pauses one second; an interrupt during the pause is
        // ignored.
        Runtime.getRuntime().gc();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {

        }

    }

    /**
     * Runs the sets, loops the dotpatterns, loops through the algorithms then
     * loops through the evaluations.
     */
    private void runSets(File parentDirectory) throws IOException {
        for (int setIndex = 0; setIndex < sets.size(); setIndex++) {
            this.currentSet = sets.get(setIndex);
            Main.out("-Set: " + this.currentSet.getName());
            // Spaces in the set name become underscores, e.g. "Basic Set" gives the directory
            // "Basic_Set".
            File setDirectory = new File(parentDirectory, currentSet.getName().replace(" ", "_"));
            setDirectory.mkdirs();
            runDotPatterns(setDirectory);
        }

    }

    private void runDotPatterns(File parentDirectory) throws IOException {
        for (int patternIndex = 0; patternIndex < patternFolders.size(); patternIndex++) {
            this.currentDotPatternFile = patternFolders.get(patternIndex);
            Main.out("--Pattern: " + currentDotPatternFile.getName());
            File patternDirectory = new File(parentDirectory, currentDotPatternFile.getName());
            patternDirectory.mkdirs();

            // Every pattern in the folder is loaded; the array length is then the number of
            // timesteps for each engine run.
            ArrayList<DotPattern> patterns = DotPattern.loadAll(currentDotPatternFile.getAbsolutePath());
            this.currentDotPattern = patterns.toArray(new DotPattern[patterns.size()]);
            runFootprints(patternDirectory);
        }
    }

    private void runFootprints(File parentDirectory) throws IOException {
        for (int algorithmIndex = 0; algorithmIndex < algorithms.length; algorithmIndex++) {
            this.currentAlgorithm = algorithms[algorithmIndex];
            // The algorithm's key name serves both as the log label and as its directory name.
            String algorithmName = FootprintAlgKeys.getKey(currentAlgorithm).name;
            Main.out("---Algorithm: " + algorithmName);

            File footprintDirectory = new File(parentDirectory, algorithmName);
            footprintDirectory.mkdirs();

            run(footprintDirectory, this.currentAlgorithm, this.currentDotPattern, this.currentSet);
        }
    }

    private CIAnalysisOut allResults;
    private ChangeIdentifierSet currentSet;
    private DotPattern[] currentDotPattern;
    private File currentDotPatternFile;
    private FootprintAlgorithm currentAlgorithm;

    /**
     * Runs the engine the given number of evaluations on one combination and sums each figure
     * across them. It then divides each sum by the evaluation count to give means, records the
     * result in allResults and returns it.
     */
    private RunResult run(File directory, FootprintAlgorithm algorithm, DotPattern[] dyndotpattern, ChangeIdentifierSet set) throws IOException {
        Engine engine = new Engine(this.listener);

        RunResult runResult = new RunResult();

        // Per-timestep arrays have one slot per dot pattern; the loop below reads the same number
        // of entries from the engine's timestep arrays.
        runResult.timeWithByTimestep = new double[dyndotpattern.length];
        runResult.timeWithoutByTimestep = new double[dyndotpattern.length];
        runResult.errorByTimestep = new double[dyndotpattern.length];

        Arrays.fill(runResult.timeWithByTimestep, 0);
        Arrays.fill(runResult.timeWithoutByTimestep, 0);
        Arrays.fill(runResult.errorByTimestep, 0);

        // With one evaluation the files go straight into the algorithm directory. With more, each
        // goes into its own subdirectory, e.g. evaluations 3 gives eval[1], eval[2] and eval[3].
        File evaluationDirectory = directory;
        for (int eval = 0; eval < evaluations; eval++) {
            if (evaluations > 1) {
                evaluationDirectory = new File(directory, "eval[" + (eval + 1) + "]");
                evaluationDirectory.mkdirs();
            }

            Main.out("----Evaluation: " + (eval + 1));
            // One Engine is reused for every evaluation. The name and description come from
            // CIArgsReader, so its reader must already be initialised.
            Results results = engine.runEngine(algorithm, set, dyndotpattern, CIArgsReader.getOutputName(), CIArgsReader.getOutputDescription(), useFootprintClassifiers);

            runResult.errorPerTimeStep += results.getAverageSymmetricAreaDiff();
            runResult.errorTotal += results.getTotalSymmetricAreaDiff();
            runResult.timeWith += (double) results.getTimeTaken();
            runResult.timeWithout += (double) results.getTimeTakenWithoutChangeIdentifiers();

            // Mean time per timestep for this evaluation, e.g. 500 over 10 patterns adds 50.
            runResult.timeWithPerTimestep += (double) results.getTimeTaken() / dyndotpattern.length;
            runResult.timeWithoutPerTimestep += (double) results.getTimeTakenWithoutChangeIdentifiers() / dyndotpattern.length;

            TimeStep[] with = results.getTimeSteps();
            TimeStep[] without = results.getTimeStepsWithoutChangeIdentifiers();

            for (int ts = 0; ts < dyndotpattern.length; ts++) {
                runResult.timeWithByTimestep[ts] += (double) with[ts].getTimeTaken();
                runResult.timeWithoutByTimestep[ts] += (double) without[ts].getTimeTaken();

                // Only the timesteps from the run with change identifiers contribute to the error
                // figures.
                runResult.errorByTimestep[ts] += with[ts].getSymmetricAreaDifference();
            }

            // Written once per evaluation, so each eval directory holds that evaluation's raw
            // results and not the averages.
            new TimeComparisonFile(evaluationDirectory, results).write();
            new SymmetricAreaDiffFile(evaluationDirectory, results).write();

        }

        // Turns the sums into means over evaluations, e.g. an errorTotal sum of 6.0 over 3
        // evaluations becomes 2.0.
        runResult.errorPerTimeStep /= evaluations;
        runResult.errorTotal /= evaluations;
        runResult.timeWith /= evaluations;
        runResult.timeWithout /= evaluations;
        
        runResult.timeWithPerTimestep /= evaluations;
        runResult.timeWithoutPerTimestep /= evaluations;

        for (int ts = 0; ts < dyndotpattern.length; ts++) {
            runResult.timeWithByTimestep[ts] = (runResult.timeWithByTimestep[ts] / evaluations);
            runResult.timeWithoutByTimestep[ts] = (runResult.timeWithoutByTimestep[ts] / evaluations);

            runResult.errorByTimestep[ts] = (runResult.errorByTimestep[ts] / evaluations);
        }

        // The pattern folder comes from the currentDotPatternFile field set in runDotPatterns, not
        // from a parameter.
        allResults.addLine(set, currentDotPatternFile, algorithm, runResult);
        
        Runtime.getRuntime().gc();
        
        return runResult;
    }

    /**
     * Holds figures averaged over all evaluations of one combination. "With" and "without" match
     * the engine's times taken with and without change identifiers.
     */
    public static class RunResult {

        public double errorPerTimeStep = 0;
        public double errorTotal = 0;

        public double timeWith = 0;
        public double timeWithout = 0;
        
        public double timeWithPerTimestep = 0;
        public double timeWithoutPerTimestep = 0;
        
        

        /**
         * Indexed by timestep, in the order the dot patterns were loaded.
         */
        public double[] timeWithByTimestep;
        public double[] timeWithoutByTimestep;

        public double[] errorByTimestep;

    }

}
