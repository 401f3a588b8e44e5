/*
 * Receives engine, change-identifier and optimiser events. Almost every engine and
 * change-identifier callback has an empty body; exceptionThrown prints the stack trace. It also
 * adds callbacks for the optimiser's phases (baseline check, optimisation, population
 * initialisation, generations and evaluation), which print progress through Main.out or straight
 * to standard output. The crossover, mutation, newSet, dominanceCheck and recordedGeneration hooks
 * are empty, so by default those events produce no output.
 */
package phd.dupenois.ci;

import phd.dupenois.ci.engine.EngineListener;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgorithm;
import phd.dupenois.ci.identifiers.ChangeIdentifier;
import phd.dupenois.ci.identifiers.ChangeIdentifierListener;
import phd.dupenois.ci.identifiers.ChangeIdentifierSet;

public class OptimisationListener implements EngineListener, ChangeIdentifierListener
{

    /**
     * Engine timing callbacks ignore their arguments.
     */
    @Override
    public void startedEngine(long time) {}

    @Override
    public void finishedWithChangeIdentifiers(long timeTaken, int redrawCount) {}
    
    @Override
    public void finishedEngine() {}

    @Override
    public void startedExecution(long time) {}

    @Override
    public void finishedExecution(long timeTaken) {}

    @Override
    public void startedFootprintAlgorithm(FootprintAlgorithm footprintAlgorithm, long time) {}

    @Override
    public void finishedFootprintAlgorithm(FootprintAlgorithm footprintAlgorithm, long timeTaken) {}

    @Override
    public void startedRecordingTests() {}

    @Override
    public void finishedRecordingTests() {}

    @Override
    public void startedRunningTestsWithoutChangeIdentifiers(long time) {}

    @Override
    public void finishedRunningTestsWithoutChangeIdentifiers(long timeTaken, int redrawCount, long difference, int redrawCountDifference) {}

    /**
     * The exception is only printed; nothing is rethrown here.
     */
    @Override
    public void exceptionThrown(Exception ex) 
    {
        ex.printStackTrace();
    }
        
    //<editor-fold defaultstate="collapsed" desc="ChangeIdentifier">
    @Override
    public void startedChangeIdentifierSet(long time) {}

    @Override
    public void finishedChangeIdentifierSet(long timeTaken) {}

    @Override
    public void startedChangeIdentifier(ChangeIdentifier identifier, long time) {}

    @Override
    public void finishedChangeIdentifier(ChangeIdentifier identifier, long timeTaken) {}
    
    @Override
    public void changeIdentifierBrokenMaxFail(ChangeIdentifier identifier, int maxFails) {}
    
    @Override
    public void changeIdentifierBrokenMaxFailProportionate(ChangeIdentifier instance, double maxFailsProportionate) {}

    @Override
    public void changeIdentifierBrokenOwnThreshold(ChangeIdentifier identifier, double threshold, double value, boolean redraw) {}

    @Override
    public void changeIdentifierBrokenTotalThreshold(ChangeIdentifier identifier, double threshold, double valueAdded, double totalValue) {}
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Baseline">
    public void startedBaselineCheck() 
    {
        Main.out("Checking baseline time");
    }
    
    public void finishedBaselineCheck(double baselineTime)
    {
        Main.out("Baseline time is " + baselineTime);
    }
    //</editor-fold>
    
    public void startedOptimisation() 
    {
        Main.out("Started Optimisation");
    }

    public void finishedOptimisation() 
    {
        Main.out("Finished Optimisation");
    }

    //<editor-fold defaultstate="collapsed" desc="Population">
    void startedPopulationInit() 
    {
        Main.out("Initialising population");
        System.out.println("Gen: 0");
    }
    
    void finishedPopulationInit() 
    {
        Main.out("Population initialised");
    }
    
    /**
     * Prints straight to standard output rather than through Main.out, unlike finishedGeneration.
     */
    public void startedGeneration(int currentGen) 
    {
        System.out.println("Started Gen: "+currentGen);
    }
    
    public void finishedGeneration(int currentGen) 
    {
        Main.out("Finished Gen: "+currentGen);
    }

    public void crossover(int index) {}
    
    public void crossoverAccepted(int index) {}
        
    public void mutation(int index) {}
    
    public void mutationAccepted(int index) {}
    
    public void newSet(int index) {}
    
    public void newSetAccepted(int index) {}
    
    /**
     * Receives whether the candidate was dominated plus both value arrays, and ignores them here.
     */
    public void dominanceCheck(int index, boolean dominated, double[] candidate, double[] old) {}
    
    public void recordedGeneration(int currentGen) {}
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Evaluation">
    public void startedEvaluation(int index, Optimiser.Genotype genotype) 
    {
        Main.out("Evaluating ["+index+"] \n-------\n"+genotype.toString(true)+"\n-------");
    }
    
    /**
     * The overload for a ChangeIdentifierSet prints nothing.
     */
    public void startedEvaluation(int index, ChangeIdentifierSet set) 
    {
        
    }
    
    /**
     * values must be long enough for both Optimiser indices, or reading them throws
     * ArrayIndexOutOfBoundsException.
     */
    public void finishedEvaluation(int index, double[] values, Optimiser.Genotype genotype) 
    {
        // Reads the time difference and the error, printed with the labels td and e.
        Main.out("Finished Evaluating ["+index+"]: {td : "+values[Optimiser.VALUE_TIME_DIFF]+", e : "+values[Optimiser.VALUE_ERROR]+"}");
    }

    /**
     * Prints only the index; the values and set are not shown.
     */
    public void finishedEvaluation(int index, double[] values, ChangeIdentifierSet set) 
    {
        Main.out("Finished Evaluating ["+index+"]");
    }
    //</editor-fold>
}
