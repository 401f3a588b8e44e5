/*
 * Computes every descriptor of every named descriptor set on each dot pattern from a buffer, then
 * normalises the values, clusters the patterns when there are few enough, and writes result files.
 * The constructor builds the shared state: one DescriptorValues per descriptor class across all
 * sets, plus per-set and per-descriptor timing arrays, each sized to the pattern count. run()
 * drives the phases in order (descriptor passes, normalisation, clustering, output) and notifies
 * the listener around each one. The buffer is walked once per set and restarted between passes,
 * and dotPatternIndex is the shared write position that runDescriptors uses and the progress
 * thread prints.
 */
package phd.dupenois.ci;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.imageio.ImageIO;

import phd.dupenois.ci.analysis.AgglomerativeClusteringWithImages;
import phd.dupenois.ci.analysis.Dendrogram;
import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.dotpatterns.DotPatternDynamicLoadBuffer;
import phd.dupenois.ci.dotpatterns.DotPatternNotFinalised;
import phd.dupenois.ci.outputfiles.CorrelationMapFile;
import phd.dupenois.ci.outputfiles.DendrogramFile;
import phd.dupenois.ci.outputfiles.DescriptorTimingsFile;

public class DotPatternAnalysis 
{
    private DotPatternAnalysisListener listener;
    private DotPatternDynamicLoadBuffer patterns;
    private File outputFolder;
    
    /**
     * Position of the current pattern within the current set's pass. It is reset to 0 for each set
     * and indexes every per-pattern array.
     */
    private int dotPatternIndex;
    /**
     * Read once from the buffer and used to size every per-pattern array, so each pass must yield
     * no more patterns than this.
     */
    private int patternCount;
    /**
     * Allocated only when storePatternsInArray() holds, and null otherwise; clustering reads it.
     */
    private DotPattern[] patternArray;
    /**
     * Keyed by class, so a descriptor class appearing in several sets has one entry, and each
     * later set's pass overwrites its values.
     */
    private HashMap<Class<? extends Descriptor>, DescriptorValues> descriptorValues;
    private HashMap<String, Descriptor[]> descriptorSets;
    /**
     * Keeps the first instance seen for each descriptor class.
     */
    private HashMap<Class<? extends Descriptor>, Descriptor> uniqueDescriptors;
    /**
     * Per set, the nanoseconds taken for the whole set on each pattern.
     */
    private HashMap<String, double[]> descriptorSetTimings;
    /**
     * Per set, then per descriptor class, the nanoseconds taken on each pattern.
     */
    private HashMap<String, HashMap<Class<? extends Descriptor>, double[]>> descriptorsFromSetTimings;
    
    /**
     * Selects sigmoidal normalisation instead of the min/max-based one.
     */
    private boolean sigmoidalNormalisation;
    
    /**
     * Raw and normalised values of one descriptor class, one slot per pattern.
     */
    public static class DescriptorValues
    {
        public double[] perPattern;
        public double[] perPatternNormalised;
        /**
         * Only finite values update these. Both are reset at pattern 0 of each set pass.
         */
        public double min,max;
        
        private Descriptor descriptor;
        
        public DescriptorValues(Descriptor d)
        {
            this.descriptor = d;
        }
        
        /**
         * Builds a new array from the min and max left by the last pass, so it must run after
         * every descriptor pass has finished.
         */
        void fillNormalisation()
        {
            perPatternNormalised = new double[perPattern.length];
            for(int p=0;p<perPattern.length;p++)
            {
                perPatternNormalised[p] = this.descriptor.normalise(perPattern[p], min, max);
            }
        }
        
        /**
         * Does not use min or max; each value is normalised on its own.
         */
        void fillNormalisationSigmoidal()
        {
            perPatternNormalised = new double[perPattern.length];
            for(int p=0;p<perPattern.length;p++)
            {
                perPatternNormalised[p] = this.descriptor.normaliseSigmoidal(perPattern[p]);
            }
        }
        
        /**
         * Non-finite values are not filtered here, unlike for min/max, so one NaN makes the mean
         * NaN; an empty array gives 0/0, which is NaN.
         */
        double getAverage()
        {
            double sum = 0;
            for(double val : perPattern)
                sum += val;
            return sum/perPattern.length;
        }
        
