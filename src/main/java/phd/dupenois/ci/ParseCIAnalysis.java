/*
 * Reads a CSV of change-identifier analysis results, skipping its header, into one Row per line
 * keyed by algorithm, pattern and set. Results gathers the distinct keys as rows arrive. finalise
 * then sorts the keys and builds two three-dimensional lookup tables, set-pattern-algorithm and
 * pattern-set-algorithm, indexed by binary searches of the sorted names. parse then averages times
 * and errors into a time-versus-error table over sets and a time-versus-pattern table, and writes
 * each in total and per-step form to the CSV's folder.
 */
package phd.dupenois.ci;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import phd.dupenois.ci.outputfiles.CIAnalysisOut;
import phd.dupenois.ci.outputfiles.TimeVsErrorFileMk2;
import phd.dupenois.ci.outputfiles.TimeVsPatternFile;

public class ParseCIAnalysis {

    File cianalysisfile;
    private Results results;
    /**
     * Slots of the six-value arrays returned by the average methods.
     */
    private static final int AVG_ErrorPerStep = 0;
    private static final int AVG_ErrorTotal = 1;
    private static final int AVG_TimeTaken = 2;
    private static final int AVG_TimeTakenPerStep = 3;
    private static final int AVG_TimeTakenWithout = 4;
    private static final int AVG_TimeTakenWithoutPerStep = 5;

    /**
     * One CSV line: three key names and six measured values.
     */
    public static class Row {
        String algorithm;
        String pattern;
        String set;

        double errorPerStep;
        double errorTotal;
        double timeTaken;
        double timeTakenWithout;
        double timeTakenPerStep;
        double timeTakenWithoutPerStep;
    }

    /**
     * The lookup methods work only after finalise, because the index methods binary-search the
     * sorted name arrays it creates.
     */
    public static class Results {
         Row[] rows;

         String[] sets;
         String[] patterns;
         String[] algorithms;

         public Row[][][] spa_matrix;
         public Row[][][] psa_matrix;

        private ArrayList<Row> rowsList;
        private ArrayList<String> setsList;
        private ArrayList<String> patternsList;
        private ArrayList<String> algorithmsList;

        /**
         * The lists are created on first use. Each name is kept once, in arrival order, while
         * every row is kept even if its keys repeat.
         */
        void add(Row row){
            if(rowsList==null){
                rowsList = new ArrayList<Row>();
            }
            if(setsList==null){
                setsList = new ArrayList<String>();
            }
            if(patternsList==null){
                patternsList = new ArrayList<String>();
            }
            if(algorithmsList==null){
                algorithmsList = new ArrayList<String>();
            }

            rowsList.add(row);

            if(!setsList.contains(row.set)){
                setsList.add(row.set);
            }
            if(!patternsList.contains(row.pattern)){
                patternsList.add(row.pattern);
            }
            if(!algorithmsList.contains(row.algorithm)){
                algorithmsList.add(row.algorithm);
            }
        }

        /**
         * Sorting must come before the matrices are filled, since setIndex and its siblings rely
         * on binarySearch over sorted arrays. When two rows share set, pattern and algorithm, the
         * later one takes the cell but both stay in rows; combinations never seen leave null
         * cells.
         */
        void finalise(){
            rows = rowsList.toArray(new Row[rowsList.size()]);

            sets = setsList.toArray(new String[setsList.size()]);
            patterns = patternsList.toArray(new String[patternsList.size()]);
            algorithms = algorithmsList.toArray(new String[algorithmsList.size()]);

            Arrays.sort(sets);
            Arrays.sort(patterns);
            Arrays.sort(algorithms);

            spa_matrix = new Row[sets.length][patterns.length][algorithms.length];
            psa_matrix = new Row[patterns.length][sets.length][algorithms.length];

            for(Row row:rows){
                spa_matrix[setIndex(row.set)][patternIndex(row.pattern)][algorithmIndex(row.algorithm)] = row;
                psa_matrix[patternIndex(row.pattern)][setIndex(row.set)][algorithmIndex(row.algorithm)] = row;
            }
        }

