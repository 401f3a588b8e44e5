/*
 * Command-line entry point that picks one of four batch runs from the parsed arguments: an
 * optimiser, a descriptor analysis of dot pattern streams, a change identifier analysis, or a
 * plain engine run per change identifier set. Each run logs through out(), makes or names an
 * output folder of the form name-with-underscores[timestamp], and writes summary or result files
 * into it. The static engineListener and ciListener are shared state: each run except pattern
 * analysis sets both to one listener object before building engines or initialising sets, and
 * recordResult reads engineListener later. CIArgsReader must be initialised before any getter or
 * out() is used.
 */
package phd.dupenois.ci;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.descriptors.connectedness.AgglomerativeClusteringGreatestJump;
import phd.dupenois.ci.descriptors.dimensionality.PearsonCoefficentCorrelation;
import phd.dupenois.ci.descriptors.distribution.ExcessKurtosis;
import phd.dupenois.ci.descriptors.distribution.Skewness;
import phd.dupenois.ci.descriptors.extent.Cardinality;
import phd.dupenois.ci.descriptors.extent.DiameterSq;
import phd.dupenois.ci.descriptors.orientation.LinearRegressionByOLSGradient;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.dotpatterns.DotPatternDynamicLoadBuffer;
import phd.dupenois.ci.engine.Engine;
import phd.dupenois.ci.engine.EngineListener;
import phd.dupenois.ci.engine.results.Results;
import phd.dupenois.ci.engine.results.TimeStep;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgKeys;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgorithm;
import phd.dupenois.ci.identifiers.ChangeIdentifierListener;
import phd.dupenois.ci.identifiers.ChangeIdentifierSet;
import phd.dupenois.ci.identifiers.ChangeIdentifierSets;
import phd.dupenois.ci.outputfiles.DetailsFile;
import phd.dupenois.ci.outputfiles.SymmetricAreaDiffFile;
import phd.dupenois.ci.outputfiles.TimeComparisonFile;
import phd.dupenois.ci.outputfiles.TimeVsErrorFile;
import phd.dupenois.ci.utilities.StringUtils;

public class Main {

