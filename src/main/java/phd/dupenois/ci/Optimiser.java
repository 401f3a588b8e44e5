package phd.dupenois.ci;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.engine.Engine;
import phd.dupenois.ci.engine.results.Results;
import phd.dupenois.ci.engine.results.TimeStep;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgorithm;
import phd.dupenois.ci.identifiers.ChangeIdentifierHolder;
import phd.dupenois.ci.identifiers.ChangeIdentifierSet;
import phd.dupenois.ci.identifiers.ChangeIdentifierSets;
import phd.dupenois.ci.identifiers.exceptions.ChangeIdentifierLoadException;
import phd.dupenois.ci.identifiers.exceptions.ChangeIdentifierSetNotValidException;
import phd.dupenois.ci.outputfiles.OptGenerationFile;

/**
 * Run an evolutionary strategy that will find a set of change identifiers, thresholds and
 * priorities that is optimal for a particular footprint algorithm.
 * 
 * It does this using a crappy multi-objective evolution strategy with elitism
 * It also doesn't care about memory at all.
 */
public class Optimiser {

    //CONTROLS AND CONFIGS
    //Listener to notify on progress
    private OptimisationListener listener;

    //FP algorithm to use
    private FootprintAlgorithm algorithm;

    //The patterns to be used to calculate the values of each change identifier set
    private File[] patternFolders;

    //Parent folder for all out put from the Optimisation process
    private File outputFolder;

    //Folder for storing generation output, there will be one folder per generation stored as subfolders
    private File generationsFolder;

    //How many generations to run
    private int generations;

    //The number of individuals in any given generation
    private int populationSize;

    //The number of times to evaluate an individual and use the average
    private int evaluations;

    //The thing that runs the tests
    private Engine engine;

    //CONTROL
    //The currently running generation
    private int currentGen;

    //Current population
    private Genotype[] population;

    /**
     * Seeded from the clock, so runs are not repeatable.
     */
    private Random rand = new Random(System.currentTimeMillis());

    /**
     * A Genotype has two objectives of which to minimise the values.
     * Strong Domination means it has better values in both objectives
    */
    public static final int STRONG_DOMINATES = 2;
    
    /**
     * A Genotype has two objectives of which to minimise the values.
     * Weak Domination means it has better values in one objective and the same in the other
    */
    public static final int WEAK_DOMINATES = 1;

    /**
     * A Genotype has two objectives of which to minimise the values.
     * Mutually Non Domination happens when each Genotype is better in one objective
     * and worse in the other, or when both have the same values
    */
    public static final int MUTUALLY_NON_DOMINATING = 0;

    /**
     * A Genotype has two objectives of which to minimise the values.
     * Weak Dominated means it has worse values in one objective and the same in the other
    */
    public static final int WEAK_DOMINATED = -1;

    /**
     * A Genotype has two objectives of which to minimise the values.
     * Strong Dominated is the remaining case, such as worse values in both objectives
    */
    public static final  int STRONG_DOMINATED = -2;

    /**
     * This is the index of the value stored to be the difference between the baseline time
     * taken without change identifiers and the total time taken running the algorithm
     */
    public static final int VALUE_TIME_DIFF = 0;

    /**
     * This is the index of the value stored to be the total time taken running the algorithm 
     */
    public static final int VALUE_TIME_TAKEN = 1;

    /**
     * This is the index of the value stored to be the baseline time taken running the algorithm
     * without change identifiers
     */
    public static final int VALUE_TIME_TAKEN_WITHOUT = 2;

    /**
     * This is the index of the value stored to be the average symmetric error
     */
    public static final int VALUE_ERROR = 3;

    /**
     * The number of values being stored
     */
    public static final int VALUES = 4;


    private HashMap<String, TimeStep[]> stepsWithout;

    private Details details;


    /**
     * run fills baselineTime. The three size fields keep -1 until the first evaluation fills them.
     */
    public static class Details {
        public double avgPatternSize = -1d;
        public int maxPatternSize = -1;
        public int minPatternSize = -1;
        public double baselineTime; //Average of result time for baseline over all patterns
    }