        public String set(int index){
            return sets[index];
        }

        public String pattern(int index){
            return patterns[index];
        }

        public String algorithm(int index){
            return algorithms[index];
        }

        /**
         * Returns a negative number for a name that is not present, as binarySearch does.
         */
        public int setIndex(String set){
            return Arrays.binarySearch(sets, set);
        }

        public int patternIndex(String pattern){
            return Arrays.binarySearch(patterns, pattern);
        }

        public int algorithmIndex(String algorithm){
            return Arrays.binarySearch(algorithms, algorithm);
        }

        public Row[][] getBySet(String set){
            return spa_matrix[setIndex(set)];
        }

        public Row[] getBySetPattern(String set, String pattern){
            return spa_matrix[setIndex(set)][patternIndex(pattern)];
        }


        public Row[][] getByPattern(String pattern){
            return psa_matrix[patternIndex(pattern)];
        }

        public Row[] getByPatternSet(String pattern, String set){
            return psa_matrix[patternIndex(pattern)][setIndex(set)];
        }


        public Row get(String set, String pattern, String algorithm){
            return spa_matrix[setIndex(set)][patternIndex(pattern)][algorithmIndex(algorithm)];
        }
    }

    public ParseCIAnalysis(File cianalysisfile) {
        this.cianalysisfile = cianalysisfile;
    }