        double getAverageNormalised()
        {
            double sum = 0;
            for(double val : perPatternNormalised)
                sum += val;
            return sum/perPatternNormalised.length;
        }
    }
    
    /**
     * Size statistics of the patterns; -1 means not computed.
     */
    public static class DynamicDPDetails
    {
        public double avgPatternSize;
        public int maxPatternSize;
        public int minPatternSize;
        
        public DynamicDPDetails()
        {
            avgPatternSize = -1;
            maxPatternSize = -1;
            minPatternSize = -1;
        }
    }

    /**
     * Every descriptor class gets one DescriptorValues, shared by all sets that contain it. A
     * class listed twice in one set gets a single timing array, because the second put replaces
     * the first.
     */
    public DotPatternAnalysis(DotPatternAnalysisListener listener, 
                              DotPatternDynamicLoadBuffer patterns,
                              File outputFolder, 
                              boolean sigmoidalNormalisation,
                              HashMap<String, Descriptor[]> sets) 
    {
        //Setup
        this.listener = listener;
        this.patterns = patterns;
        this.patternCount = patterns.patternCount();
        this.outputFolder = outputFolder;
        this.descriptorSets = sets;
        
        this.uniqueDescriptors = new HashMap<Class<? extends Descriptor>, Descriptor>();
        this.descriptorValues = new HashMap<Class<? extends Descriptor>, DescriptorValues>();
        
        this.descriptorSetTimings = new HashMap<String, double[]>();
        this.descriptorsFromSetTimings = new HashMap<String, HashMap<Class<? extends Descriptor>, double[]>>();
        
        for(String setName : this.descriptorSets.keySet())
        {
            Descriptor[] set = this.descriptorSets.get(setName);
            
            HashMap<Class<? extends Descriptor>, double[]> individualTimings = new HashMap<Class<? extends Descriptor>, double[]>();
            descriptorsFromSetTimings.put(setName, individualTimings);
            
            for(Descriptor d : set)
            {
                if(!this.uniqueDescriptors.containsKey(d.getClass()))
                {
                    this.uniqueDescriptors.put(d.getClass(), d);
                    
                    DescriptorValues dv = new DescriptorValues(d);
                    dv.perPattern = new double[this.patternCount];
                    dv.perPatternNormalised = new double[this.patternCount];
                    
                    this.descriptorValues.put(d.getClass(), dv);
                }
                
                individualTimings.put(d.getClass(), new double[this.patternCount]);
            }
            
            this.descriptorSetTimings.put(setName, new double[this.patternCount]);
        }
        
        // Patterns are kept in memory for clustering only when there are at most 50 of them.
        if(storePatternsInArray()) this.patternArray = new DotPattern[this.patternCount];
        
        this.sigmoidalNormalisation = sigmoidalNormalisation;
    }
    
    /**
     * The 50-pattern limit gates storing, clustering and clustering output: 50 patterns gives
     * true, 51 gives false.
     */
    public final boolean storePatternsInArray()
    {
        return this.patternCount <= 50;
    }

    /**
     * Volatile so that progress threads see run() clearing it.
     */
    private volatile boolean runningDescriptors;

    /**
     * Starts a thread that prints index/count once a second, overwriting the line with a carriage
     * return. Each call starts another thread, and all of them loop until run() clears
     * runningDescriptors.
     */
    public void startOutCount() 
    {
        Thread t = new Thread(new Runnable() 
        {
            public void run() 
            {
                // Zero-pad width: for 250 patterns the width is 3, so index 7 prints as "007/250".
                int requiredWidth = Integer.toString(DotPatternAnalysis.this.patternCount).length();
                
                while (DotPatternAnalysis.this.runningDescriptors) 
                {
                    String current = String.format("%0"+requiredWidth+"d", DotPatternAnalysis.this.dotPatternIndex);
                    System.out.print(current+"/"+DotPatternAnalysis.this.patternCount+"\r");
                    
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {}
                }
            }
        });
        
        t.start();
    }