    /**
     * The Genotype represents a potential solution, the chromosones represent
     * the type of change Identifier to use, it's modificators (/priority) and
     * the tolerances which will decide which identifiers are passed.
     */
    public static class Genotype {

        //These are used to calculate the tolerances passed to the algorithm
        float threshold; 
        float maxFails;

        //These represent all the different sets of Change Identifiers (and their modifiers)
        Chromosone[] chromosones;

        //Dominance compares the time taken and symmetric error values of a Change Identifier set
        public double[] values; //Calculated values of this genotype ('fitness'), indexed by the VALUE_ constants

        /**
         * Both values arrays must already be set by evaluate. Only VALUE_TIME_TAKEN and
         * VALUE_ERROR are compared, and lower is better. Positive results favour this genotype,
         * negative ones favour the comparison.
         */
        public int dominance(Genotype comparison) {
            if(values == null || comparison.values == null) throw new IllegalStateException("Values not yet set");
            double objective1diff = values[VALUE_TIME_TAKEN] - comparison.values[VALUE_TIME_TAKEN];
            double objective2diff = values[VALUE_ERROR] - comparison.values[VALUE_ERROR];
            
            if( objective1diff < 0 && objective2diff < 0 ) return STRONG_DOMINATES; //Gen better in both
            if ( (objective1diff == 0d && objective2diff < 0d) || (objective1diff < 0 && objective2diff == 0d) ) return WEAK_DOMINATES; //Gen Better in one, equal in other
            if ( (objective1diff < 0 && objective2diff > 0) || (objective1diff > 0 && objective2diff < 0) ) return MUTUALLY_NON_DOMINATING; //Gen better in one but worse in other
            if ( (objective1diff == 0d && objective2diff > 0d) || (objective1diff > 0 && objective2diff == 0d) ) return WEAK_DOMINATED; //Gen Equal in one, Worse in other
            if ( objective1diff == 0d && objective2diff == 0d ) return MUTUALLY_NON_DOMINATING; //Gen equal in both
            // NaN values also reach this return.
            return STRONG_DOMINATED; //Gen worse in both
        }

        @Override
        public String toString(){
            return toString(false);
        }

        public String toString(boolean classnamesOnly){
            StringBuilder str = new StringBuilder();
            //[threshold,maxfails][class,threshold,priority][class,threshold,priority]...
            str.append("[").append(threshold).append(",").append(maxFails).append("]");
            for(Chromosone chromo : chromosones) str.append(chromo.toString(classnamesOnly));
            return str.toString();
        }




	}

    /**
     * This represents a Change Identifier and it's particular tuning for use in the overall Change Identifier Set
     */
    public static class Chromosone {

        //Fully qualified classname
        String identifierClassString;

        //As per Change Identifier configuration
        float threshold;

        //As per Change Identifier configuration, scaled by 10 when building the set
        float priority;

        @Override
        public String toString(){
            return toString(false);
        }

        public String toString(boolean classnamesOnly){
            StringBuilder str = new StringBuilder();
            // With classnamesOnly, only the part after the last dot is shown, e.g. "a.b.C" gives
            // "C". A name with no dot is kept whole.
            str.append("[").append(classnamesOnly ? identifierClassString.substring(identifierClassString.lastIndexOf(".")+1) : identifierClassString).append(",").append(threshold).append(",").append(priority).append("]");
            return str.toString();
        }
	}