    /**
     * The first line is taken as a header and skipped. Column positions come from
     * CIAnalysisOut.CSVColumn, and a field that is not a number makes parseDouble throw
     * NumberFormatException.
     */
    public void parse() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(cianalysisfile));

        String line;
        String[] lineParts;

        boolean first = true;

        results = new Results();

        while((line=reader.readLine())!=null){
            if(first){
                first = false;
                continue;
            }

            lineParts = line.split(",");

            Row row = new Row();

            row.algorithm = lineParts[CIAnalysisOut.CSVColumn.Algorithm.index];
            row.pattern   = lineParts[CIAnalysisOut.CSVColumn.Pattern.index];
            row.set       = lineParts[CIAnalysisOut.CSVColumn.Set.index];

            row.errorPerStep        = Double.parseDouble(lineParts[CIAnalysisOut.CSVColumn.ErrorPerStep.index]);
            row.errorTotal          = Double.parseDouble(lineParts[CIAnalysisOut.CSVColumn.ErrorTotal.index]);
            row.timeTaken           = Double.parseDouble(lineParts[CIAnalysisOut.CSVColumn.TimeTaken.index]);
            row.timeTakenPerStep    = Double.parseDouble(lineParts[CIAnalysisOut.CSVColumn.TimeTakenPerStep.index]);
            row.timeTakenWithout    = Double.parseDouble(lineParts[CIAnalysisOut.CSVColumn.TimeTakenWithout.index]);
            row.timeTakenWithoutPerStep = Double.parseDouble(lineParts[CIAnalysisOut.CSVColumn.TimeTakenWithoutPerStep.index]);

            results.add(row);
        }

        // finalise must run before the two writers, which read the sorted name arrays and the
        // matrices.
        results.finalise();

        timeVsError();
        timeVsPattern();
    }

    /**
     * Builds a table with one row per set plus row 0 for the time without identifiers, and one
     * column per pattern; each cell is the mean over algorithms for that set and pattern.
     */
    public void timeVsPattern() throws IOException {

        double[][] timeVsPattern_total = new double[results.sets.length+1][results.patterns.length];
        double[][] timeVsPattern_perstep = new double[results.sets.length+1][results.patterns.length];

        double[] averages;

        for(int s=0; s<results.sets.length; s++){
            for(int p=0; p<results.patterns.length; p++){
                averages = average(results.getBySetPattern(results.sets[s], results.patterns[p]));
                timeVsPattern_total[s+1][p] = averages[AVG_TimeTaken];
                // Row 0 is rewritten for every set, so it ends with the value from the last set in
                // sorted order.
                timeVsPattern_total[0][p] = averages[AVG_TimeTakenWithout];

                timeVsPattern_perstep[s+1][p] = averages[AVG_TimeTakenPerStep];
                timeVsPattern_perstep[0][p] = averages[AVG_TimeTakenWithoutPerStep];
            }
        }

        new TimeVsPatternFile(cianalysisfile.getParentFile(), timeVsPattern_total, results.sets, results.patterns, false).write();
        new TimeVsPatternFile(cianalysisfile.getParentFile(), timeVsPattern_perstep, results.sets, results.patterns, true).write();
    }

    /**
     * Each set gets one point, its time and error averaged over all patterns and algorithms; the
     * time without identifiers is averaged again over sets to give one reference value.
     */
    public void timeVsError() throws IOException {

        double[][] timeVsError_total = new double[results.sets.length][2];
        double[][] timeVsError_perstep = new double[results.sets.length][2];

        double[] averages;
        double avgTimeTakenWithout = 0;
        double avgTimeTakenWithoutPerStep = 0;

        for(int s=0; s<results.sets.length; s++){
            averages = average(results.getBySet(results.sets[s]));
            timeVsError_total[s][0] = averages[AVG_TimeTaken]; // add time
            timeVsError_total[s][1] = averages[AVG_ErrorTotal]; // add error
            timeVsError_perstep[s][0] = averages[AVG_TimeTakenPerStep]; // add time
            timeVsError_perstep[s][1] = averages[AVG_ErrorPerStep]; // add error

            avgTimeTakenWithout += averages[AVG_TimeTakenWithout];
            avgTimeTakenWithoutPerStep += averages[AVG_TimeTakenWithoutPerStep];
        }

        avgTimeTakenWithout /= results.sets.length;
        avgTimeTakenWithoutPerStep /= results.sets.length;

        new TimeVsErrorFileMk2(cianalysisfile.getParentFile(), timeVsError_total, results.sets, avgTimeTakenWithout, false, true).write();
        new TimeVsErrorFileMk2(cianalysisfile.getParentFile(), timeVsError_perstep, results.sets, avgTimeTakenWithoutPerStep,true, true).write();
    }

    /**
     * Averages the inner averages, so each inner array counts equally whatever its length; inner
     * means of 2 and 4 give 3. Each inner array here holds one cell per algorithm.
     */
    private double[] average(Row[][] rows){
        double[] outerAverages = new double[6];
        double[] innerAverages;

        int avgindex;

        Arrays.fill(outerAverages, 0);

        for(int i=0; i<rows.length; i++){
            innerAverages = average(rows[i]);
            for(avgindex=0; avgindex<innerAverages.length; avgindex++){
                outerAverages[avgindex] += innerAverages[avgindex];
            }
        }

        for(avgindex=0; avgindex<outerAverages.length; avgindex++){
            outerAverages[avgindex] /= rows.length;
        }

        return outerAverages;
    }

    /**
     * Plain means of each measure over the rows; an empty array gives NaN, from dividing zero by
     * zero.
     */
    private double[] average(Row[] rows){
        double[] averages = new double[6];

        Arrays.fill(averages, 0);

        for(int j=0; j<rows.length; j++){
            averages[AVG_ErrorPerStep]      += rows[j].errorPerStep;
            averages[AVG_ErrorTotal]        += rows[j].errorTotal;
            averages[AVG_TimeTaken]         += rows[j].timeTaken;
            averages[AVG_TimeTakenPerStep]  += rows[j].timeTakenPerStep;
            averages[AVG_TimeTakenWithout]  += rows[j].timeTakenWithout;
            averages[AVG_TimeTakenWithoutPerStep] += rows[j].timeTakenWithoutPerStep;
        }

        int avgindex;
        for(avgindex=0; avgindex<averages.length; avgindex++){
            averages[avgindex] /= rows.length;
        }
        return averages;
    }


}
