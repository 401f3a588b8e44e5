/*
 * Runs a footprint algorithm over a sequence of dot patterns and records timing and redraw counts
 * in a Results object. Each pass takes patterns from a DotPatternBuffer and sends each one through
 * runningCore to execute. execute either regenerates the footprint or reuses the last one, logs a
 * TimeStep, and hands the current footprint forward in an ExecutionResult. The pass with change
 * identifiers asks the ChangeIdentifierSet whether each pattern needs a redraw; the pass without
 * identifiers redraws every pattern. The public entry points store the algorithm, identifier set
 * and flags in fields that execute reads, and report progress to the EngineListener.
 */
package phd.dupenois.ci.engine;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.dotpatterns.DotPatternBuffer;
import phd.dupenois.ci.engine.results.Results;
import phd.dupenois.ci.engine.results.TimeStep;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgorithm;
import phd.dupenois.ci.identifiers.ChangeIdentifierSet;

public class Engine {

    /**
     * This field and the following ones are set by the public entry points and read by execute
     * during the passes.
     */
    private ChangeIdentifierSet changeIdentifierSet;
    private FootprintAlgorithm footprintAlgorithm;
    private int pauseTime;
    /**
     * Set only by runEngine; the other entry points keep whatever value it last stored, and it
     * starts as false.
     */
    private boolean useFootprintClassifiers;
    /**
     * True only while run or runEnginePreDoneWithout is stepping through patterns.
     */
    private boolean running;
    private EngineListener listener;

    public Engine(EngineListener listener) {
        this.listener = listener;
    }

    /**
     * WARNING! Call any function in here to prepare it.
     * AND DON'T LEAVE IT RUNNING
     * AND DON'T HAVE MUTLIPLE THREADS!!!!!!!!!
     */
    public Results runEngine(FootprintAlgorithm footprintAlgorithm, ChangeIdentifierSet changeIdentifierSet,
            DotPattern[] patterns, String testTitle, String testDescription, boolean useFootprintClassifiers) {

        // Create new results set
        Results test = new Results();
        test.setTitle(testTitle);
        test.setDescription(testDescription);

        // Prepare dot pattern buffer
        DotPatternBuffer dotPatternBuffer = new DotPatternBuffer();
        dotPatternBuffer.initialiseTesting();

        // Prepare engine
        this.changeIdentifierSet = changeIdentifierSet;
        this.footprintAlgorithm = footprintAlgorithm;
        // The algorithm is initialised at the start of every run, before any pattern reaches it.
        this.footprintAlgorithm.initialise();
        this.useFootprintClassifiers = useFootprintClassifiers;
        this.pauseTime = 0;

        // Add dot patterns
        for (DotPattern pattern : patterns) {
            pattern.finalise();
            dotPatternBuffer.add(pattern);
        }

        run(test, dotPatternBuffer);

        // Finalise everything
        test.finalise();
        return test;
    }

    /**
     * Runs only the pass with change identifiers. The steps without identifiers come from the
     * caller and are added unchanged, for example the ones getBaselineTimeTaken returns.
     */
    public Results runEnginePreDoneWithout(FootprintAlgorithm footprintAlgorithm, ChangeIdentifierSet changeIdentifierSet,
            DotPattern[] patterns, String testTitle, String testDescription, TimeStep[] without) {


        // Create new results set
        Results test = new Results();
        test.setTitle(testTitle);
        test.setDescription(testDescription);

        // Prepare dot pattern buffer
        DotPatternBuffer dotPatternBuffer = new DotPatternBuffer();
        dotPatternBuffer.initialiseTesting();

        // Prepare engine
        this.changeIdentifierSet = changeIdentifierSet;
        this.footprintAlgorithm = footprintAlgorithm;
        this.footprintAlgorithm.initialise();
        this.pauseTime = 0;

        // Add dot patterns
        for (DotPattern pattern : patterns) {
            pattern.finalise();
            dotPatternBuffer.add(pattern);
        }

        // This repeats the first half of run: runningCore stamps the test start on the first
        // pattern, and timeTaken below is measured from that stamp.
        running = true;
        test.setFootprintAlgorithmClass(this.footprintAlgorithm.getClass().getCanonicalName());
        test.setChangeIdentifierSet(changeIdentifierSet);

        boolean first = true;
        test.setRedrawCount(0);
        ExecutionResult execution = null;

        // For each dot pattern in the buffer
        while (dotPatternBuffer.hasNext()) {
            execution = runningCore(true, dotPatternBuffer.next(), first, test, execution);
            first = false;
        }

        long timeTaken = (System.nanoTime() - test.getStart());
        listener.finishedWithChangeIdentifiers(timeTaken, test.getRedrawCount());
        test.setTimeTaken(timeTaken);

        // The supplied steps are added after timing, so they do not count toward timeTaken, and no
        // redraw count without identifiers is set here.
        for (TimeStep w : without) {
            test.addTimeStepWithoutChangeIdentifiers(w);
        }

        listener.finishedEngine();

        running = false;
        // Finalise everything
        test.finalise();
        return test;
    }