    /**
     * The class containing all the run parameters
     *
     * @param listener Notified of the progress of the optimisation
     * @param engine The engine to run
     * @param algorithm The algorithm to test the Change Identifier Sets with
     * @param patternFolders The patterns to use
     * @param outputFolder Where to write out the generations
     * @param generations How many generations to run for
     * @param populationSize The fixed number of individuals in a generation
     * @param evaluations The number of times to execute the same set in order to find an average fitness
     */
	public Optimiser(OptimisationListener listener, Engine engine, FootprintAlgorithm algorithm, File[]patternFolders, File outputFolder, int generations, int populationSize, int evaluations ){
		this.listener = listener;
        this.algorithm = algorithm;
		this.patternFolders = patternFolders;
		this.outputFolder = outputFolder;
		this.generationsFolder = new File(outputFolder, "generations");
        // mkdirs also returns false when the folder already exists. So an output folder that
        // already holds a generations folder ends the process with exit code 1.
        if(!generationsFolder.mkdirs()) { System.out.println("Cannot create '" + generationsFolder.getAbsolutePath() + "'"); System.exit(1); }
		this.generations = generations;
		this.populationSize = populationSize;
        this.evaluations = evaluations;
        this.population = new Genotype[this.populationSize];
        this.engine = engine;
	}

    /**
     * Actually get running and do some fancy stuff with it all
     */
	public Details run() throws ChangeIdentifierLoadException, ChangeIdentifierSetNotValidException, IOException {
		
        //DO BASELINE
        details = new Details();
        listener.startedBaselineCheck();
        stepsWithout = new HashMap<>();
        long timeTakenAvg = 0;
        for (File folder : patternFolders) {
            ArrayList<DotPattern> pattern = DotPattern.loadAll(folder.getAbsolutePath());
            Engine.BaselineHolder base = engine.getBaselineTimeTaken(algorithm, pattern.toArray(new DotPattern[pattern.size()]));
            timeTakenAvg += base.timeTaken;
            // Keyed by absolute path; evaluate looks the steps up with the same key, so both must
            // build it the same way.
            stepsWithout.put(folder.getAbsolutePath(), base.timeStepsWithout);
        }
        // This is the sum of per-folder baseline times divided by the folder count. evaluate
        // reuses this single average for every folder.
        details.baselineTime = (double)timeTakenAvg / (double)patternFolders.length;

        //START
        listener.finishedBaselineCheck(details.baselineTime);
        listener.startedOptimisation();

		//GENERATE THE INITIAL POPULATION
		this.currentGen = 0;
        File currentGenFolder = new File(generationsFolder, "gen[" + getGenerationString() + "]"); currentGenFolder.mkdirs();
        
        listener.startedPopulationInit();
		population = initialSets();

		//Evaluate each of the individuals in the population
        int count = 0;
        for(Genotype ind : population){ evaluate(ind, count); count++; }
        
        listener.finishedPopulationInit();

		//Write out first set of informations
        new OptGenerationFile(currentGenFolder, getGenerationString(), population, details.baselineTime).write();
        
        //Loop creating each geneneration and evlutating it.
		this.currentGen = 1;
		// Generation 0 is the initial population, so the loop produces generations-1 further ones.
		// With generations of 1 or less, only generation 0 is written.
		while(currentGen < this.generations){
            
            listener.startedGeneration(currentGen);
            
            //Prepare the managed population of this generation
            ArrayList<Genotype> newPopulation = new ArrayList<Genotype>();
            
            //PREPARE THE CANDIDATES
            ArrayList<Genotype> candidates = new ArrayList<Genotype>();
            
            //Include the previous generations population
            candidates.addAll(Arrays.asList(this.population));
            
            //Generate a mutated copy of the population and evaluate the individuals
            //Add mutated to candidate pool
            candidates.addAll(Arrays.asList(mutate(this.population)));

            count = 0;
            // The previous population keeps its values and is skipped inside evaluate, so only the
            // mutants are measured here. count carries on into the children so indexes stay
            // distinct within a generation.
            for(Genotype ind : candidates){ evaluate(ind, count); count++; }

            //Get the non-dominated individuals
            //Perform a single point crossover.
			Genotype[] children = crossover(getNonDominated(candidates));
            
            //Get the children and evaluate them
            for(Genotype ind : children){ evaluate(ind, count); count++; }

            //Add them to the candidate pool
            candidates.addAll( Arrays.asList(children) );

            //Now while the new Population count is less than the max
            while(newPopulation.size() < this.populationSize){
            	
            	//Get the non dominated in the candidate pool
                Genotype[] nondominated = getNonDominatedAndRemove(candidates);

                //If none were found the values can't be compared (NaN) so it should be decided randomly
                if(nondominated.length == 0){
                	//Shuffle the pool
					Collections.shuffle(candidates);
					//Add the shuffled items until the new population is filled up
					while(newPopulation.size() < populationSize){
						newPopulation.add(candidates.remove(0));
					}
					
				} 
				
				else {
					//Add each of the non dominated solutions to the new population until there are either no more, or the target has been met
					for(int nd=0;nd<nondominated.length && newPopulation.size() < this.populationSize;nd++){ newPopulation.add(nondominated[nd]); }
				}
			}
			
			// newPopulation holds exactly populationSize entries here, so the array is filled
			// without nulls.
			this.population = newPopulation.toArray(new Genotype[this.populationSize]);

            //write out the current generation (this.population)
            currentGenFolder = new File(generationsFolder, "gen[" + getGenerationString() + "]"); currentGenFolder.mkdirs();
            new OptGenerationFile(new File(generationsFolder, "gen[" + getGenerationString() + "]"), getGenerationString(), population, details.baselineTime).write();
            
            listener.finishedGeneration(currentGen);
            this.currentGen++;
		}

        listener.finishedOptimisation();

        return details;
	}