    /**
     * Formats the start time as year, month, day, a hyphen, then hour, minute and second with no
     * separators, so folder names from one output name sort by start time but clash within the
     * same second.
     */
    private static SimpleDateFormat dir_dateformatter = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.UK);
    /**
     * Human-readable time for summary files, with the month as a UK-locale short name.
     */
    private static SimpleDateFormat pretty_dateformatter = new SimpleDateFormat("HH:mm dd/MMM/yyyy", Locale.UK);

    /**
     * Set by runOptimiserDark, runCIAnalysis and runDark before use; recordResult calls it, so it
     * must already be set by one of those runs.
     */
    private static EngineListener engineListener;
    /**
     * Passed to ChangeIdentifierSet.initialise, so it must be assigned before any set is loaded in
     * a run.
     */
    private static ChangeIdentifierListener ciListener;
    
    /**
     * Runs the Engine + Change Identifier Framework Version 2.
     */
    public static void main(String[] args) throws Exception {
        // Must run first, because every CIArgsReader getter below and every out() call reads the
        // parsed arguments.
        CIArgsReader.initReader(args);
        // Modes are checked in a fixed order: optimisation wins over pattern analysis, which wins
        // over identifier analysis, and the plain run is the fallback. So if several mode flags
        // are given, only the first one in this order runs.
        if(CIArgsReader.isOptimisation()){
            if(!CIArgsReader.isVisual()){
                runOptimiserDark(
                        CIArgsReader.getDotPattern(), 
                        CIArgsReader.getFootprintAlgorithm(), 
                        CIArgsReader.getOutputFolder(), 
                        CIArgsReader.getOutputName(), 
                        CIArgsReader.getOutputDescription(), 
                        CIArgsReader.getOptimisationGenerations(), 
                        CIArgsReader.getOptimisationPopulation(), 
                        CIArgsReader.getOptimisationEvaluations()
                );
            }else{
                // When the visual flag is set, each mode only prints this notice and nothing runs.
                System.out.println("Not yet implemented visual system");
            }
        }else{
            if(CIArgsReader.isPatternAnalysis()){
                if(!CIArgsReader.isVisual()){
                    runPatternAnalysisDark(
                            CIArgsReader.getDotPattern(), 
                            CIArgsReader.getOutputFolder(), 
                            CIArgsReader.getOutputName(), 
                            CIArgsReader.getOutputDescription()
                    );
                }else{
                    System.out.println("Not yet implemented visual system");
                }
            }else{
                if(CIArgsReader.isIdentifierAnalysis()){
                    if(!CIArgsReader.isVisual()){
                        runCIAnalysis(
                            CIArgsReader.getDotPattern(), 
                            CIArgsReader.getFootprintAlgorithm(), 
                            CIArgsReader.getChangeIdentifierSetLocation(), 
                            CIArgsReader.getOutputFolder(), 
                            CIArgsReader.getOutputName(), 
                            CIArgsReader.getOutputDescription(), 
                            CIArgsReader.getIdentifierEvaluations()
                        );
                    }else{
                        System.out.println("Not yet implemented visual system");
                    }
                }else{
                    if(!CIArgsReader.isVisual()){
                        runDark(
                                CIArgsReader.getDotPattern(), 
                                CIArgsReader.getFootprintAlgorithm(), 
                                CIArgsReader.getChangeIdentifierSetLocation(), 
                                CIArgsReader.getOutputFolder(), 
                                CIArgsReader.getOutputName(), 
                                CIArgsReader.getOutputDescription(),
                                CIArgsReader.isFootprintClassifier()
                        );
                    }else{
                        System.out.println("Not yet implemented visual system");
                    }
                }
            }
        }//if optimisation else and if runpatternanalysis else
    }
    
    /**
     * Streams one dot pattern folder through a DotPatternDynamicLoadBuffer into DotPatternAnalysis
     * with two fixed descriptor sets. It then writes summary.txt with the size statistics that the
     * analysis returns. This run sets neither shared listener.
     */
    public static void runPatternAnalysisDark( 
            String dotPatternStreamLocation,
            String outputLocation,
            String outputName,
            String outputDescription
    ){
        // Any exception is printed with its stack trace and the method returns normally, so main
        // ends without an error status. Only the System.exit calls below end the program with
        // status 1.
        try{
            out("Running Pattern Analysis\n--------");

            // Load All the files
            out("Getting Files");
            out("Starting buffer");
            DotPatternDynamicLoadBuffer buffer = new DotPatternDynamicLoadBuffer(200,dotPatternStreamLocation);
            // patternCount and getMaxBufferSize are read here right after construction, and
            // patternCount is read again later for the summary.
            out("Buffer initialised and running, pattern count: "+buffer.patternCount()+" max. buffer size: "+buffer.getMaxBufferSize());

            Date started = Calendar.getInstance().getTime();
            // Example: output name "run one" becomes the folder run_one[...] under outputLocation,
            // with the formatted start time inside the brackets.
            File outDirectory = new File(outputLocation,outputName.replaceAll(" ", "_") + "[" + dir_dateformatter.format(started) + "]");
            if(!outDirectory.isDirectory()){
                if(!outDirectory.mkdirs()){
                    System.out.println("Can not create '" + outDirectory.getAbsolutePath() + "'");
                    // System.exit stops the JVM at once, so the catch block below never sees this
                    // failure.
                    System.exit(1);
                }
            }else{
                System.out.println("Test Directory '" + outDirectory.getAbsolutePath() + "' Already Exists");
                // An existing folder is treated as fatal rather than reused, so earlier results
                // are never overwritten.
                System.exit(1);
            }

            // The same flag decides both this log text and the boolean passed to
            // DotPatternAnalysis. That boolean is true exactly when the log reports Sigmoidal.
            out("Normalisation type: "+(CIArgsReader.isPatternAnalysisMaxMinNormalisation() ? "MaxMin" : "Sigmoidal"));
            
            // Keys name the descriptor sets. Because this is a HashMap, the order in which the
            // analyser sees the two sets is unspecified.
            HashMap<String,Descriptor[]> sets = new HashMap<String,Descriptor[]>();
            sets.put("Fastest",new Descriptor[]{
                new DiameterSq(),
                new LinearRegressionByOLSGradient(),
                new AgglomerativeClusteringGreatestJump(),
                new PearsonCoefficentCorrelation(),
                new Cardinality(),
                new ExcessKurtosis(),
                new Skewness()
            });
            // Same as Fastest but without AgglomerativeClusteringGreatestJump and Skewness.
            sets.put("Fastest No Agg",new Descriptor[]{
                new DiameterSq(),
                new LinearRegressionByOLSGradient(),
                new PearsonCoefficentCorrelation(),
                new Cardinality(),
                new ExcessKurtosis()
            });
            DotPatternAnalysis analyser = new DotPatternAnalysis(
                new DotPatternAnalysisListener(),
                buffer,
                outDirectory,
                !CIArgsReader.isPatternAnalysisMaxMinNormalisation(),
                sets
            );

            // Blocks until the analysis finishes. The returned average, maximum and minimum
            // pattern sizes go into the summary.
            DotPatternAnalysis.DynamicDPDetails details = analyser.run();

            Date finished = Calendar.getInstance().getTime();

            // Rebuilds a command line from the argument keys so the run can be repeated. Quoted
            // values are taken as they were passed, and the Quiet and Visual keys are appended,
            // each with a leading space, only when set. This form points at the jar under dist/.
            String javaRunCommand =
                    new StringBuilder("java -jar dist/ChangeIdentifierFrameworkVer2.jar ")
                    .append(CIArgsReader.getKey("Pattern Analysis")).append(" ")
                    .append(CIArgsReader.getKey("Dot Pattern Folder")).append(" \"").append(dotPatternStreamLocation).append("\" ")
                    .append(CIArgsReader.getKey("Output Folder")).append(" \"").append(outputLocation).append("\" ")
                    .append(CIArgsReader.getKey("Output Name")).append(" \"").append(outputName).append("\" ")
                    .append(CIArgsReader.getKey("Output Description")).append(" \"").append(outputDescription).append("\" ")
                    .append(CIArgsReader.isQuiet() ? " " + CIArgsReader.getKey("Quiet") : "")
                    .append(CIArgsReader.isVisual() ? " " + CIArgsReader.getKey("Visual") : "")
                    .toString();
            
            // Written only after run() returns, so a failed analysis leaves no summary.txt.
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outDirectory,"summary.txt")));
            writer.append("Dot Pattern Analysis Results:- " + outputName + StringUtils.nl);
            writer.append("---------------" + StringUtils.nl);
            writer.append(outputDescription + StringUtils.nl);
            writer.append("---------------" + StringUtils.nl);
            writer.append("dotPatternAverageSize = " + details.avgPatternSize + StringUtils.nl);
            writer.append("dotPatternMaxSize = " + details.maxPatternSize + StringUtils.nl);
            writer.append("dotPatternMinSize = " + details.minPatternSize + StringUtils.nl);
            writer.append("dotPatternStreamLength = " + buffer.patternCount() + StringUtils.nl);
            writer.append("patternLocation = " + dotPatternStreamLocation + StringUtils.nl);
            writer.append("timeStarted = " + pretty_dateformatter.format(started) + StringUtils.nl);
            writer.append("timeFinished = " + pretty_dateformatter.format(finished) + StringUtils.nl);
            // runCommand is the last field, followed by one line break.
            writer.append("runCommand = " + javaRunCommand);
            writer.append(StringUtils.nl);
            writer.close();
            
        }catch(Exception ex){
            System.out.println("EXCEPTION :: [" + ex.getClass().getSimpleName() + "] "+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Treats each immediate subfolder of dotPatternStreamLocation as one dot pattern stream and
     * runs the Optimiser over all of them with one footprint algorithm. It then writes
     * summary.txt, a copy of the running jar and rerun.bat into a fresh timestamped folder.
     */
    public static void runOptimiserDark(
            String dotPatternStreamLocation,
            String footprintAlgorithm,
            String outputLocation,
            String outputName,
            String outputDescription,
            int generations,
            int population,
            int evaluations
    ){		

        try{
            // One OptimisationListener fills both shared listener roles, so engine and change
            // identifier events reach the same object.
            OptimisationListener listener = new OptimisationListener();
            engineListener = listener;
            ciListener = listener;

            // Load All the files
            out("Getting Patterns");

            File patternFoldersLoc = new File(dotPatternStreamLocation);

            ArrayList<File> patternFolders = new ArrayList<File>();
            // listFiles returns null when the path is not a readable directory. Iterating over
            // null then throws a NullPointerException, which the catch below prints. Plain files
            // in the folder are skipped.
            for(File f : patternFoldersLoc.listFiles()){
                if(f.isDirectory()){
                    out("Dot Pattern Stream: " + f.getName());
                    patternFolders.add(f);
                }
            }
            out("Found " + patternFolders.size() + " patterns");

            out("Loading Footprint");
            // Looks up the algorithm by its key string. An unknown key prints a message and exits
            // with status 1 before any folder is created.
            FootprintAlgorithm algorithm = FootprintAlgKeys.get(footprintAlgorithm);
            if(algorithm == null){
                System.out.println("Algorithm '" + footprintAlgorithm + "' Not Found");
                System.exit(1);
            }
            out("Loaded " + footprintAlgorithm);

            
            Date started = Calendar.getInstance().getTime();
            File outDirectory = new File(outputLocation,outputName.replaceAll(" ", "_") + "[" + dir_dateformatter.format(started) + "]");
            if(!outDirectory.isDirectory()){
                if(!outDirectory.mkdirs()){
                    System.out.println("Can not create '" + outDirectory.getAbsolutePath() + "'");
                    System.exit(1);
                }
            }else{
                System.out.println("Test Directory '" + outDirectory.getAbsolutePath() + "' Already Exists");
                System.exit(1);
            }

            // The Engine gets the shared listener, which at this point is the same
            // OptimisationListener passed to the Optimiser.
            Engine engine = new Engine(engineListener);
            // generations, population and evaluations are passed through unchecked.
            Optimiser opt = new Optimiser(
                    listener,
                    engine,
                    algorithm,
                    patternFolders.toArray(new File[patternFolders.size()]),
                    outDirectory,
                    generations,
                    population,
                    evaluations
            );

            // Runs the whole optimisation and returns the pattern-size statistics and the baseline
            // time used in the summary.
            Optimiser.Details details = opt.run();
            
            Date finished = Calendar.getInstance().getTime();

            // The jar here has no dist/ prefix, so it matches the name copyJar gives its copy in
            // the output folder.
            String javaRunCommand =
                    new StringBuilder("java -jar ChangeIdentifierFrameworkVer2.jar ")
                    .append(CIArgsReader.getKey("Optimisation")).append(" ")
                    .append(CIArgsReader.getKey("Optimisation generations")).append(" \"").append(generations).append("\" ")
                    .append(CIArgsReader.getKey("Optimisation population")).append(" \"").append(population).append("\" ")
                    .append(CIArgsReader.getKey("Optimisation evaluations")).append(" \"").append(evaluations).append("\" ")
                    .append(CIArgsReader.getKey("Dot Pattern Folder")).append(" \"").append(dotPatternStreamLocation).append("\" ")
                    .append(CIArgsReader.getKey("Footprint Algorithm")).append(" \"").append(footprintAlgorithm).append("\" ")
                    .append(CIArgsReader.getKey("Output Folder")).append(" \"").append(outputLocation).append("\" ")
                    .append(CIArgsReader.getKey("Output Name")).append(" \"").append(outputName).append("\" ")
                    .append(CIArgsReader.getKey("Output Description")).append(" \"").append(outputDescription).append("\" ")
                    .append(CIArgsReader.isQuiet() ? " " + CIArgsReader.getKey("Quiet") : "")
                    .append(CIArgsReader.isVisual() ? " " + CIArgsReader.getKey("Visual") : "")
                    .toString();
            
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outDirectory,"summary.txt")));
            writer.append("Optimisation Results:- " + outputName + StringUtils.nl);
            writer.append("---------------" + StringUtils.nl);
            writer.append(outputDescription + StringUtils.nl);
            writer.append("---------------" + StringUtils.nl);
            writer.append("footprintAlgorithm = " + footprintAlgorithm + StringUtils.nl);
            writer.append("dotPatternAverageSize = " + details.avgPatternSize + StringUtils.nl);
            writer.append("dotPatternMaxSize = " + details.maxPatternSize + StringUtils.nl);
            writer.append("dotPatternMinSize = " + details.minPatternSize + StringUtils.nl);
            writer.append("dotPatterns = " + patternFolders.size() + StringUtils.nl);
            writer.append("baselineTime = " + details.baselineTime + StringUtils.nl);
            writer.append("generations = " + generations + StringUtils.nl);
            writer.append("population = " + population + StringUtils.nl);
            writer.append("evaluations = " + evaluations + StringUtils.nl);
            writer.append("patternLocation = " + dotPatternStreamLocation + StringUtils.nl);
            writer.append("timeStarted = " + pretty_dateformatter.format(started) + StringUtils.nl);
            writer.append("timeFinished = " + pretty_dateformatter.format(finished) + StringUtils.nl);
            writer.append("runCommand = " + javaRunCommand);
            writer.append(StringUtils.nl);
            writer.close();
            
            // Runs after the summary is written, so if copying the jar fails, summary.txt still
            // exists but rerun.bat is not created.
            copyJar(outDirectory);
            createBatchFile(outDirectory,javaRunCommand);

        }catch(Exception ex){
            System.out.println("EXCEPTION :: [" + ex.getClass().getSimpleName() + "] "+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Writes the command as the file's only content, with no trailing line break.
     */
    private static void createBatchFile(File outDirectory,String javacommand) throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outDirectory,"rerun.bat")));
        writer.append(javacommand);
        writer.close();
    }

    /**
     * Copies whatever code source holds Main, opened as a URL stream, into the destination under a
     * fixed jar name. Bytes are copied in 1024-byte chunks until read returns -1.
     */
    private static void copyJar(File destinationFolder) throws FileNotFoundException, IOException {
        File copy = new File(destinationFolder, "ChangeIdentifierFrameworkVer2.jar");
        URL jar = Main.class.getProtectionDomain().getCodeSource().getLocation();
        BufferedInputStream in = new BufferedInputStream(jar.openStream());
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(copy));
        byte[] buffer = new byte[1024];
        int len;
        // read returns -1 at end of stream. With a non-empty buffer it does not return 0, so the
        // test ends the loop only at end of stream.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        out.close();
        in.close();
    }


    /**
     * Runs ChangeIdentifierAnalysis over every stream subfolder, with one or more named footprint
     * algorithms or all of them, against change identifier sets taken from a file, a folder of
     * .cis files, or the built-in threshold sets. It then writes summary.txt.
     */
    public static void runCIAnalysis(
        String dotPatternStreamLocation,
        String footprintAlgorithm,
        String changeIdentifierSetLocation,
        String outputLocation,
        String outputName,
        String outputDescription,
        int evaluations){

        try{
            DarkEngineListener listener = new DarkEngineListener();
            engineListener = listener;
            ciListener = listener;

            out("Running CI Analysis\n--------");
            out("Loading Patterns");

            File patternFoldersLoc = new File(dotPatternStreamLocation);
            ArrayList<File> patternFolders = new ArrayList<File>();
            for(File f : patternFoldersLoc.listFiles()){
                if(f.isDirectory()){
                    out("Dot Pattern Stream: " + f.getName());
                    patternFolders.add(f);
                }
            }

            ArrayList<FootprintAlgorithm> algs = new ArrayList<FootprintAlgorithm>();
            // A comma-separated list is accepted. For example "A,B" gives two lookups, and each
            // piece is looked up exactly as split, spaces included. A null or blank value leaves
            // algs empty, which means all algorithms.
            if(footprintAlgorithm != null && footprintAlgorithm.trim().length() > 0){
                for(String n : footprintAlgorithm.split(",")){
                    FootprintAlgorithm algorithm = FootprintAlgKeys.get(n);
                    if(algorithm == null){
                        System.out.println("Algorithm '" + n + "' Not Found");
                        System.exit(1);
                    }
                    out("Footprint algorithm: " + n);
                    algs.add(algorithm);
                }
            }
            if(algs.isEmpty()){
                out("Footprint algorithm: ALL");
            }

            ArrayList<ChangeIdentifierSet> sets = new ArrayList<ChangeIdentifierSet>();

            // The word all, in any letter case, selects the built-in sets. Otherwise the location
            // is read as a folder of .cis files or as a single set file.
            if(!changeIdentifierSetLocation.equalsIgnoreCase("all")){
                File identifiersLoc = new File(changeIdentifierSetLocation);
                if(identifiersLoc.isDirectory()){
                    // Keeps names ending in .cis, matching case. list returns bare names, so each
                    // path is rebuilt from the folder and the file separator.
                    String[] cisetNames = identifiersLoc.list(new FilenameFilter(){
                        @Override public boolean accept(File dir, String name) {
                            return name.matches("^.*\\.cis$");
                        }
                    });
                    out("Loading "+cisetNames.length+" Change Identifier Sets");
                    for(String name : cisetNames){
                        ChangeIdentifierSet ciset = new ChangeIdentifierSet();
                        ciset.loadFromXML(changeIdentifierSetLocation + System.getProperty("file.separator") + name);
                        // initialise comes after loadFromXML and needs ciListener, which was set
                        // at the start of this method.
                        ciset.initialise(ciListener);
                        out("Loaded " + ciset.getName() + " Ver. " + ciset.getVersion());
                        sets.add(ciset);
                    }
                }else{
                    out("Loading Change Identifier Set");
                    ChangeIdentifierSet ciset = new ChangeIdentifierSet();
                    ciset.loadFromXML(changeIdentifierSetLocation);
                    ciset.initialise(ciListener);
                    out("Loaded " + ciset.getName() + " Ver. " + ciset.getVersion());
                    sets.add(ciset);
                }
            }else{
                out("Loading All Change Identifier Sets With Thresholds 0.1, 0.25, 0.5, 0.75, 0.9");
                // Builds every predefined set at each of the five thresholds, then initialises
                // each set with the shared listener before use.
                sets.addAll(Arrays.asList(ChangeIdentifierSets.getSets(new double[]{0.1,0.25,0.5,0.75,0.9})));
                for(ChangeIdentifierSet s : sets){
                    s.initialise(ciListener);
                }
            }

            ChangeIdentifierAnalysis analysis;

            Date started = Calendar.getInstance().getTime();
            // Only the folder name is computed here. This method does not create the folder.
            String directoryName = outputName.replaceAll(" ", "_") + "[" + dir_dateformatter.format(started) + "]";
            File parentTestDirectory = new File(outputLocation,directoryName);

            // With no algorithms named, the constructor without an algorithm array is used.
            if(algs.isEmpty()){
                analysis = new ChangeIdentifierAnalysis(listener, sets, patternFolders, parentTestDirectory, false,evaluations);
            }else{
                analysis = new ChangeIdentifierAnalysis(listener, sets, patternFolders, parentTestDirectory, false,evaluations,algs.toArray(new FootprintAlgorithm[algs.size()]));
            }

            analysis.run();

            Date finished = Calendar.getInstance().getTime();

            // The FileWriter needs parentTestDirectory to exist after analysis.run. If it does
            // not, a FileNotFoundException is reported by the catch below.
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File(parentTestDirectory,"summary.txt")));
            writer.append("Change Identifier Analysis Results:- " + outputName + StringUtils.nl);
            writer.append("---------------" + StringUtils.nl);
            writer.append(outputDescription + StringUtils.nl);
            writer.append("---------------" + StringUtils.nl);
            writer.append("patternLocation = " + dotPatternStreamLocation + StringUtils.nl);
            writer.append("setLocation = " + changeIdentifierSetLocation + StringUtils.nl);
            writer.append("timeStarted = " + pretty_dateformatter.format(started) + StringUtils.nl);
            writer.append("timeFinished = " + pretty_dateformatter.format(finished) + StringUtils.nl);
            // Unlike the other runs, this records CIArgsReader.options() instead of a rebuilt
            // command string.
            writer.append("runCommand = " + CIArgsReader.options());
            writer.append(StringUtils.nl);
            writer.close();

        }catch(Exception ex){
            System.out.println("EXCEPTION :: [" + ex.getClass().getSimpleName() + "] "+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Loads every dot pattern into memory and resolves one footprint algorithm and one or more
     * change identifier sets. It runs a fresh Engine per set and records each set's results in its
     * own folder. With more than one set, it also writes cross-set comparison files to the parent
     * folder.
     */
    public static void runDark(
            String dotPatternStreamLocation,
            String footprintAlgorithm,
            String changeIdentifierSetLocation,
            String outputLocation,
            String outputName,
            String outputDescription,
            boolean useFootprintClassifiers
    ){


        try{
            // Setup the listeners
            DarkEngineListener listener = new DarkEngineListener();
            engineListener = listener;
            ciListener = listener;

            out("Running Normal\n--------");

            // Load All the files
            out("Loading Patterns");
            // Unlike the optimiser runs, the whole stream is loaded at once rather than buffered.
            ArrayList<DotPattern> patterns = DotPattern.loadAll(dotPatternStreamLocation);
            out("Loaded " + patterns.size() + " patterns");

            out("Loading Footprint");
            FootprintAlgorithm algorithm = FootprintAlgKeys.get(footprintAlgorithm);
            if(algorithm == null){
                System.out.println("Algorithm '" + footprintAlgorithm + "' Not Found");
                System.exit(1);
            }
            out("Loaded " + footprintAlgorithm);

            File identifiersLoc = new File(changeIdentifierSetLocation);

            ArrayList<ChangeIdentifierSet> sets = new ArrayList<ChangeIdentifierSet>();

            if(identifiersLoc.isDirectory()){
                String[] cisetNames = identifiersLoc.list(new FilenameFilter(){
                    @Override public boolean accept(File dir, String name) {
                        return name.matches("^.*\\.cis$");
                    }
                });
                out("Loading "+cisetNames.length+" Change Identifier Sets");
                for(String name : cisetNames){
                    ChangeIdentifierSet ciset = new ChangeIdentifierSet();
                    ciset.loadFromXML(changeIdentifierSetLocation + System.getProperty("file.separator") + name);
                    ciset.initialise(ciListener);
                    out("Loaded " + ciset.getName() + " Ver. " + ciset.getVersion());
                    sets.add(ciset);
                }
            }else{
                out("Loading Change Identifier Set");
                ChangeIdentifierSet ciset = new ChangeIdentifierSet();
                ciset.loadFromXML(changeIdentifierSetLocation);
                ciset.initialise(ciListener);
                out("Loaded " + ciset.getName() + " Ver. " + ciset.getVersion());
                sets.add(ciset);
            }

            Date started = Calendar.getInstance().getTime();
            File parentTestDirectory;

            String directoryName = outputName.replaceAll(" ", "_") + "[" + dir_dateformatter.format(started) + "]";
            parentTestDirectory = new File(outputLocation,directoryName);

            // for exporting comparisons
            double[][] timesTaken = new double[patterns.size()][sets.size()+1];
            double[][] symmAreaDiffs = new double[patterns.size()][sets.size()];
            double[][] totalTimesVsError = new double[sets.size()][2];

            double avgTimeWithout = 0.0;

            // One-based because column 0 of timesTaken is reserved. The other two arrays are
            // indexed with setIndex - 1.
            int setIndex = 1;
            for(ChangeIdentifierSet set : sets){

                out("Running on CISet "+set.getName());

                File testDirectory;
                // A single set writes straight into the parent folder. With several sets, each
                // gets a subfolder named after the set with spaces turned into underscores, so two
                // sets with the same name make the second one hit the already-exists exit.
                if(sets.size() != 1){
                    testDirectory = new File(parentTestDirectory,set.getName().replaceAll(" ", "_"));
                }else{
                    testDirectory = parentTestDirectory;
                }

                // Setup the output directory
                if(!testDirectory.isDirectory()){
                    // Folders are created per set here, so the parent folder comes into being with
                    // the first subfolder.
                    if(!testDirectory.mkdirs()){
                        System.out.println("Can not create '" + testDirectory.getAbsolutePath() + "'");
                        System.exit(1);
                    }
                }else{
                    System.out.println("Test Directory '" + testDirectory.getAbsolutePath() + "' Already Exists");
                    System.exit(1);
                }

                // Run the engine
                started = Calendar.getInstance().getTime();
                // started was reassigned just above, so each set's DetailsFile gets its own start
                // time. The folder name already used the first value.
                Engine engine = new Engine(engineListener);
                // Each set gets a new Engine wired to the shared listener, and the pattern list is
                // copied into a fresh array for every call.
                Results test = engine.runEngine(algorithm, set, patterns.toArray(new DotPattern[patterns.size()]), outputName, outputDescription, useFootprintClassifiers);
                Date finished = Calendar.getInstance().getTime();

                // Per-set totals for the time-versus-error file. Row setIndex - 1 matches the
                // set's position in sets.
                totalTimesVsError[setIndex - 1][0] = (double)test.getTimeTaken();
                totalTimesVsError[setIndex - 1][1] = test.getTotalSymmetricAreaDiff();
                // Summed over sets here and divided by the set count after the loop, giving the
                // mean time without change identifiers.
                avgTimeWithout += (double)test.getTimeTakenWithoutChangeIdentifiers();

                TimeStep[] stepsWithout = test.getTimeStepsWithoutChangeIdentifiers();
                TimeStep[] stepsWith = test.getTimeSteps();

                // Column 0 is overwritten for the first set and added to for later ones. Example:
                // two sets with times 4 and 6 for a pattern give 10, which becomes 5 after the
                // division below.
                if(setIndex == 1){
                    for(int i=0; i<patterns.size(); i++){
                        // Assumes both time-step arrays have at least one entry per loaded
                        // pattern, indexed in pattern order. A shorter array throws, and the catch
                        // reports it.
                        timesTaken[i][0] = stepsWithout[i].getTimeTaken();
                    }
                }else{
                    for(int i=0; i<patterns.size(); i++){
                        timesTaken[i][0] = timesTaken[i][0] + (double)stepsWithout[i].getTimeTaken();
                    }
                }

                for(int i=0; i<patterns.size(); i++){
                    timesTaken[i][setIndex] = stepsWith[i].getTimeTaken();
                }

                for(int i=0; i<patterns.size(); i++){
                    symmAreaDiffs[i][setIndex-1] = stepsWith[i].getSymmetricAreaDifference();
                }

                // Incremented before recordResult, which works from the Results object and does
                // not use the index.
                setIndex++;

                // Record the results
                recordResult(test,testDirectory,started, finished, footprintAlgorithm, dotPatternStreamLocation);
            }

            // Turns the summed column 0 into a mean. With zero sets, 0.0 / 0.0 gives NaN rather
            // than an exception.
            for(int i=0; i<patterns.size(); i++){
                timesTaken[i][0] = timesTaken[i][0] / (double)sets.size();
            }

            avgTimeWithout = avgTimeWithout / sets.size();

            // Comparison files are written only when more than one set ran. For a single set,
            // recordResult has already written the per-run versions.
            if(sets.size()>1){
                ChangeIdentifierSet[] ciArr = sets.toArray(new ChangeIdentifierSet[sets.size()]);
                new TimeComparisonFile(parentTestDirectory,timesTaken,ciArr).write();
                new SymmetricAreaDiffFile(parentTestDirectory,symmAreaDiffs,ciArr).write();
                new TimeVsErrorFile(parentTestDirectory, totalTimesVsError, ciArr, avgTimeWithout, true).write();
            }

        }catch(Exception ex){
            System.out.println("EXCEPTION :: [" + ex.getClass().getSimpleName() + "] "+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Writes one set's details, symmetric area difference and time comparison files, the set's XML
     * and two CSV files into testDir. These writes are bracketed by listener start and finish
     * calls. If any write throws, finishedRecordingTests is not reached.
     */
    public static void recordResult(Results test, File testDir, Date started, Date finished, String footprintAlgorithm, String dotPatternStreamLocation) throws IOException{

        engineListener.startedRecordingTests();

        new DetailsFile(testDir, test, started, finished,DetailsFile.Type.NormalRun).write();
        new SymmetricAreaDiffFile(testDir, test).write();
        new TimeComparisonFile(testDir, test).write();



        // Saves the set that was actually used, as XML beside its results.
        BufferedWriter writer = new BufferedWriter(new FileWriter(new File(testDir.getAbsolutePath(),"changeidentifier.cis")));
        writer.append(test.getChangeIdentifierSet().toXMLString());
        writer.close();

        // One row per time step, for example "0,12.5" for step 0 with a difference of 12.5.
        writer = new BufferedWriter(new FileWriter(new File(testDir.getAbsolutePath(),"timestep_symmetricareadiff.csv")));
        TimeStep[] timeSteps = test.getTimeSteps();
        writer.append("Time Step,Symmetric Area Difference" + StringUtils.nl);
        for(int i=0; i< timeSteps.length; i++){
            writer.append(i + "," + timeSteps[i].getSymmetricAreaDifference() + StringUtils.nl);
        }
        writer.close();

        writer = new BufferedWriter(new FileWriter(new File(testDir.getAbsolutePath(),"timestep_timeswithout_timeswith.csv")));
        TimeStep[] timeStepsWithout = test.getTimeStepsWithoutChangeIdentifiers();
        writer.append("Time Step,Time Taken With CIs,Time Taken Without CIs" + StringUtils.nl);
        // Bounded by the with-change-identifiers array, so the without array must be at least as
        // long. The value order matches the header: with, then without.
        for(int i=0; i< timeSteps.length; i++){
            writer.append(i + "," + timeSteps[i].getTimeTaken() + "," + timeStepsWithout[i].getTimeTaken() + StringUtils.nl);
        }
        writer.close();

        engineListener.finishedRecordingTests();
        
    }

    /**
     * Progress messages go through here and are hidden in quiet mode. Error messages elsewhere
     * call System.out directly, so they still print when quiet.
     */
    public static void out(String out){
        if(!CIArgsReader.isQuiet()){
            System.out.println(out);
        }
    }

}
