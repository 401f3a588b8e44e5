/*
 * Searches for change-identifier sets that make a footprint algorithm faster on the given dot
 * patterns without raising its symmetric-area error. run first times the algorithm without
 * identifiers to get a baseline. It then builds a random population and, in each later generation,
 * offers every slot a mutated copy or a fresh random set, keeping the candidate only when
 * dominates finds it better than the current member. evaluate scores each candidate by running the
 * engine several times and averaging time and error. population and populationValues are parallel
 * arrays indexed by slot, and outputGeneration writes both to disk after the initial generation
 * and after each later one.
 */
package phd.dupenois.ci;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.engine.Engine;
import phd.dupenois.ci.engine.results.Results;
import phd.dupenois.ci.engine.results.TimeStep;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgorithm;
import phd.dupenois.ci.identifiers.ChangeIdentifierHolder;
import phd.dupenois.ci.identifiers.ChangeIdentifierSet;
import phd.dupenois.ci.identifiers.exceptions.ChangeIdentifierLoadException;
import phd.dupenois.ci.identifiers.exceptions.ChangeIdentifierSetNotValidException;
import phd.dupenois.ci.utilities.StringUtils;

public class OptimiserOld {

    private OptimisationListener listener;
    private FootprintAlgorithm algorithm;
    private DotPattern[] patterns;
    private File outputFolder;
    private File generationsFolder;
    private int generations;
    private int populationSize;
    private int evaluations;
    private Engine engine;

    private int currentGen;

    private ChangeIdentifierSet[] population;
    private ChangeIdentifierSet[] newPopulation;
    /**
     * Each row belongs to the member in the same slot of population and holds four averages laid
     * out by the VALUE_ constants.
     */
    private double[][] populationValues;
    private double[][] newPopulationValues;

    /**
     * Seeded from the clock, so two runs do not repeat the same sequence of mutations and random
     * sets.
     */
    private Random rand = new Random(System.currentTimeMillis());
    /**
     * The pool that randomSet draws from; a new set takes between one and all seven of these class
     * names, each at most once.
     */
    private static final String[] IDENTIFIERS = new String[]{
            "phd.dupenois.ci.identifiers.extent.Variance",
            "phd.dupenois.ci.identifiers.extent.BoundingBoxArea",
            "phd.dupenois.ci.identifiers.position.BoundingBoxCentroid",
            "phd.dupenois.ci.identifiers.position.Centroid",
            "phd.dupenois.ci.identifiers.cardinality.PatternDotsCount",
            "phd.dupenois.ci.identifiers.misc.SymmAreaDiffBoundingBox",
            "phd.dupenois.ci.identifiers.misc.TimeStepCount",
    };

    /**
     * Positions in each four-value score array built by evaluate; VALUE_TIME_DIFF is baseline time
     * minus time taken, so a larger value means a faster set.
     */
    public final static int VALUE_TIME_DIFF = 0;
    public final static int VALUE_TIME_TAKEN = 1;
    public final static int VALUE_TIME_TAKEN_WITHOUT = 2;
    public final static int VALUE_ERROR = 3;

    /**
     * Per-step results of the run without identifiers, taken once in run and passed to every
     * engine call in evaluate so that run is not repeated.
     */
    private TimeStep[] stepsWithout;

    /**
     * Summary returned by run; the pattern-size fields stay at -1 until evaluate copies them from
     * the first engine result.
     */
    public static class Details {
        public double avgPatternSize = -1;
        public int maxPatternSize = -1;
        public int minPatternSize = -1;
        public double baselineTime;
    }
    private Details details;