    /**
     * Removal uses equals, which here is identity, so only the returned objects leave the pool.
     */
    private Genotype[] getNonDominatedAndRemove(ArrayList<Genotype> candidates){
        Genotype[]nondominated = getNonDominated(candidates);
        for(Genotype g : nondominated) candidates.remove(g);
        return nondominated;
    }

    
    private Genotype[] getNonDominated(ArrayList<Genotype> candidates) {
        ArrayList<Genotype> nondominated = new ArrayList<Genotype>();
        ArrayList<Genotype> loopingList = new ArrayList<Genotype>(); loopingList.addAll(candidates);
        Iterator<Genotype> outerIter = loopingList.iterator();
        Iterator<Genotype> innerIter;
        while(outerIter.hasNext()){
            boolean isDominated = false;
            innerIter = candidates.iterator();
            final Genotype current = outerIter.next();
            Genotype comparator;
            while(!isDominated && innerIter.hasNext()){
                comparator = innerIter.next();
                if(comparator == current) continue; //a genotype is not compared with itself
                isDominated = (current.dominance(comparator) < 0); //is the dominance of current over comparitor a failure?
            }
            if(!isDominated){
                nondominated.add(current);
            }
            // Each candidate is tested against every other candidate. Only NaN values can leave
            // none non-dominated, and run then fills the population at random.
            outerIter.remove(); //so we aren't comparing this one again
        }
        return nondominated.toArray(new Genotype[nondominated.size()]);
    }

    