    /**
     * Evaluates each descriptor of the set on one pattern. It stores the value at dotPatternIndex
     * and records both each descriptor's time and the whole set's time.
     */
    private void runDescriptors(String setName, DotPattern pattern) 
    {
        Descriptor[] set = this.descriptorSets.get(setName);
        long startTime = System.nanoTime();
        for(int d = 0; d < set.length; d++)
        {
            long startTimeDescriptor = System.nanoTime();
            double value = set[d].asDouble(pattern);
            double timeTakenDescriptor = System.nanoTime() - startTimeDescriptor;
            
            this.descriptorsFromSetTimings.get(setName).get(set[d].getClass())[this.dotPatternIndex] = timeTakenDescriptor;

            DescriptorValues dvalues = this.descriptorValues.get(set[d].getClass());

            dvalues.perPattern[this.dotPatternIndex] = value;
            // Resetting at pattern 0 makes min and max cover only the current set's pass.
            if (this.dotPatternIndex == 0)
            {
                dvalues.min = Double.POSITIVE_INFINITY;
                dvalues.max = Double.NEGATIVE_INFINITY;
            }

            // Only finite values count. If all values are NaN or infinite, min stays +infinity and
            // max stays -infinity.
            if (Double.isInfinite(value)==false && Double.isNaN(value)==false) 
            {
                if (dvalues.min > value) 
                    dvalues.min = value;
                if (dvalues.max < value) 
                    dvalues.max = value;
            }
        }
        // The set time also covers the map lookups and min/max updates, not only the descriptor
        // calls.
        double timeTaken = System.nanoTime() - startTime;
        this.descriptorSetTimings.get(setName)[this.dotPatternIndex] = timeTaken;
    }
    
    /**
     * Returns the size statistics gathered during the first pass.
     */
    public DynamicDPDetails run()
    {
        DynamicDPDetails patternDetails = new DynamicDPDetails();
        patternDetails.avgPatternSize = 0;
        patternDetails.maxPatternSize = 0;
        // -1 marks min as unset, so the first pattern always replaces it.
        patternDetails.minPatternSize = -1;
        
        this.listener.startingDescriptorRun();
        this.dotPatternIndex = 0;
        
        this.runningDescriptors = true;
                
        Iterator<String> iter = this.descriptorSets.keySet().iterator();
        boolean firstRun = true;
        while(iter.hasNext()) //Each set
        {
            String setName = iter.next();
            
            System.out.println("-Set: "+setName);
            this.startOutCount();
            // Each set writes its values from slot 0 again.
            this.dotPatternIndex = 0;
            while (this.patterns.hasNext()) 
            {
                DotPattern pattern = this.patterns.next();

                // Statistics and storage happen only in the first pass, so each pattern is counted
                // once.
                if (firstRun) 
                {
                    int size = pattern.size();
                    patternDetails.avgPatternSize += size;
                    if(patternDetails.maxPatternSize < size)
                        patternDetails.maxPatternSize = size;
                    if(patternDetails.minPatternSize == -1 ||patternDetails.minPatternSize > size)
                        patternDetails.minPatternSize = size;

                    if (this.storePatternsInArray()) this.patternArray[this.dotPatternIndex] = pattern;
                }

                this.runDescriptors(setName, pattern);

                this.dotPatternIndex++;
            }
            firstRun = false;
            // Restarted so the next set's pass can iterate the patterns again.
            this.patterns.restart();
        }
        this.runningDescriptors = false;
        // Divides by patternCount rather than by the number of patterns seen; sizes 10, 20 and 30
        // with a count of 3 give 20. A count of 0 gives NaN.
        patternDetails.avgPatternSize /= this.patternCount;

        this.listener.finishedDescriptorRun();

        //Normalisation
        this.listener.startingNormalisation();
        // Normalisation waits until all passes are done because min and max must be final.
        for (DescriptorValues v : this.descriptorValues.values()) 
        {
            if(this.sigmoidalNormalisation)
            {
                v.fillNormalisationSigmoidal();
            }
            else
            {
                v.fillNormalisation();
            }
        }
        this.listener.finishedNormalisation();

        //Analysis
        this.listener.startingAnalysis();
        HashMap<String, AgglomerativeClusteringWithImages> setToAggCluster = new HashMap<String, AgglomerativeClusteringWithImages>();
        HashMap<String, ArrayList<AgglomerativeClusteringWithImages.Sequence>> setToSequences = new HashMap<String, ArrayList<AgglomerativeClusteringWithImages.Sequence>>();
        HashMap<String, HashMap<Class<? extends Descriptor>, DescriptorValues>> setToDescVals = new HashMap<String, HashMap<Class<? extends Descriptor>, DescriptorValues>>();
        // Clustering needs patternArray, so it runs only under the same limit.
        if(this.storePatternsInArray())
        {  
            for (String set : this.descriptorSets.keySet()) 
            {
                HashMap<Class<? extends Descriptor>, DescriptorValues> descVals = new HashMap<Class<? extends Descriptor>, DescriptorValues>();
                Descriptor[] descriptors = this.descriptorSets.get(set);
                for(Descriptor d : descriptors)
                {
                    descVals.put(d.getClass(), this.descriptorValues.get(d.getClass()));
                }
                setToDescVals.put(set, descVals);

                // Rows are patterns and columns are the set's descriptors in set order; 3 patterns
                // with 2 descriptors gives a 3×2 array.
                AgglomerativeClusteringWithImages agg = new AgglomerativeClusteringWithImages(this.getNormalisedValuesArrayBySet(set), 
                                                                                 this.patternArray);
                ArrayList<AgglomerativeClusteringWithImages.Sequence> seq = agg.cluster();

                setToAggCluster.put(set, agg);
                setToSequences.put(set, seq);
            }
        }
        this.listener.finishedAnalysis();

        //OUTPUTTING
        this.listener.startedRecording();
        // Any exception while writing a set's clustering output stops the JVM with status 1.
        if(this.storePatternsInArray())
        {
            try 
            {
                for (String set : this.descriptorSets.keySet()) 
                {
                    AgglomerativeClusteringWithImages agg = setToAggCluster.get(set);
                    ArrayList<AgglomerativeClusteringWithImages.Sequence> seq = setToSequences.get(set);
                    HashMap<Class<? extends Descriptor>, DescriptorValues> descVals = setToDescVals.get(set);
                    
                    this.outputAgglomerativeClustering(set, agg, seq);
                    this.outputPythonDendrogram(set, agg.getDistanceMatrix(), descVals);
                }            
            } catch(Exception ex)
            {
                ex.printStackTrace();
                System.exit(1);
            }
        }

        // Descriptor values and timings are written whatever the pattern count.
        this.ouputDescriptorValues();
        this.outputTimings();
        
        this.listener.finishedRecording();
        
        return patternDetails;
    }
    
