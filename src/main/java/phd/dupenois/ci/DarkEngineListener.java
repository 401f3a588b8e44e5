/*
 * Reports engine progress to the console and leaves most other callbacks empty. Each
 * startedExecution prints a running count that finishedExecution follows with a carriage return,
 * so the next number overwrites it on the same line. The count restarts when the engine starts and
 * when the pass with change identifiers finishes. All ChangeIdentifierListener callbacks do
 * nothing.
 */
package phd.dupenois.ci;

import phd.dupenois.ci.engine.EngineListener;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgorithm;
import phd.dupenois.ci.identifiers.ChangeIdentifier;
import phd.dupenois.ci.identifiers.ChangeIdentifierListener;

public class DarkEngineListener implements EngineListener, ChangeIdentifierListener{

    /**
     * Progress counter, changed only by the two resets and by startedExecution.
     */
    private int index;

    @Override
    public void startedEngine(long time) {
        Main.out("Started Engine");
        index = 0;
    }

    @Override
    public void finishedWithChangeIdentifiers(long timeTaken, int redrawCount) {
        // The leading newline moves off the in-place progress line before the message prints.
        Main.out("\nFinished With Identifiers");
        // Reset so the next pass numbers its executions from 1 again.
        index = 0;
    }

    @Override
    public void finishedEngine() {
        Main.out("Finished Engine");
    }

    @Override
    public void startedExecution(long time) {
        index++;
        // Printed without a newline so the carriage return in finishedExecution can bring the
        // cursor back over it.
        System.out.print(index);
    }

    @Override
    public void finishedExecution(long timeTaken) {
        // "|" marks the step done; "\r" returns to the start of the line without advancing it.
        System.out.print("|\r");
    }

    @Override
    public void startedFootprintAlgorithm(FootprintAlgorithm footprintAlgorithm, long time) {
    }

    @Override
    public void finishedFootprintAlgorithm(FootprintAlgorithm footprintAlgorithm, long timeTaken) {
    }

    @Override
    public void startedRecordingTests() {
        Main.out("Started Recording Experiment Results");
    }

    @Override
    public void finishedRecordingTests() {
        Main.out("Finished Recording Experiment Results");
    }

    @Override
    public void startedRunningTestsWithoutChangeIdentifiers(long time) {
    }

    @Override
    public void finishedRunningTestsWithoutChangeIdentifiers(long timeTaken, int redrawCount, long difference, int redrawCountDifference) {

        // Leading newline for the same reason as in finishedWithChangeIdentifiers: it leaves the
        // progress line intact.
        Main.out("\nFinished Without Identifiers");
    }

    @Override
    public void exceptionThrown(Exception ex) {
    }

    @Override
    public void startedChangeIdentifierSet(long time) {
    }

    @Override
    public void finishedChangeIdentifierSet(long timeTaken) {
    }

    @Override
    public void startedChangeIdentifier(ChangeIdentifier identifier, long time) {
    }

    @Override
    public void finishedChangeIdentifier(ChangeIdentifier identifier, long timeTaken) {
    }

    @Override
    public void changeIdentifierBrokenMaxFail(ChangeIdentifier identifier, int maxFails) {
    }

    @Override
    public void changeIdentifierBrokenMaxFailProportionate(ChangeIdentifier instance, double maxFailsProportionate) {
    }

    @Override
    public void changeIdentifierBrokenOwnThreshold(ChangeIdentifier identifier, double threshold, double value, boolean redraw) {
    }

    @Override
    public void changeIdentifierBrokenTotalThreshold(ChangeIdentifier identifier, double threshold, double valueAdded, double totalValue) {
    }
}
