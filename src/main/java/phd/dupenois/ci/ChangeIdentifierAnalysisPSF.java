/*
 * Benchmarks change identifier sets against footprint algorithms over a list of dot-pattern
 * folders, writing comparison files at three levels of a directory tree. The public run walks
 * patterns, then sets, then algorithms. For one algorithm and set, the private run executes the
 * engine the configured number of evaluations and returns results averaged over them. Those
 * results are averaged over algorithms to give one figure per set, then over sets to give one
 * point per pattern, and a final time-versus-error file across all patterns goes to the output
 * root. The constructors only store their arguments; all work happens in run.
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
import phd.dupenois.ci.outputfiles.SymmetricAreaDiffFile;
import phd.dupenois.ci.outputfiles.TimeComparisonFile;
import phd.dupenois.ci.outputfiles.TimeVsErrorFile;

/**
 * Runs every change identifier set with every footprint algorithm over each
 * pattern folder and writes the resulting comparison files into a directory
 * structure like this:
 *
 * --PATTERN1
 * ----CI SET1
 * ------ALGORITHM1
 * ------ALGORITHM2
 *<p>
 * ----CI SET2
 * ------ALGORITHM1
 * ------ALGORITHM2
 *<p>
 * --PATTERN2
 * ----CI SET1
 * ------ALGORITHM1
 * ------ALGORITHM2
 *
 *
 * This class writes all those folders for you!
 */

public class ChangeIdentifierAnalysisPSF {

    /**
     * Receives engine progress callbacks and is handed to every Engine built in the private run.
     */
    EngineListener listener;
    ArrayList<ChangeIdentifierSet> sets;
    ArrayList<File> patternFolders;
    File outputFolder;
    boolean useFootprintClassifiers;
    /**
     * Left null by the first constructor; the public run then replaces it with every algorithm
     * from FootprintAlgKeys, so later calls reuse that array.
     */
    FootprintAlgorithm algorithms[];
    /**
     * Number of engine runs averaged per algorithm and set; both constructors overwrite the
     * default of 1. At zero the evaluation loop never runs and every averaged value becomes NaN
     * from 0.0/0.
     */
    int evaluations = 1;

    public ChangeIdentifierAnalysisPSF(EngineListener listener, ArrayList<ChangeIdentifierSet> sets, ArrayList<File> patternFolders, File outputFolder, boolean useFootprintClassifiers, int evaluations) {
        this.listener = listener;
        this.sets = sets;
        this.patternFolders = patternFolders;
        this.outputFolder = outputFolder;
        this.useFootprintClassifiers = useFootprintClassifiers;
        this.evaluations = evaluations;
    }

    /**
     * Same as the first constructor but fixes which footprint algorithms run; passing null keeps
     * the use-all behaviour.
     */
    public ChangeIdentifierAnalysisPSF(EngineListener listener, ArrayList<ChangeIdentifierSet> sets, ArrayList<File> patternFolders, File outputFolder, boolean useFootprintClassifiers, int evaluations, FootprintAlgorithm[] algorithms) {
        this.listener = listener;
        this.sets = sets;
        this.patternFolders = patternFolders;
        this.outputFolder = outputFolder;
        this.useFootprintClassifiers = useFootprintClassifiers;
        this.evaluations = evaluations;
        this.algorithms = algorithms;
    }