	/**
	 * Clones and mutates the population (randomly) return mutants
	 */
	private Genotype[] mutate(Genotype[] parentPopulation){
		// This reads parentPopulation[0] to [populationSize-1], so the parent array must hold at
		// least populationSize genotypes. Mutants start with null values, so evaluate will measure
		// them.
		Genotype[] mutants = new Genotype[populationSize];
		Genotype mutatedIndividual;
		Genotype mutatedParent;
		ArrayList<Chromosone> mutatedChromosones;
		Chromosone mutatedChromsone;
		for(int popindex = 0; popindex < populationSize; popindex++){
			mutatedIndividual = new Genotype();
			mutatedParent = parentPopulation[popindex];

			// A maxFails of exactly 0 marks a genotype tuned by its total threshold. initialSets
			// zeroes one of the two values, and mutants keep the parent's mode. In maxFails mode
			// the mutant's threshold stays at the default 0.
			if(mutatedParent.maxFails == 0f){
				mutatedIndividual.maxFails = 0f;
                // The threshold has only a lower bound, so it can grow past 1 over generations.
                // Negative results become 0.2.
                mutatedIndividual.threshold = mutatedParent.threshold + (float)rand.nextGaussian();
				if(mutatedIndividual.threshold < 0f){
					mutatedIndividual.threshold = 0.2f;
				}
			} else {
                // Gaussian steps have standard deviation 1, so they often leave [0,1].
                // Out-of-range values are set to 0.8 or 0.2 rather than to the bound, e.g. 0.5 +
                // 1.3 = 1.8 becomes 0.8.
                mutatedIndividual.maxFails = mutatedParent.maxFails + (float)rand.nextGaussian();
                if(mutatedIndividual.maxFails > 1f){
                    mutatedIndividual.maxFails = 0.8f;
                }
                if(mutatedIndividual.maxFails < 0f){
                    mutatedIndividual.maxFails = 0.2f;
                }
            }

            mutatedChromosones = new ArrayList<Chromosone>();
            for(Chromosone parentChromosone : mutatedParent.chromosones){
                mutatedChromsone = new Chromosone();
                mutatedChromsone.identifierClassString = parentChromosone.identifierClassString;
                // Priority is not clamped and may go negative; evaluate scales it by 10 and
                // truncates.
                mutatedChromsone.priority = parentChromosone.priority + (float)rand.nextGaussian();
                mutatedChromsone.threshold = parentChromosone.threshold + (float)rand.nextGaussian();
                if(mutatedChromsone.threshold < 0f){
                    mutatedChromsone.threshold = 0.2f;
                }
                mutatedChromosones.add(mutatedChromsone);
            }
            mutatedIndividual.chromosones = mutatedChromosones.toArray(new Chromosone[mutatedChromosones.size()]);

			mutants[popindex] = mutatedIndividual;
		}
		
		return mutants;
	}
	