    /**
     * Result of a baseline run: nanoseconds for the whole pass without identifiers, plus the time
     * steps it recorded, whose type matches the without argument of runEnginePreDoneWithout.
     */
    public static class BaselineHolder {
        public long timeTaken;
        public TimeStep[] timeStepsWithout;
    }

    public BaselineHolder getBaselineTimeTaken(FootprintAlgorithm footprintAlgorithm,
            DotPattern[] patterns) {
        Results test = new Results();
        test.setDescription("Null test");
        test.setTitle("Null test");
        test.setFootprintAlgorithmClass(footprintAlgorithm.getClass().getCanonicalName());
        // An empty identifier set is stored, but with withChangeIdentifiers false, execute never
        // consults it.
        this.changeIdentifierSet = new ChangeIdentifierSet();
        this.footprintAlgorithm = footprintAlgorithm;
        this.footprintAlgorithm.initialise();
        this.pauseTime = 0;
        DotPatternBuffer dotPatternBuffer = new DotPatternBuffer();
        for (DotPattern pattern : patterns) {
            pattern.finalise();
            dotPatternBuffer.add(pattern);
        }
        // Timing starts only after setup, so algorithm initialisation and pattern finalising are
        // excluded.
        long startTime = System.nanoTime();

        boolean first = true;
        ExecutionResult execution = null;
        while (dotPatternBuffer.hasNext()) {
            // Every step runs without identifiers, so each pattern is redrawn and its step goes to
            // the without list of this local Results.
            execution = runningCore(false, dotPatternBuffer.next(), first, test, execution);
            first = false;
        }
        long timeTaken = (System.nanoTime() - startTime);
        dotPatternBuffer.reset();
        BaselineHolder base = new BaselineHolder();
        base.timeStepsWithout = test.getTimeStepsWithoutChangeIdentifiers();
        base.timeTaken = timeTaken;
        return base;
    }

    private void run(
            Results test,
            DotPatternBuffer dotPatternBuffer) {
        running = true;
        test.setFootprintAlgorithmClass(footprintAlgorithm.getClass().getCanonicalName());
        test.setChangeIdentifierSet(changeIdentifierSet);

        boolean first = true;
        test.setRedrawCount(0);
        ExecutionResult execution = null;

        // For each dot pattern in the buffer
        while (dotPatternBuffer.hasNext()) {
            execution = runningCore(true, dotPatternBuffer.next(), first, test, execution);
            first = false;
        }
        // Measured from the start time that runningCore recorded on the first pattern, so it
        // covers the whole first pass, listener calls included.
        long timeTaken = (System.nanoTime() - test.getStart());
        listener.finishedWithChangeIdentifiers(timeTaken, test.getRedrawCount());
        test.setTimeTaken(timeTaken);

        // The first loop stops only once hasNext is false, so the second pass relies on
        // switchBuffers to give the buffer patterns again.
        dotPatternBuffer.switchBuffers();
        test.setRedrawCountWithoutChangeIdentifiers(0);
        long testStartTime = System.nanoTime();
        listener.startedRunningTestsWithoutChangeIdentifiers(testStartTime);

        first = true;
        // Resetting first and execution makes the second pass begin with a forced redraw and no
        // footprint carried over from the first pass.
        execution = null;
        // For each dot pattern in the buffer
        while (dotPatternBuffer.hasNext()) {
            execution = runningCore(false, dotPatternBuffer.next(), first, test, execution);
            first = false;
        }
        long testTimeTaken = (System.nanoTime() - testStartTime);

        test.setStartWithoutChangeIdentifiers(testStartTime);
        test.setTimeTakenWithoutChangeIdentifiers(testTimeTaken);

        // Time difference is without minus with, and redraw difference is with minus without: 3
        // redraws with identifiers against 10 without gives -7.
        listener.finishedRunningTestsWithoutChangeIdentifiers(
                testTimeTaken, test.getRedrawCountWithoutChangeIdentifiers(),
                testTimeTaken - timeTaken, test.getRedrawCount() - test.getRedrawCountWithoutChangeIdentifiers());

        listener.finishedEngine();

        running = false;
    }