    /**
     * Processes patterns in list order, creating directories with mkdirs, whose result is not
     * checked, so a missing directory only surfaces when a file write throws. Any write or loading
     * exception propagates and abandons the remaining patterns.
     */
    public void run() throws FileNotFoundException, IOException {
        if (algorithms == null) {
            algorithms = FootprintAlgKeys.getAll();
        }
        File baseDirectory = outputFolder;
        // averagedTimeWithout is the only accumulator that spans patterns; the other three are
        // reset for each pattern.
        double averagedErrorPerStepOverSets = 0.0, averagedTimeWithPerStepOverSets = 0.0, averagedTimeWithoutPerStepOverSets = 0.0, averagedTimeWithout = 0.0;
        // One (time per step, error per step) pair per pattern, indexed like patternFolders, for
        // the root-level file.
        double patt_timePerTimestepVsErrorPerTimestep[][] = new double[patternFolders.size()][2];

        /* For each pattern */
        for (int patternIndex = 0; patternIndex < patternFolders.size(); patternIndex++) {
            File patternFolder = patternFolders.get(patternIndex);

            Main.out("-Pattern: " + patternFolder.getName());
            File patternDirectory = new File(baseDirectory, patternFolder.getName());
            patternDirectory.mkdirs();

            //Load every pattern in the folder, one per timestep.
            ArrayList<DotPattern> patterns = DotPattern.loadAll(patternFolder.getAbsolutePath());
            DotPattern[] patternArr = patterns.toArray(new DotPattern[patterns.size()]);

            // In set_timesTaken column 0 is the baseline time without change identifiers and
            // column setIndex+1 is that set's time with them; the other arrays are indexed by
            // timestep or by set as their first dimension shows.
            double set_timesTaken[][] = new double[patterns.size()][sets.size() + 1],
                set_symmAreaDiffs[][] = new double[patterns.size()][sets.size()],
                set_totalTimesVsError[][] = new double[sets.size()][2],
                set_timePerTimestepVsErrorPerTimestep[][] = new double[sets.size()][2];
            double avgTimeWithoutForSet = 0.0;

            // Reset because these sums are divided by sets.size() once each pattern's sets are
            // done.
            averagedErrorPerStepOverSets = averagedTimeWithPerStepOverSets = averagedTimeWithoutPerStepOverSets = 0.0;

            /* For each set */
            for (int setIndex = 0; setIndex < sets.size(); setIndex++) {
                ChangeIdentifierSet set = sets.get(setIndex);

                Main.out("--Set: " + set.getName());
                // Spaces in the set name become underscores, so a set named "Set A" is written to
                // Set_A.
                File setDirectory = new File(patternDirectory, set.getName().replace(" ", "_"));
                setDirectory.mkdirs();

                /* Run each Algorithm and take an average */
                RunResult averagedOverFootprint = new RunResult();

                // Allocated fresh for each set, so the += on the without array below acts like an
                // assignment.
                double[][] alg_timesTakenWith = new double[patterns.size()][algorithms.length], alg_timesTakenWithout = new double[patterns.size()][algorithms.length], alg_symmAreaDiffs = new double[patterns.size()][algorithms.length];

                for (int algorithmIndex = 0; algorithmIndex < algorithms.length; algorithmIndex++) {
                    FootprintAlgorithm algorithm = algorithms[algorithmIndex];
                    String algorithmName = FootprintAlgKeys.getKey(algorithm).name;
                    Main.out("---Algorithm: " + algorithmName);
                    File footprintDirectory = new File(setDirectory, algorithmName);
                    footprintDirectory.mkdirs();

                    // Returns values already averaged over evaluations, with one per-timestep
                    // entry per loaded pattern.
                    RunResult result = run(footprintDirectory, algorithm, patternArr, set);
                    for (int ts = 0; ts < patternArr.length; ts++) {
                        alg_timesTakenWithout[ts][algorithmIndex] += result.timeWithoutByTimestep[ts];
                        alg_timesTakenWith[ts][algorithmIndex] = result.timeWithByTimestep[ts];
                        alg_symmAreaDiffs[ts][algorithmIndex] = result.errorByTimestep[ts];
                    }
                    // Sums over algorithms; divided by algorithms.length after the loop.
                    averagedOverFootprint.errorPerTimeStep += result.errorPerTimeStep;
                    averagedOverFootprint.errorTotal += result.errorTotal;
                    averagedOverFootprint.timeWith += result.timeWith;
                    averagedOverFootprint.timeWithout += result.timeWithout;
                    // Requests a garbage collection between algorithm runs, before the next engine
                    // starts timing.
                    Runtime.getRuntime().gc();
                }

                // Per-set files hold one column per algorithm and one row per timestep.
                new SymmetricAreaDiffFile(setDirectory, alg_symmAreaDiffs, algorithms).write();
                new TimeComparisonFile(setDirectory, alg_timesTakenWithout, algorithms, false).write(); //Without
                new TimeComparisonFile(setDirectory, alg_timesTakenWith, algorithms, true).write(); //With Change Identifiers

                //average over algorithms
                averagedOverFootprint.errorPerTimeStep /= (double) algorithms.length;
                averagedOverFootprint.errorTotal /= (double) algorithms.length;
                averagedOverFootprint.timeWith /= (double) algorithms.length;
                averagedOverFootprint.timeWithout /= (double) algorithms.length;

                avgTimeWithoutForSet += averagedOverFootprint.timeWithout;

                // Every timestep row receives the set's whole-run averages, so each column holds
                // one repeated number; column 0 sums the baseline across sets until it is divided
                // after the set loop.
                for (int ts = 0; ts < patternArr.length; ts++) {
                    set_timesTaken[ts][0] += averagedOverFootprint.timeWithout;
                    set_timesTaken[ts][setIndex + 1] = averagedOverFootprint.timeWith;
                    set_symmAreaDiffs[ts][setIndex] = averagedOverFootprint.errorTotal;
                }
                set_totalTimesVsError[setIndex] = new double[]{averagedOverFootprint.timeWith, averagedOverFootprint.errorTotal};
                // Time becomes a per-step figure by dividing by the timestep count, e.g. 200 over
                // 10 patterns gives 20, to pair with the error that is already per step.
                set_timePerTimestepVsErrorPerTimestep[setIndex] = new double[]{(averagedOverFootprint.timeWith / patternArr.length), averagedOverFootprint.errorPerTimeStep};

                // Summed across sets and divided by sets.size() after the loop.
                averagedErrorPerStepOverSets += averagedOverFootprint.errorPerTimeStep;
                averagedTimeWithPerStepOverSets += averagedOverFootprint.timeWith / patternArr.length;
                averagedTimeWithoutPerStepOverSets += averagedOverFootprint.timeWithout / patternArr.length;
            } /* end for each set */

            double avgTimeWithoutPerStep = 0.0;
            for (int ts = 0; ts < patternArr.length; ts++) {
                // Turns the summed baseline into its mean over sets.
                set_timesTaken[ts][0] = set_timesTaken[ts][0] / sets.size();
                avgTimeWithoutPerStep += set_timesTaken[ts][0];
            }
            // With no patterns loaded this is 0.0/0, giving NaN.
            avgTimeWithoutPerStep /= patternArr.length;
            avgTimeWithoutForSet /= sets.size();
            ChangeIdentifierSet[] setArr = sets.toArray(new ChangeIdentifierSet[sets.size()]);
            new SymmetricAreaDiffFile(patternDirectory, set_symmAreaDiffs, setArr).write();
            new TimeComparisonFile(patternDirectory, set_timesTaken, setArr).write();
            // The totals against the whole-run baseline, then the per-step pairs against the
            // per-step baseline.
            new TimeVsErrorFile(patternDirectory, set_totalTimesVsError, setArr, avgTimeWithoutForSet, true).write();
            new TimeVsErrorFile(patternDirectory, set_timePerTimestepVsErrorPerTimestep, setArr, avgTimeWithoutPerStep, false).write();

            // Means over sets of the per-step figures, giving this pattern's single point.
            averagedErrorPerStepOverSets /= sets.size();
            averagedTimeWithPerStepOverSets /= sets.size();
            averagedTimeWithoutPerStepOverSets /= sets.size();

            patt_timePerTimestepVsErrorPerTimestep[patternIndex] = new double[]{averagedTimeWithPerStepOverSets, averagedErrorPerStepOverSets};
            // Summed per pattern and divided by the pattern count after the loop.
            averagedTimeWithout += averagedTimeWithoutPerStepOverSets;
        } /* end for each pattern */

        // A collection request and a one-second pause come before the root file; an interrupt ends
        // the sleep early and is swallowed without restoring the interrupt flag.
        Runtime.getRuntime().gc();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
        }

