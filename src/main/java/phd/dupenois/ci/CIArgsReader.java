/*
 * Registers the command-line switches on one shared static reader, parses the arguments, and stops
 * the process on a help request or on missing required values; the static getters then read the
 * parsed values. initReader must run before any getter, because the reader field stays null until
 * then. Every missing value is reported before the process exits, so one failed run lists all
 * problems at once.
 */
package phd.dupenois.ci;

import phd.dupenois.ci.utilities.ArgsReader;

/**
 * Argument reader 
 */
public class CIArgsReader {
    /**
     * These strings are the names under which values are stored and looked up in the reader, not
     * the switches typed on the command line; initReader pairs each name with its switch.
     */
    public static final String HELP = "Help";
    public static final String DOTPATTERN = "Dot Pattern Folder";
    public static final String FOOTPRINTALGORITHM = "Footprint Algorithm";
    public static final String CHANGEIDENTIFIERSET = "Change Identifier Set";
    public static final String FOOTPRINTCLASSIFIERS = "Footprint Classifiers";
    
    public static final String VISUAL = "Visual";
    
    public static final String OUTPUTFOLDER = "Output Folder";
    public static final String OUTPUTNAME = "Output Name";
    public static final String OUTPUTDESCRIPTION = "Output Description";
    
    public static final String OPTIMISER = "Optimisation";
    public static final String OPTIMISER_GENERATIONS = "Optimisation generations";
    public static final String OPTIMISER_POPULATION = "Optimisation population";
    public static final String OPTIMISER_EVALUATIONS = "Optimisation evaluations";
    
    public static final String CIANALYSIS = "Change Identifier Analysis";
    public static final String CIEVALUATIONS = "Change Identifier Analysis Evaluations";
    
    public static final String PATTERNANALYSIS = "Pattern Analysis";
    public static final String PATTERNANALYSIS_MAXMINNORMALISATION = "Patt. An. Normalisation By Max Min values";
    
    public static final String QUIET = "Quiet";

    
    /**
     * Public, mutable and shared by every getter below; it is replaced on each call to initReader.
     */
    public static ArgsReader reader;//static reader
            
    /**
     * The required values are the dot pattern folder, output folder and output name in every mode,
     * and the footprint algorithm unless -cia or -pa is given. The change identifier set is
     * required unless -pa or -opt is given, and all three optimiser counts are required when -opt
     * is given. For example "-d pats -o out -n run1 -pa" passes without -f or -c.
     */
    public static void initReader(String[] args){             
        reader = new ArgsReader();
        reader.addFlag("-h", HELP, "Prints argument descriptions");                
        reader.addProperty("-d", DOTPATTERN, "Input dot pattern folder containing stream");
        reader.addProperty("-f", FOOTPRINTALGORITHM, "Input footprint algorithm");        
        reader.addProperty("-o", OUTPUTFOLDER, "Folder to put output in");
        reader.addProperty("-c", CHANGEIDENTIFIERSET, "Change Identifier Set");
        reader.addFlag("-fc", FOOTPRINTCLASSIFIERS, "Whether or not to check footprint types");
               
        reader.addProperty("-n", OUTPUTNAME, "Name to give output");
        reader.addProperty("-desc", OUTPUTDESCRIPTION, "Output description");
        
        reader.addFlag("-v", VISUAL, "Run with a visual output");
        
        reader.addFlag("-opt", OPTIMISER, "Run as an optimisation");
        reader.addFlag("-cia", CIANALYSIS, "Run as a change identifier analysis");
        
        reader.addProperty("-cieval",CIEVALUATIONS,"Change Identifier Analysis evaluation count");
        
        reader.addProperty("-optgen", OPTIMISER_GENERATIONS, "Optimisation generation count");
        reader.addProperty("-optpop", OPTIMISER_POPULATION, "Optimisation population size");
        reader.addProperty("-opteval", OPTIMISER_EVALUATIONS, "Optimisation evaluation count");
        
        reader.addFlag("-pa", PATTERNANALYSIS, "Run as a pattern analysis");
        
        reader.addFlag("-pamaxmin", PATTERNANALYSIS_MAXMINNORMALISATION, "Normalisation of values done by max. min. found values,defaults to a sigmoidal curve.");
        
        
        reader.addFlag("-q", QUIET, "Run quiet; without console output");
        
        // Arguments are loaded only after every switch is registered, so each switch in the
        // arguments can be matched to the name declared above.
        reader.loadArgs(args);
        
        // Help is checked before validation, so "-h" on its own prints the help text and exits
        // with status 0 even though required values are missing.
        if(reader.hasFlag(HELP)){
            System.out.println(reader.helpText());
            System.exit(0);
        }
       
        // Set rather than exiting at once, so each later check still runs and prints its message.
        boolean error = false;
        //do some checks
        if(!reader.hasProperty(DOTPATTERN)){
            System.out.println("No dot pattern location specified");
            error = true;
        }
        
        // Either analysis mode on its own waives the algorithm, e.g. "-cia" without "-f" passes
        // this check, while "-opt" without "-f" fails it.
        if(!(reader.hasFlag(CIANALYSIS)||reader.hasFlag(PATTERNANALYSIS)) && !reader.hasProperty(FOOTPRINTALGORITHM) ){
            System.out.println("No footprint algorithm location specified");
            error = true;
        }
        
        if(!reader.hasProperty(OUTPUTFOLDER)){
            System.out.println("No output location specified");
            error = true;
        }
        
        // Here pattern analysis or optimisation waives the set, so "-cia" without "-c" fails this
        // check.
        if(!(reader.hasFlag(PATTERNANALYSIS)||reader.hasFlag(OPTIMISER)) && !reader.hasProperty(CHANGEIDENTIFIERSET)){
            System.out.println("No change identifier set specified");
            error = true;
        }
        
        if(reader.hasFlag(OPTIMISER)){            
            if(!reader.hasProperty(OPTIMISER_GENERATIONS)){                
                System.out.println("No optimiser generations given");
                error = true;
            }
            if(!reader.hasProperty(OPTIMISER_POPULATION)){                
                System.out.println("No optimiser population given");
                error = true;
            }
            if(!reader.hasProperty(OPTIMISER_EVALUATIONS)){   
                System.out.println("No optimiser evaluations given");
                error = true;
            }
        }
        
        if(!reader.hasProperty(OUTPUTNAME)){
            System.out.println("No output name specified");
            error = true;
        }
        
        // Status 1 comes only after all the checks above have printed their messages.
        if(error){
            System.exit(1);
        }
        
    }
    