    public OptimiserOld(OptimisationListener listener, Engine engine, FootprintAlgorithm algorithm, DotPattern[] patterns, File outputFolder, final int generations, final int populationSize, final int evaluations) {
        this.listener       = listener;
        this.algorithm      = algorithm;
        this.patterns       = patterns;
        this.outputFolder   = outputFolder;


        // mkdirs returns false when the folder already exists as well as when it cannot be made,
        // so the output folder must not yet hold a generations folder or the process exits.
        this.generationsFolder = new File(outputFolder, "generations");
        if(!generationsFolder.mkdirs()){
            System.out.println("Cannot create '"+generationsFolder.getAbsolutePath()+"'");
            System.exit(1);
        }

        this.generations            = generations;
        this.populationSize         = populationSize;
        this.evaluations            = evaluations;

        population          = new ChangeIdentifierSet[this.populationSize];
        newPopulation       = new ChangeIdentifierSet[this.populationSize];
        // Four columns per slot, one for each VALUE_ index.
        populationValues    = new double[this.populationSize][4];
        newPopulationValues = new double[this.populationSize][4];

        this.engine = engine;
    }

    /**
     * The baseline must be measured before any evaluation, because evaluate subtracts each run's
     * time from details.baselineTime and passes stepsWithout to the engine.
     */
    public Details run(){
        details = new Details();
        listener.startedBaselineCheck();
            Engine.BaselineHolder base = engine.getBaselineTimeTaken(algorithm, patterns);
            stepsWithout = base.timeStepsWithout;
            details.baselineTime = base.timeTaken;
        listener.finishedBaselineCheck(details.baselineTime);

        //init n pop
        currentGen = 0;
        listener.startedOptimisation();
        // Generation 0 is the random initial population; the loop below produces generations 1 to
        // generations-1, so a generations value of 1 or less writes only the initial one.
        initialisePopulation();
        outputGeneration();

        ChangeIdentifierSet candidate = null;
        double[] candidateValues = new double[3];

        //run gens
        currentGen = 1;
        while(currentGen<generations){
            // Fresh arrays each generation, filled with the current members' references so that a
            // slot with no accepted candidate carries over unchanged.
            newPopulation       = new ChangeIdentifierSet[populationSize];
            newPopulationValues = new double[populationSize][4];

            listener.startedGeneration(currentGen);

            for(int p=0 ; p<populationSize ; p++){
                newPopulation[p]             = population[p];
                newPopulationValues[p]       = populationValues[p];
            }

            for(int p=0 ; p<populationSize ; p++){
                boolean dominates = false;

                // Values 0 to 2 lead to mutation and 3 to a new random set, so each slot has a
                // three-in-four chance of being mutated.
                int option = rand.nextInt(4);
                switch(option){
                    case 0:
                    case 1:
                    case 2:
                        listener.mutation(p);
                        candidate = mutate(newPopulation[p]);
                        candidateValues = evaluate(p, candidate);

                        // The candidate is compared only with the member in its own slot, never
                        // with other slots.
                        dominates = dominates(candidateValues, newPopulationValues[p]);

                        listener.dominanceCheck(p, dominates, candidateValues, newPopulationValues[p]);

                        if(dominates){
                            listener.mutationAccepted(p);
                        }
                        break;

                    case 3:
                        listener.newSet(p);
                        candidate = randomSet(p);
                        candidateValues = evaluate(p, candidate);
                        dominates = dominates(candidateValues, newPopulationValues[p]);
                        listener.dominanceCheck(p, dominates, candidateValues, newPopulationValues[p]);
                        if(dominates){
                            listener.newSetAccepted(p);
                        }
                        break;
                }

                // Each slot reads and writes only its own index, so the order of the loop does not
                // change which candidates are kept.
                if(dominates){
                    newPopulation[p]            = candidate;
                    newPopulationValues[p]      = candidateValues;
                }
            }
            // The swap happens before the generation is written, so outputGeneration sees the
            // accepted candidates.
            population       = newPopulation;
            populationValues = newPopulationValues;

            listener.finishedGeneration(currentGen);
            outputGeneration();

            currentGen++;
        }
        listener.finishedOptimisation();

        return details;
    }

    private int crossover(){
        int crossoverIndex = -1;

        for(int tries=0; tries < 10 && crossoverIndex == -1 ; tries++) {

            int candidateCrossoverIndex = rand.nextInt(population.length);
            boolean contains = false;

            for(int p=0; p<newPopulation.length && !contains; p++){
                if(population[candidateCrossoverIndex].equals(newPopulation[p])){
                    contains = true;
                }
            }
            if(!contains){
                crossoverIndex = candidateCrossoverIndex;
            }
        }

        return crossoverIndex;
    }