	/**
	 * Single point crossover between each individual of the given population and a randomly chosen
     * different partner.
     * Produces two children per parent
	 */
	private Genotype[] crossover(Genotype[] breedingpool){
		
		// A partner must be a different object, so with fewer than two parents the partner loop
		// below could never end. Each parent yields two children, so the result holds twice the
		// pool size.
		if(breedingpool.length < 2) return new Genotype[0];
		
		ArrayList<Genotype> offspring = new ArrayList<Genotype>();
		Genotype partner;
		Genotype[] children;
		for(Genotype parent : breedingpool){
			do {
				partner = breedingpool[rand.nextInt(breedingpool.length)];
			} while(partner.equals(parent));
			
			children = procreate(parent,partner);
			offspring.addAll( Arrays.asList(children) );
		}
		
		return offspring.toArray(new Genotype[offspring.size()]);
	}
	
	
	/**
     * Crappy procreation with no care given to genetic diversity or non replacement (could breed with the same index
     * more than twice)
     * Swaps crossover between Chromosones
	 */
	private Genotype[] procreate(Genotype parent0, Genotype parent1){
		
		// The +1 adds slot 0 for threshold/maxFails. swapIndex then runs from 0 to the longer
		// chromosome count, so swapIndex-1 is always a valid index into at least the longer
		// parent. Example: lengths 2 and 4 give maxIndex 5 and swapIndex 0 to 4.
		int maxIndex = Math.max(parent0.chromosones.length, parent1.chromosones.length) + 1;
		int swapIndex = rand.nextInt(maxIndex);
		
		Genotype[] children = new Genotype[]{new Genotype(), new Genotype()};

        //swapIndex of zero points at the thresh/maxfails slot, so only those are swapped
        if(swapIndex==0) {
            
            //first child is a copy of parent0 but with parent1's maxfails/thresh
            children[0].threshold = parent1.threshold;
            children[0].maxFails = parent1.maxFails;
            // The array is copied, but the Chromosone objects are shared with the parents. So a
            // Chromosone must never be changed in place; mutate always builds new ones.
            children[0].chromosones = parent0.chromosones.clone();

            //vice versa
            children[1].threshold = parent0.threshold;
            children[1].maxFails = parent0.maxFails;
            children[1].chromosones = parent1.chromosones.clone();
            
        } else {
        
        	//The children keep the max fails and thresh
            children[0].threshold = parent0.threshold;
            children[0].maxFails = parent0.maxFails;
            children[1].threshold = parent1.threshold;
            children[1].maxFails = parent1.maxFails;
            
        	//If parent0's chromosones would finish before we get there
            if(swapIndex-1 >= parent0.chromosones.length){
            	
            	ArrayList<Chromosone> currentChromosones = new ArrayList<Chromosone>();
                currentChromosones.addAll( Arrays.asList(parent0.chromosones) );
            	//Add the rest from parent1
            	for(int i=swapIndex-1;i<parent1.chromosones.length;i++){
            		currentChromosones.add(parent1.chromosones[i]);
            	}
                children[0].chromosones = currentChromosones.toArray(new Chromosone[currentChromosones.size()]);
            	
            	//do same again for second child
            	currentChromosones = new ArrayList<Chromosone>();
            	
            	//Add parent1's chromosones before the swap point
            	for(int i=0;i<swapIndex-1;i++){
            		currentChromosones.add(parent1.chromosones[i]);
            	}

                children[1].chromosones = currentChromosones.toArray(new Chromosone[currentChromosones.size()]);
            
            } else if (swapIndex-1 >= parent1.chromosones.length) { //If parent1's chromosones would finish before we get there
                
                ArrayList<Chromosone> currentChromosones = new ArrayList<Chromosone>();
                currentChromosones.addAll( Arrays.asList(parent1.chromosones) );
                for(int i=swapIndex-1;i<parent0.chromosones.length;i++){
                    currentChromosones.add(parent0.chromosones[i]);
                }
                children[1].chromosones = currentChromosones.toArray(new Chromosone[currentChromosones.size()]);
            
                currentChromosones = new ArrayList<Chromosone>();
                for(int i=0;i<swapIndex-1;i++){
                    currentChromosones.add(parent0.chromosones[i]);
                }

                children[0].chromosones = currentChromosones.toArray(new Chromosone[currentChromosones.size()]);

            } else {    //Both are long enough so swap at given index
                      
                //clone so the parents' arrays are not modified
                children[0].chromosones = parent0.chromosones.clone();
                children[1].chromosones = parent1.chromosones.clone();

                //Swap the chromosones at that point (NOTE: We remove a slot to account for the first
                //blank slot being thresh/maxfails)
                children[0].chromosones[swapIndex-1] = parent1.chromosones[swapIndex-1];
                children[1].chromosones[swapIndex-1] = parent0.chromosones[swapIndex-1];
            }
        }
		
		return children;
	}
	