    /**
     * Takes only normalised values, so it must be called after the normalisation step.
     */
    private double[][] getNormalisedValuesArrayBySet(String set)
    {
        Descriptor[] setsDescriptors = this.descriptorSets.get(set);
        double[][] normalised = new double[this.patternCount][setsDescriptors.length];
        for (int p = 0; p < this.patternCount; p++) 
        {
            int d = 0;
            for(Descriptor desc : setsDescriptors)
            {
                normalised[p][d] = this.descriptorValues.get(desc.getClass()).perPatternNormalised[p];
                d++;
            }
        }
        
        return normalised;
    }
    
    private double[][] getNormalisedValuesArrayAll()
    {
        double[][] normalised = new double[this.patternCount][this.uniqueDescriptors.size()];
        for (int p = 0; p < this.patternCount; p++) 
        {
            int d = 0;
            for(Class<? extends Descriptor> c : this.uniqueDescriptors.keySet())
            {
                normalised[p][d] = this.descriptorValues.get(c).perPatternNormalised[p];
                d++;
            }
        }
        
        return normalised;
    }
    
    /**
     * Writes the per-set totals, then each set's per-descriptor timings, then an ALL-DESC file.
     * That file averages each descriptor over the sets containing it: times 4 and 6 at one pattern
     * in two sets give 5. IOException is only printed.
     */
    private void outputTimings()
    {
        try 
        {
            new DescriptorTimingsFile(this.outputFolder, this.descriptorSetTimings).write();
            
            //Output Descriptor Timings From Sets
            HashMap<Class<? extends Descriptor>, double[]> allTiming = new HashMap<Class<? extends Descriptor>, double[]>();
            HashMap<Class<? extends Descriptor>, Integer> appearances = new HashMap<Class<? extends Descriptor>, Integer>();
            for(String setName : this.descriptorsFromSetTimings.keySet())
            {
                HashMap<Class<? extends Descriptor>, double[]> setsDescTiming = this.descriptorsFromSetTimings.get(setName);
                for(Class<? extends Descriptor> desc : setsDescTiming.keySet())
                {
                    if(!allTiming.containsKey(desc))
                    {
                        appearances.put(desc, 0);
                        double[] zeroes = new double[this.patternCount];
                        Arrays.fill(zeroes, 0);
                        allTiming.put(desc, zeroes);
                    }

                    // Counts how many sets contain this class, which is the divisor used below.
                    appearances.put(desc, appearances.get(desc)+1);
                    double[] currValues = allTiming.get(desc);
                    double[] newVals = setsDescTiming.get(desc);
                    for(int i=0;i<currValues.length;i++)
                        currValues[i]+=newVals[i];
                    allTiming.put(desc, currValues);
                }

                new DescriptorTimingsFile(this.outputFolder, setName, setsDescTiming).write();
            }

            for(Class<? extends Descriptor> desc : allTiming.keySet())
            {
                double[] currValues = allTiming.get(desc);
                int n_appearances = appearances.get(desc);
                // Turns the summed times into a mean per set.
                for(int i=0;i<currValues.length;i++)
                    currValues[i]/=n_appearances;
                allTiming.put(desc, currValues);
            }

            new DescriptorTimingsFile(this.outputFolder, "ALL-DESC", allTiming).write();
            
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
        
    }
    
    /**
     * Writes two dendrogram files for the set, one from the distance matrix and one from the set's
     * descriptor values; IOException ends the JVM.
     */
    private void outputPythonDendrogram(String setName, double[][] distanceMatrix, HashMap<Class<? extends Descriptor>, DescriptorValues> descValsForSet)
    {
        try 
        {
            new DendrogramFile(this.outputFolder, setName, distanceMatrix).write();
            new DendrogramFile(this.outputFolder, setName, descValsForSet).write();
            
            
        } catch (IOException iOException) 
        {
            iOException.printStackTrace();
            System.exit(1);
        }
    }
        
    /**
     * Writes the clustering's text form to agglomerativeClustering_<set>.txt, then the sequence
     * drawings, then dendrogram.png. Every failure ends the JVM with status 1.
     */
    private void outputAgglomerativeClustering(String set, AgglomerativeClusteringWithImages agg, ArrayList<AgglomerativeClusteringWithImages.Sequence> sequences)
    {
        try {
            BufferedWriter aggWriter = new BufferedWriter(new FileWriter(new File(this.outputFolder, "agglomerativeClustering_"+set+".txt")));
            aggWriter.write(agg.toString());
            aggWriter.close();
            
        } catch (IOException iOException) 
        {
            iOException.printStackTrace();
            System.exit(1);
        }

        // Images, the dendrogram's among them, go into a separate folder per set.
        File clusteringImages = new File(this.outputFolder, "ClusteringImages_"+set);
        // The folder must exist before drawSequences and ImageIO write into it; the return value
        // is not checked.
        clusteringImages.mkdirs();
        try 
        {
            agg.drawSequences(clusteringImages);
        } catch (DotPatternNotFinalised ex) 
        {
            ex.printStackTrace();
            System.exit(1);
        } catch (IOException ex) 
        {
            ex.printStackTrace();
            System.exit(1);
        }

        try 
        {
            // The dendrogram is built from the sequences that cluster() returned.
            Dendrogram dendrogram = new Dendrogram(sequences.toArray(new AgglomerativeClusteringWithImages.Sequence[sequences.size()]));
            BufferedImage image = dendrogram.draw();
            ImageIO.write(image, "png", new File(clusteringImages, "dendrogram.png"));
        } catch (IOException ex) 
        {
            ex.printStackTrace();
            System.exit(1);
        }
    }
        
    /**
     * Writes the correlation map twice, once with the flag true and once false, both from every
     * descriptor's values.
     */
    private void ouputDescriptorValues()
    {
        try {
            new CorrelationMapFile(this.outputFolder, true, this.patternCount, this.descriptorValues).write();
            new CorrelationMapFile(this.outputFolder, false, this.patternCount, this.descriptorValues).write();
        } catch (IOException ex) 
        {
            ex.printStackTrace();
            System.exit(1);
        }
    }
    
    
}