    /**
     * Writes into gen[NNN], where NNN is currentGen padded by getGenerationString: one XML .cis
     * file per member, one CSV row per member and two MATLAB scripts. Any IOException, like a
     * failed mkdirs, exits the process.
     */
    private void outputGeneration(){

        File genFolder = new File(generationsFolder, "gen["+ getGenerationString() +"]");
        if(!genFolder.mkdirs()){
            System.out.println("Cannot create '"+genFolder.getAbsolutePath()+"'");
            System.exit(1);
        }

        try {

            BufferedWriter valuesWriter = new BufferedWriter(new FileWriter(new File(genFolder, "_values.csv")));

            BufferedWriter matlabTVEwriter = new BufferedWriter(new FileWriter(new File(genFolder, "_timeTakenVSerror.m")));
            BufferedWriter matlabDVEwriter = new BufferedWriter(new FileWriter(new File(genFolder, "_timeDiffVSerror.m")));

            matlabDVEwriter.append("values = [" + StringUtils.nl);
            matlabTVEwriter.append("values = [" + StringUtils.nl);
            valuesWriter.append("Solution Index,Avg Time Taken Without CIs,Avg Time Taken With CIs,Avg Time Difference(ms),Avg Error (SymmAreaDiff)" + StringUtils.nl);

            for(int p=0 ; p<populationSize ; p++){

                ChangeIdentifierSet solution = population[p];
                double[] values = populationValues[p];

                BufferedWriter solutionWriter = new BufferedWriter(new FileWriter(new File(genFolder, p+".cis")));
                solutionWriter.append(solution.toXMLString());
                solutionWriter.close();


                // The CSV order differs from the value array: index, baseline (values[2]), time
                // taken, time difference, then error, matching the header above.
                valuesWriter.append(p+","+values[2]+","+values[1]+","+values[0]+","+values[3]+StringUtils.nl);

                // Each line becomes one point; the script transposes the matrix and plots the
                // first row (time taken) against the second (error).
                matlabTVEwriter.append(values[1] + "," + values[3] + ";" + StringUtils.nl);
                matlabDVEwriter.append(values[0] + "," + values[3] + ";" + StringUtils.nl);
            }
            valuesWriter.close();


            matlabTVEwriter.append("]"+ StringUtils.nl);
            matlabTVEwriter.append("values = transpose(values)"+StringUtils.nl);
            matlabTVEwriter.append("plot(values(1, :), values(2, :), 'o')"+StringUtils.nl);
            matlabTVEwriter.close();

            matlabDVEwriter.append("]"+ StringUtils.nl);
            matlabDVEwriter.append("values = transpose(values)"+StringUtils.nl);
            matlabDVEwriter.append("plot(values(1, :), values(2, :), 'o')"+StringUtils.nl);
            matlabDVEwriter.close();

            listener.recordedGeneration(currentGen);

        } catch (IOException ex) {
            ex.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Each slot gets a random set that is scored straight away, so populationValues is complete
     * before the first output.
     */
    private void initialisePopulation(){

        listener.startedPopulationInit();

        for(int p=0; p<populationSize ; p++){
            population[p] = randomSet(p);
            populationValues[p] = evaluate(p, population[p]);
        }

        listener.finishedPopulationInit();
    }

    /**
     * Returns {time difference, time taken, baseline, error}, each averaged over the configured
     * number of engine runs. Example: a baseline of 100 ms and runs of 80 and 90 ms give time
     * taken 85 and difference 15.
     */
    private double[] evaluate(int index, ChangeIdentifierSet solution){

        double avgTimeDifference = 0;
        double avgTimeTaken = 0;
        double avgSymmetricError = 0;

        try {
            // A set that cannot be initialised as valid ends the process.
            if(!solution.isInitialised()){
                solution.initialise(listener);
            }
        } catch (ChangeIdentifierSetNotValidException ex) {
            listener.exceptionThrown(ex);
            System.exit(1);
        }

        listener.startedEvaluation(index, solution);
        for(int e=0 ; e<evaluations ; e++){

            Results results = engine.runEnginePreDoneWithout(algorithm, solution, patterns, "Optimisation Running Test ["+getGenerationString()+", "+e+"]", "Run by the optimisation engine", stepsWithout);

            avgTimeTaken += (double)results.getTimeTaken();
            avgTimeDifference += (details.baselineTime - results.getTimeTaken());
            avgSymmetricError += results.getAverageSymmetricAreaDiff();

            // Only the first result ever seen fills the pattern sizes; -1 marks them as unset.
            if(details.avgPatternSize<0){
                details.avgPatternSize = results.getAvgDotPatternSize();
                details.maxPatternSize = results.getMaxDotPatternSize();
                details.minPatternSize = results.getMinDotPatternSize();
            }
        }
        avgTimeDifference /= evaluations;
        avgSymmetricError /= evaluations;
        avgTimeTaken /= evaluations;

        double[] values = {avgTimeDifference, avgTimeTaken, details.baselineTime, avgSymmetricError};
        listener.finishedEvaluation(index, values, solution);
        return values;
    }

    /**
     * True when the candidate is strictly better on one measure and no worse on the other.
     * Example: against old {diff 3, error 0.2}, candidate {5, 0.2} wins and {5, 0.3} loses; an
     * exact tie also loses, so an equal candidate never displaces a member.
     */
    private boolean dominates(double[] candidate, double[] old){

        // if there is a decrease in time taken and the symm area diff IS THE SAME or LOWER
        return  (candidate[VALUE_TIME_DIFF] > old[VALUE_TIME_DIFF] && candidate[VALUE_ERROR] <= old[VALUE_ERROR])
                ||
                // if there is a decrease in the symm area diff and the time difference IS THE SAME or RISEN
                (candidate[VALUE_ERROR] < old[VALUE_ERROR] && candidate[VALUE_TIME_DIFF] >= old[VALUE_TIME_DIFF])
        ;
    }

    /**
     * Builds a new set from the original's settings: total threshold and max fails are nudged, the
     * version number rises by one, and each identifier is either re-randomised or cloned.
     */
    private ChangeIdentifierSet mutate(ChangeIdentifierSet original){
        ChangeIdentifierHolder[] identifiers = original.getChangeIdentifierHolders();

        ChangeIdentifierSet mutant = new ChangeIdentifierSet();
        mutant.setTotalThreshold(mutateThreshold(original.getTotalThreshold()));
        mutant.setMaxFails(mutateMaxFails(original.getMaxFails(), identifiers.length));
        mutant.setConcurrent(false);
        mutant.setName(original.getName());
        mutant.setDescription(original.getDescription());
        mutant.setVersion(getVersionString(original.getVersion()));

        // vary the amount of identifiers that could change
        int mutateCount = rand.nextInt(identifiers.length);
        // mutateCount is now between 1 and the identifier count.
        mutateCount ++;

        ArrayList<Integer> mutateIndeces = new ArrayList<Integer>();

        // Indices are drawn with repetition, so fewer distinct identifiers than mutateCount may
        // change; with three identifiers and draws 1, 1, 2, only identifiers 1 and 2 are
        // re-randomised.
        for(int m=0; m<mutateCount ; m++){
            mutateIndeces.add(rand.nextInt(identifiers.length));
        }

        for(int i=0 ; i<identifiers.length; i++){
            if(mutateIndeces.contains(new Integer(i))){
                mutant.add(mutateIdentifier(identifiers[i], identifiers.length));
            }
            else{
                mutant.add(identifiers[i].clone());
            }
        }

        return mutant;
    }

    /**
     * Moves the value up or down by a random amount below one and clamps the result to [0, 1].
     * Example: 0.8 + 0.5 gives 1.3, returned as 1; a total threshold of -1 from randomSet always
     * comes back as 0.
     */
    private double mutateThreshold(double original){
        double mutated;

        if(rand.nextBoolean()){
            mutated = original + rand.nextDouble();
        }
        else{
            mutated = original - rand.nextDouble();
        }


        if(mutated>1){
            return 1;
        }
        if(mutated<0){
            return 0;
        }

        return mutated;
    }

    /**
     * Steps by one up or down and clamps to [0, identifiersCount]; for example, 3 with three
     * identifiers stays at 3 after an upward step.
     */
    private int mutateMaxFails(int original, int identifiersCount){
        int mutated;

        if(rand.nextBoolean()){
            mutated = original + 1;
        }
        else{
            mutated = original - 1;
        }

        if(mutated>identifiersCount){
            return identifiersCount;
        }
        if(mutated<0){
            return 0;
        }

        return mutated;
    }

    /**
     * Keeps only the class name. Priority is redrawn from 0 to setSize-1, the threshold is nudged
     * by mutateThreshold, redrawOnFail is random and the multiplier is reset to 1.
     */
    private ChangeIdentifierHolder mutateIdentifier(ChangeIdentifierHolder original, int setSize){
        int priority = rand.nextInt(setSize);
        double threshold = mutateThreshold(original.getThreshold());
        double multiplier = 1d;
        boolean redrawOnFail = rand.nextBoolean();
        String className = original.getClassname();

        try {
            return new ChangeIdentifierHolder(null, className, priority, threshold, redrawOnFail, multiplier);
        } catch (ChangeIdentifierLoadException ex) {
            listener.exceptionThrown(ex);
            System.exit(1);
        }

        return null;
    }

    /**
     * The shuffled list hands out distinct class names, so a set never holds the same identifier
     * twice. Size is 1 to 7, max fails is 1 to the size, and the total threshold starts at -1.
     */
    private ChangeIdentifierSet randomSet(int index){

        int setSize = rand.nextInt(OptimiserOld.IDENTIFIERS.length);
        setSize++;

        ChangeIdentifierSet changeIdentifierSet = new ChangeIdentifierSet();
        ArrayList<String> randomisedList = new ArrayList<String>();
        randomisedList.addAll(Arrays.asList(OptimiserOld.IDENTIFIERS));

        Collections.shuffle(randomisedList, rand);
        Iterator<String> randomIter = randomisedList.iterator();

        for(int i=0 ; i<setSize ; i++){
            changeIdentifierSet.add(randomIdentifier(setSize ,randomIter.next()));
        }

        changeIdentifierSet.setName("Random Set "+index);
        changeIdentifierSet.setDescription("Random set created by optimisation process");
        changeIdentifierSet.setVersion(getVersionString("0"));
        changeIdentifierSet.setTotalThreshold(-1D);
        changeIdentifierSet.setMaxFails(rand.nextInt(setSize)+1);

        return changeIdentifierSet;
    }

    /**
     * Priorities are drawn independently from 0 to setSize-1, so several identifiers in one set
     * can share a priority.
     */
    private ChangeIdentifierHolder randomIdentifier(int setSize, String classname){
        int priority = rand.nextInt(setSize);
        double threshold = rand.nextDouble();
        double multiplier = 1d;
        boolean redrawOnFail = false;

        try {
            return new ChangeIdentifierHolder(null, classname, priority, threshold, redrawOnFail, multiplier);
        } catch (ChangeIdentifierLoadException ex) {
            listener.exceptionThrown(ex);
            System.exit(1);
        }

        return null;
    }

    /**
     * Expects a decimal integer, so "0" becomes "1"; any other text makes parseInt throw
     * NumberFormatException.
     */
    private String getVersionString(String previousVersion){
        return ""+(Integer.parseInt(previousVersion)+1);
    }

    /**
     * Zero-pads currentGen to the digit count of generations; with generations 100 and currentGen
     * 7 it returns "007", so folder names of one width sort as text in numeric order.
     */
    private String getGenerationString(){
        final int length = (generations+"").length();
        StringBuilder current = new StringBuilder(""+currentGen);

        while(current.length() < length){
            current = current.insert(0, "0");
        }

        return current.toString();
    }
}
