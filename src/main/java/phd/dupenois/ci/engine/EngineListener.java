/*
 * Callbacks through which Engine reports progress: engine start and end, each pattern step, each
 * footprint computation and the pass without change identifiers. Start times are System.nanoTime
 * values and durations are in nanoseconds.
 */
package phd.dupenois.ci.engine;

import phd.dupenois.ci.footprints.algorithms.FootprintAlgorithm;

public interface EngineListener {

    void startedEngine(long startTime);

    void finishedWithChangeIdentifiers(long timeTaken, int redrawCount);

    void finishedEngine();

    void startedExecution(long startTime);

    void finishedExecution(long timeTaken);

    void startedFootprintAlgorithm(FootprintAlgorithm algorithm, long startTime);

    void finishedFootprintAlgorithm(FootprintAlgorithm algorithm, long timeTaken);

    void startedRecordingTests();

    void finishedRecordingTests();

    void startedRunningTestsWithoutChangeIdentifiers(long startTime);

    /**
     * Engine passes timeDifference as the time without identifiers minus the time with them, and
     * redrawDifference as the redraws with identifiers minus the redraws without.
     */
    void finishedRunningTestsWithoutChangeIdentifiers(long timeTaken, int redrawCount, long timeDifference, int redrawDifference);
}