    private void evaluate (Genotype individual, int genotypeIndex) throws ChangeIdentifierLoadException, ChangeIdentifierSetNotValidException, IOException {
        
        listener.startedEvaluation(genotypeIndex, individual);
        // Genotypes that already carry values, such as the previous population, are skipped, so
        // each individual is measured only once. startedEvaluation still fires for them, but
        // finishedEvaluation does not.
        if(individual.values != null) return;
        
        //TURN THE GENOTYPE INTO A CHANGE IDENTIFIER SET

        ChangeIdentifierSet set = new ChangeIdentifierSet();
        set.setConcurrent(false);
        set.setName("optimiser-generated-set");
        // The version reads as generation.index, e.g. "3.12". In run the index counts candidates
        // and then continues through the children.
        set.setVersion(this.currentGen+"."+genotypeIndex);
        set.setDescription("Generated set by evolution strategy");
        set.setMaxFailsProportionate(individual.maxFails);
        set.setTotalThreshold(individual.threshold);
        ChangeIdentifierHolder holder;
        for(Chromosone chromo : individual.chromosones){
            // The int cast truncates toward zero: priority 0.57 gives 5, and -0.57 gives -5.
            holder = new ChangeIdentifierHolder(".", chromo.identifierClassString, (int)(chromo.priority*10f), chromo.threshold, false, 1d);
            set.add(holder);
        }
        if(!set.isInitialised()) set.initialise(listener);
        double avgTimeDifference = 0d;
        double avgTimeTaken = 0d;
        double avgSymmetricError = 0d;
        for(int e=0; e<evaluations; e++){
            //FOREACH PATTERN FOLDER IN CONFIGURE
            ArrayList<DotPattern> patterns = null;
            double perPatternAvgTimeTaken = 0;
            double perPatternAvgTimeDifference = 0;
            double perPatternAvgSymmetricError = 0;
            double perPatternAvgPatternSize = 0;
            int perPatternMinPatternSize = Integer.MAX_VALUE;
            int perPatternMaxPatternSize = 0;
            for(File patternFolder : this.patternFolders){ 
                Main.out("Started Pattern: " + patternFolder.getName());
                //RUN THROUGH ENGINE AND GET RESULTS
                patterns = DotPattern.loadAll(patternFolder.getAbsolutePath());
                Results results = engine.runEnginePreDoneWithout(algorithm, set, patterns.toArray(new DotPattern[patterns.size()]), "Optimisation Running Test [Gen:" + this.currentGen + ", Index: " + genotypeIndex + ", Eval: " + e + ", Pattern " + patternFolder.getName() + "]", "Run by the optimisation engine", stepsWithout.get(patternFolder.getAbsolutePath()));
                perPatternAvgTimeTaken += (double)results.getTimeTaken();
                // Each pattern's time is compared with the baseline averaged over all folders, not
                // with that folder's own baseline.
                perPatternAvgTimeDifference += details.baselineTime - (double)results.getTimeTaken();
                perPatternAvgSymmetricError += results.getAverageSymmetricAreaDiff();
                // avgPatternSize starts at -1, so pattern sizes are collected only during the
                // first evaluation of the run. They are kept in details after that.
                if(details.avgPatternSize < 0d){
                    perPatternAvgPatternSize += results.getAvgDotPatternSize();
                    if(results.getMinDotPatternSize() < perPatternMinPatternSize) perPatternMinPatternSize = results.getMinDotPatternSize();
                    if(results.getMaxDotPatternSize() > perPatternMaxPatternSize) perPatternMaxPatternSize = results.getMaxDotPatternSize();
                }
                Main.out("Finished Pattern: " + patternFolder.getName());
            }
            avgTimeTaken += (perPatternAvgTimeTaken/(double)patternFolders.length);
            avgTimeDifference += (perPatternAvgTimeDifference/(double)patternFolders.length);
            avgSymmetricError += (perPatternAvgSymmetricError/(double)patternFolders.length);
            if(details.avgPatternSize < 0d){
                details.avgPatternSize = (perPatternAvgPatternSize/(double)patternFolders.length);
                details.maxPatternSize = perPatternMaxPatternSize;
                details.minPatternSize = perPatternMinPatternSize;
            }
        }
        Runtime.getRuntime().gc();
        try { Thread.sleep(10); } catch (InterruptedException ex) {} //Give the gc a break
        // evaluations must be at least 1 and patternFolders non-empty. Otherwise these divisions
        // become 0/0 and the values NaN.
        avgTimeDifference /= (double)evaluations; //Find the average over all evaluations
        avgSymmetricError /= (double)evaluations; //Find the average over all evaluations
        avgTimeTaken /= (double)evaluations; //Find the average over all evaluations
        //set the values for this genotype
        individual.values = new double [] {avgTimeDifference, avgTimeTaken, details.baselineTime, avgSymmetricError};
        listener.finishedEvaluation(genotypeIndex, individual.values, individual);
    }