    public static String getKey(String property){
        return reader.getKey(property);
    }
    
    public static boolean isQuiet(){
        return reader.hasFlag(QUIET);
    }
            
    public static boolean isVisual(){
        return reader.hasFlag(VISUAL);
    }
    
    public static boolean isOptimisation(){
        return reader.hasFlag(OPTIMISER);
    }
    
    public static boolean isFootprintClassifier(){
        return reader.hasFlag(FOOTPRINTCLASSIFIERS);
    }
    
    public static boolean isIdentifierAnalysis(){
        return reader.hasFlag(CIANALYSIS);
    }
    
    /**
     * Defaults to a single evaluation when -cieval is absent.
     */
    public static int getIdentifierEvaluations(){
        if(reader.hasProperty(CIEVALUATIONS)){
            return reader.getInt(CIEVALUATIONS);
        }else{
            return 1;
        }
    }
    
    public static boolean isPatternAnalysis(){
        return reader.hasFlag(PATTERNANALYSIS);
    }
    
    public static boolean isPatternAnalysisMaxMinNormalisation(){
        return reader.hasFlag(PATTERNANALYSIS_MAXMINNORMALISATION);
    }
    
    public static String getDotPattern(){
        return reader.getString(DOTPATTERN);
    }
    
    public static String getFootprintAlgorithm(){
        return reader.getString(FOOTPRINTALGORITHM);
    }
    
    public static String getOutputFolder(){
        return reader.getString(OUTPUTFOLDER);
    }
    
    public static String getOutputName(){
        return reader.getString(OUTPUTNAME);        
    }
    
    /**
     * These three getters have no default. initReader requires the values only when the optimiser
     * flag is set, so they should be read only in that mode.
     */
    public static int getOptimisationEvaluations(){
        return reader.getInt(OPTIMISER_EVALUATIONS);
    }
    
    public static int getOptimisationGenerations(){
        return reader.getInt(OPTIMISER_GENERATIONS);
    }
    
    public static int getOptimisationPopulation(){
        return reader.getInt(OPTIMISER_POPULATION);
    }
    
    /**
     * The description is optional, so a fixed placeholder text is returned instead.
     */
    public static String getOutputDescription(){
        if(!reader.hasProperty(OUTPUTDESCRIPTION)){
            return "No description given";
        }
        return reader.getString(OUTPUTDESCRIPTION);        
    }
    
    public static String getChangeIdentifierSetLocation(){
        return reader.getString(CHANGEIDENTIFIERSET);
    }
    
    
    
    public static String options(){
        return reader.toString();
    }
}