        averagedTimeWithout /= patternFolders.size();
        File[] patterFoldersArr = patternFolders.toArray(new File[patternFolders.size()]);
        // One row per pattern, labelled by its folder, compared against the mean per-step
        // baseline.
        new TimeVsErrorFile(baseDirectory, patt_timePerTimestepVsErrorPerTimestep, patterFoldersArr, averagedTimeWithout).write();
    }

    /**
     * Reuses one Engine for every evaluation of this algorithm and set; each evaluation's totals
     * and per-timestep values are summed, then divided by evaluations at the end.
     */
    private RunResult run(File directory, FootprintAlgorithm algorithm, DotPattern[] dyndotpattern, ChangeIdentifierSet set) throws IOException {
        Engine engine = new Engine(listener);
        RunResult runResult = new RunResult();

        runResult.timeWithByTimestep = new double[dyndotpattern.length];
        runResult.timeWithoutByTimestep = new double[dyndotpattern.length];
        runResult.errorByTimestep = new double[dyndotpattern.length];
        Arrays.fill(runResult.timeWithByTimestep, 0.0);
        Arrays.fill(runResult.timeWithoutByTimestep, 0.0);
        Arrays.fill(runResult.errorByTimestep, 0.0);

        File evaluationDirectory = directory;

        for (int eval = 0; eval < evaluations; eval++) {
            if (evaluations > 1) {
                // With more than one evaluation each gets its own eval[1], eval[2], ... subfolder;
                // with one, files go straight into directory.
                evaluationDirectory = new File(directory, "eval[" + (eval + 1) + "]");
                evaluationDirectory.mkdirs();
            }
            Main.out("----Evaluation: " + (eval + 1));

            // Output name and description come from CIArgsReader's static getters, so every
            // evaluation carries the same labels.
            Results result = engine.runEngine(algorithm, set, dyndotpattern, CIArgsReader.getOutputName(), CIArgsReader.getOutputDescription(), useFootprintClassifiers);
            runResult.errorPerTimeStep += result.getAverageSymmetricAreaDiff();
            runResult.errorTotal += result.getTotalSymmetricAreaDiff();
            runResult.timeWith += (double) result.getTimeTaken();
            runResult.timeWithout += (double) result.getTimeTakenWithoutChangeIdentifiers();

            TimeStep[] with = result.getTimeSteps();
            TimeStep[] without = result.getTimeStepsWithoutChangeIdentifiers();
            // Indexes with and without by pattern position, so both arrays need at least
            // dyndotpattern.length entries or this throws ArrayIndexOutOfBoundsException.
            for (int ts = 0; ts < dyndotpattern.length; ts++) {
                runResult.timeWithByTimestep[ts] += (double) with[ts].getTimeTaken();
                runResult.timeWithoutByTimestep[ts] += (double) without[ts].getTimeTaken();
                runResult.errorByTimestep[ts] += with[ts].getSymmetricAreaDifference();
            }

            // Written before averaging, so these files hold this evaluation's raw values.
            new TimeComparisonFile(evaluationDirectory, result).write();
            new SymmetricAreaDiffFile(evaluationDirectory, result).write();
        }

        //Average results over evaluations
        runResult.errorPerTimeStep /= evaluations;
        runResult.errorTotal /= evaluations;
        runResult.timeWith /= evaluations;
        runResult.timeWithout /= evaluations;
        for (int ts = 0; ts < dyndotpattern.length; ts++) {
            runResult.timeWithByTimestep[ts] = runResult.timeWithByTimestep[ts] / evaluations;
            runResult.timeWithoutByTimestep[ts] = runResult.timeWithoutByTimestep[ts] / evaluations;
            runResult.errorByTimestep[ts] = runResult.errorByTimestep[ts] / evaluations;
        }

        return runResult;
    }

    /**
     * Holds one averaged run; the public run also uses an instance to sum across algorithms, and
     * that instance never gets per-timestep arrays, so they stay null.
     */
    private class RunResult {

        /**
         * Scalar totals are zeroed in the constructor; the arrays stay null until the private run
         * allocates them.
         */
        double errorPerTimeStep, errorTotal, timeWith, timeWithout;
        double timeWithByTimestep[], timeWithoutByTimestep[], errorByTimestep[];

        RunResult() {
            this.errorPerTimeStep = 0;
            this.errorTotal = 0;
            this.timeWith = 0;
            this.timeWithout = 0;
        }
    }
}