	private Genotype[] initialSets(){

        final ChangeIdentifierSets.CIS[] identifierTypes = ChangeIdentifierSets.CIS.values();

        //Create two arrays, one will remove each class until there are none left, the other will keep
        //the full set of names and will be used to get random values when there are no required identifiers
        //left to use in a Genotype
        ArrayList<String> reqclassnames = new ArrayList<String>();
        ArrayList<String> allclassnames = new ArrayList<String>();
        String cn;
        for(ChangeIdentifierSets.CIS cis : identifierTypes){
            cn = cis.clasz.getCanonicalName();
            // Several CIS entries can share a class; its name is kept once.
            if(reqclassnames.contains(cn)) continue;
            reqclassnames.add(cn);
            allclassnames.add(cn);
        }

        Collections.shuffle(reqclassnames);



        //We need to be sure that the initial population includes a coverage of the given set of Change Identifiers
        //we're looking to optimise. Therefore we should at least assign those required ones to a
        //genotype. This genotype may have more assigned to it than required, if the required set is larger than
        //the total population.
        //we want all population members to get at least 1 required identifier, those that haven't should get a random
        //one from all class names
        
        //First we need to know how many identifiers should go into one genotype
        int maxIdentifiersPerSet = reqclassnames.size();
        int reqIdentPerSet = 1;
        // Example: 7 identifier classes and a population of 3 give ceil(7/3) = 3 per genotype, so
        // the genotypes take 3, 3 and 1. With no more classes than individuals, each early
        // genotype takes one and later ones take none.
        if(reqclassnames.size() > populationSize)  reqIdentPerSet = (int)Math.ceil((double)reqclassnames.size() / populationSize);

        Genotype[] initialpop = new Genotype[populationSize];
		
		Genotype genotype;
		
		int numberOfChromosonesInThisGenotype;

        final int maxRandomChecks = 10;
		
		//Produce parents
		Chromosone chromo;
		
		ArrayList<Chromosone> currentChromosones;
		ArrayList<String> identifiersInThisGenotype;
		String classnameToAdd;
        for(int candidateNo = 0; candidateNo < populationSize; candidateNo++){
			
			genotype = new Genotype();
			currentChromosones = new ArrayList<Chromosone>();
            identifiersInThisGenotype = new ArrayList<String>();
            // This draws 1 to maxIdentifiersPerSet-1 chromosomes, so at least two distinct
            // identifier classes are needed or nextInt throws. The required ones above may already
            // exceed this count, in which case nothing random is added.
            numberOfChromosonesInThisGenotype = rand.nextInt(maxIdentifiersPerSet - 1) + 1;

            for(int i=0; i < reqIdentPerSet && !reqclassnames.isEmpty(); i++){
                chromo = new Chromosone();
                chromo.identifierClassString = reqclassnames.remove(0);
                chromo.priority = rand.nextFloat();
                chromo.threshold = rand.nextFloat();
                currentChromosones.add(chromo);
                identifiersInThisGenotype.add(chromo.identifierClassString);
            }

            //We may need to add more that we have.
            int checkCounter;
            while(currentChromosones.size() < numberOfChromosonesInThisGenotype){
                chromo = new Chromosone();
                checkCounter = 0;
                do {
                    classnameToAdd = allclassnames.get(rand.nextInt(allclassnames.size()));
                    checkCounter++;
                } while(identifiersInThisGenotype.contains(classnameToAdd) && checkCounter <= maxRandomChecks);
                if(identifiersInThisGenotype.contains(classnameToAdd)) continue; //we ran out of checks without finding a duplicate free identifier

                chromo = new Chromosone();
                chromo.identifierClassString = classnameToAdd;
                chromo.priority = rand.nextFloat();
                chromo.threshold = rand.nextFloat();
                currentChromosones.add(chromo);
                identifiersInThisGenotype.add(chromo.identifierClassString);
            }

			
			// Exactly one of maxFails and threshold is drawn from [0,1), and the other is zero;
			// mutate tells the two modes apart this way.
			if(rand.nextBoolean()){
				genotype.maxFails = rand.nextFloat();
                genotype.threshold = 0f;
			} else {
				genotype.threshold = rand.nextFloat();
				genotype.maxFails = 0f;
			}

            genotype.chromosones = currentChromosones.toArray(new Chromosone[currentChromosones.size()]);
			
			initialpop[candidateNo] = genotype;
		}

		return initialpop;
	}
	
	private String getGenerationString(){
		int length = (this.generations+"").length();
		StringBuilder current = new StringBuilder(""+ this.currentGen);
		while(current.length() < length) current = current.insert(0, "0");
		return current.toString();
	}
}