    private ExecutionResult runningCore(
            boolean withChangeIdentifiers,
            DotPattern dotPattern,
            boolean first, 
            Results test,
            ExecutionResult lastExecution) {
        
        ExecutionResult result = null;
        try {
            // Only the first step of a pass with identifiers stamps the test start, so a pass
            // without identifiers never moves it.
            if (first && withChangeIdentifiers) {
                long engineStartTime = System.nanoTime();
                test.setStart(engineStartTime);
                listener.startedEngine(engineStartTime);
            }

            result = execute(dotPattern, withChangeIdentifiers, first, test, lastExecution);

            // A positive pauseTime makes the engine sleep that many milliseconds after each
            // pattern.
            if (pauseTime > 0) {
                try {
                    Thread.sleep(pauseTime);
                } catch (InterruptedException e) {
                }
            }

        } catch (RuntimeException ex) {
            // Any exception from a step prints its stack trace and ends the whole process with
            // status 1, so a result is returned only after a successful step.
            ex.printStackTrace();
            System.exit(1);

        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }
        return result;
    }

    public void loadDotPattern(DotPattern dotPattern) {
    }

    public void run() {
    }

    /**
     * Carries the footprint in use, and the pattern whose redraw produced it, from one step to the
     * next; the identifier set compares each new pattern against these.
     */
    private class ExecutionResult {

        private Footprint currentFootprint;
        private DotPattern previousChangeCausingDotPattern;

        public ExecutionResult(Footprint currentFootprint, DotPattern previousChangeCausingDotPattern) {
            this.currentFootprint = currentFootprint;
            this.previousChangeCausingDotPattern = previousChangeCausingDotPattern;
        }
    }

    private ExecutionResult execute(
            DotPattern pattern,
            boolean withChangeIdentifiers,
            boolean first, Results test,
            ExecutionResult lastExecution)
            throws Exception {

        long startTime = System.nanoTime();
        TimeStep timeStep = null;
        timeStep = new TimeStep(startTime, pattern);
        listener.startedExecution(startTime);

        // Figure out if we should redraw
        boolean redraw = false;
        // The first step, and every step without identifiers, always redraws; only later steps
        // with identifiers ask the identifier set, and its snapshot is stored in the time step.
        if (!first && withChangeIdentifiers) {
            redraw = changeIdentifierSet.redraw(
                    lastExecution.currentFootprint,
                    lastExecution.previousChangeCausingDotPattern,
                    pattern);
            timeStep.setChangeIdentifierSetSnapshot(changeIdentifierSet.getSnapshot());
        } else {
            redraw = true;
        }

        ExecutionResult thisExecution;

        if (redraw) {
            timeStep.setRedraw(true);
            if (withChangeIdentifiers) {
                test.setRedrawCount(test.getRedrawCount() + 1);
            } else {
                test.setRedrawCountWithoutChangeIdentifiers(test.getRedrawCountWithoutChangeIdentifiers() + 1);
            }
            DotPattern previousChangeCausingDotPattern = pattern;
            long algTime = System.nanoTime();
            listener.startedFootprintAlgorithm(footprintAlgorithm, algTime);

            Footprint currentFootprint;

            // Patterns with fewer than three dots get an empty footprint
            if (pattern.size() > 2) {
                currentFootprint = footprintAlgorithm.generateFootprint(pattern);
            } else {
                currentFootprint = new Footprint();
            }

            // The first redraw has no earlier footprint to compare with, so it is recorded as
            // unchanged.
            if (useFootprintClassifiers) {
                if (first) {
                    timeStep.setFootprintClassificationChanged(false);
                } else {
                    timeStep.setFootprintClassificationChanged(
                            lastExecution.currentFootprint.hasDifferentClassifierType(currentFootprint));
                }
            }

            // Measured after the classifier comparison, so algTimeTaken includes that comparison.
            long algTimeTaken = System.nanoTime() - algTime;

            thisExecution = new ExecutionResult(
                    currentFootprint,
                    previousChangeCausingDotPattern);
            listener.finishedFootprintAlgorithm(footprintAlgorithm, algTimeTaken);
            timeStep.setAlgStarted(algTime);
            timeStep.setAlgTimeTaken(algTimeTaken);

        } else {
            // Without a redraw, the previous footprint and change-causing pattern carry forward,
            // so identifiers keep comparing against the pattern of the last redraw rather than the
            // last pattern seen.
            thisExecution = lastExecution;
        }

        timeStep.setFootprint(thisExecution.currentFootprint);

        long timeTaken = (System.nanoTime() - startTime);
        listener.finishedExecution(timeTaken);
        timeStep.setTimeTaken(timeTaken);

        if (withChangeIdentifiers) {
            test.addTimeStep(timeStep);
        } else {
            test.addTimeStepWithoutChangeIdentifiers(timeStep);
        }

        return thisExecution;
    }


    /**
     * getBaselineTimeTaken does not set running, so it is not true during a baseline run.
     */
    public boolean isRunning() {
        return running;
    }

    public void stop() {
    }
}
