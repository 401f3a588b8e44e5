/*
 * Performs single-linkage agglomerative clustering. A symmetric Euclidean distance matrix is
 * built, each point starts as its own cluster, and each round merges disjoint cluster pairs at
 * that round's minimum distance until one cluster remains. storeSequence records every clustering
 * as a Sequence with its merge level. It also tracks the largest rise in level between consecutive
 * sequences and remembers the clustering just before it. cluster() must run before the getters or
 * toString give data. Jump totals and currentClustering are set only at construction, so each
 * instance supports one run.
 */
package phd.dupenois.ci.geometry;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import phd.dupenois.ci.dotpatterns.Dot;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.dotpatterns.DotPatternNotFinalised;
import phd.dupenois.ci.utilities.QuickGraph;
import phd.dupenois.ci.utilities.RandomTool;
import phd.dupenois.ci.utilities.StringUtils;

/**
 * Agglomerative Hierarchical Clustering.
 * <br/><br/>
 * Can detect if a group of items will have more than one group associated with
 * them based on distance.<br/>
 */
public class AgglomerativeClustering {

    /**
     * Tolerance within which two cluster distances are treated as equal
     */
    public static double sameDifferenceThreshold = 0.0d;

    /**
     * Stores a Cluster
     */
    public static class Cluster {

        /**
         * Both parents are null for a singleton; merge sets them to the two clusters joined to
         * form this one.
         */
        public Cluster parent1;
        public Cluster parent2;
        /**
         * Sequence in which the cluster first appears: 0 for singletons.
         */
        public int sequence;
        /**
         * After a merge, the items of parent1 come first, followed by those of parent2.
         */
        public Item[] items;
    }

    /**
     * Stores a Cluster Item
     */
    public static class Item {

        /**
         * The point's row from the input array, held by reference.
         */
        public double[] values;
        public int index;
    }

    /**
     * Stores a Cluster Sequence
     */
    public static class Sequence {

        public int sequence;
        /**
         * Minimum distance merged in the round that produced this clustering, or 0 for sequence 0.
         */
        public double level;
        public Cluster[] clustering;
    }

    /**
     * One row per point. Rows should share one length, because euclideanDistance indexes the
     * second row by the first row's length.
     */
    private double[][] values;
    /**
     * An n × n matrix with a zero diagonal, filled symmetrically; it is null until cluster() runs.
     */
    private double[][] masterDistanceMatrix;
    private ArrayList<Cluster> currentClustering;
    private ArrayList<Sequence> sequences;
    /**
     * Disjoint pairs to merge in the current round, rebuilt on each findClosestPairs call.
     */
    private ArrayList<Cluster[]> closestPairs;
    private double closestClusterDistance;
    private double level = 0.0d;
    private int sequence = 0;
    /**
     * Largest level rise seen, ignoring sequence 0; cluster() overwrites it when the fallback
     * applies.
     */
    private double greatestJumpValue = 0.0d;
    /**
     * Clustering stored just before the level rose by greatestJumpValue.
     */
    private Sequence greatestJump;
    /**
     * Starting at 0 makes the first stored sequence (level 0) add no jump, so sumJumps always
     * ends as the final level.
     */
    private double previousLevel = 0.0d;
    /**
     * Sum of all jumps, which telescopes to the final level.
     */
    private double sumJumps = 0.0d;
    /**
     * Multiple of the average jump that greatestJumpValue must reach for its split to be kept.
     */
    private double avgJumpMultClusterThresh;

    /**
     * Constructs the custer analyser for the given values.
     *
     * @param values for the unamed points.
     * @param avgJumpMultClusterThresh the multiple the average jump should be
     * smaller than the largest gap to declare a cluster.
     */
    public AgglomerativeClustering(double[][] values, double avgJumpMultClusterThresh) {
        currentClustering = new ArrayList<>();
        this.values = values;
        this.avgJumpMultClusterThresh = avgJumpMultClusterThresh;
    }

    /**
     * Constructs the custer analyser for the given values.
     *
     * @param values for the unamed points.
     */
    public AgglomerativeClustering(double[][] values) {
        // Default multiplier: the largest jump must be at least twice the average jump.
        this(values, 2.0d);
    }

    /**
     * Returns the matrix for the distances between the points
     */
    public double[][] getDistanceMatrix() {
        return this.masterDistanceMatrix;
    }

    /**
     * Returns the greatest jump sequence in the points
     */
    public Sequence getGreatestJump() {
        // Null before cluster(); afterwards the loop or the fallback has set it.
        return greatestJump;
    }
    
    /**
     * Returns the greatest Jump value in the points
     */
    public double getGreatestJumpValue() {
        return greatestJumpValue;
    }

    /**
     * Starts the analysis and returns all sequences
     *
     * @return completed sequences
     */
    public ArrayList<Sequence> cluster() {
        // initClusters builds the matrix and singletons, which storeSequence then records as
        // sequence 0 at level 0.
        initClusters();
        storeSequence();
        // With finite distances, each round merges at least the closest pair, so the cluster count
        // falls until one remains.
        while (currentClustering.size() > 1) {
            findClosestPairs();
            ArrayList<Cluster> newClustering = new ArrayList<>();
            // Merges are applied to a copy, so the pairs found against currentClustering stay
            // valid; merged clusters are appended at the end.
            newClustering.addAll(currentClustering);
            for (Cluster[] pair : closestPairs) {
                Cluster mergedCluster = merge(pair[0], pair[1]);
                newClustering.add(mergedCluster);
                // Cluster does not override equals, so removal matches by identity; pairs are
                // disjoint, so each parent is removed once.
                newClustering.remove(pair[0]);
                newClustering.remove(pair[1]);
            }
            sequence++;
            // Every pair of the round counts as merged at the minimum distance, even one accepted
            // within sameDifferenceThreshold above it.
            level = closestClusterDistance;
            currentClustering = newClustering;
            storeSequence();
        }
        // Example: levels 0, 1, 1, 5 give jumps 0, 1, 0, 4. Their sum is 5 and the average 1.25,
        // so the greatest jump 4 is not below 2 × 1.25 = 2.5 and the split before it is kept.
        double avgJump = sumJumps / sequences.size();
        // The average divides by the number of sequences, sequence 0 included. When the largest
        // jump fails this test, or all levels are 0, the final single-cluster sequence is chosen
        // and its jump becomes the last level rise.
        if (avgJump == 0 || greatestJumpValue < (avgJumpMultClusterThresh * avgJump)) {
            greatestJump = sequences.get(sequences.size() - 1);
            // One input point, or none, gives a single sequence with no earlier level to subtract.
            if (sequences.size() > 1) {
                greatestJumpValue = greatestJump.level - (sequences.get(sequences.size() - 2)).level;
            } else {
                greatestJumpValue = greatestJump.level;
            }
        }

        return sequences;
    }

    /**
     * Simple understandable example 
     */
    public static void main(String[] args) throws IOException, DotPatternNotFinalised {
        out("Trial AggCluster");
        DotPattern dp = new DotPattern();

        int i = 0;
        while (i < 50) {
            // Each coordinate is 200 plus 100 times a nextGaussian draw.
            Dot dpt = new Dot(200 + (RandomTool.get().nextGaussian() * 100), 200 + (RandomTool.get().nextGaussian() * 100));
            dp.addDot(dpt);
            i++;
        }
        dp.finalise();
        double[][] asdouble = dp.toArrayDoubleByX();
        AgglomerativeClustering ak = new AgglomerativeClustering(asdouble);

        ArrayList<Sequence> sequences = ak.cluster();

        for (Sequence s : sequences) {
            out("[" + s.sequence + "] Level " + s.level + " Clusters " + s.clustering.length);
        }

        out("Greatest Jump " + ak.getGreatestJumpValue() + " by " + ak.getGreatestJump().sequence + " Clusters " + ak.getGreatestJump().clustering.length);

        QuickGraph qg = new QuickGraph("Agg Clustering", true);

        Cluster[] clustering = ak.getGreatestJump().clustering;
        Color color;
        // Spreads the clusters evenly round the hue circle; with 4 clusters the hues are 0, 0.25,
        // 0.5 and 0.75.
        float inc = 1.0f / (clustering.length);
        float hue = 0.0f;
        for (Cluster cl : clustering) {
            color = Color.getHSBColor(hue, 1.0f, 1.0f);
            QuickGraph.PointStyle ps = new QuickGraph.PointStyle();
            QuickGraph.PointStyle meanPs = new QuickGraph.PointStyle();
            meanPs.colour = color.darker();
            meanPs.radius = 8;
            ps.colour = color;

            for (Item itm : cl.items) {
                // Only the first two values of each row are plotted, so this demo relies on 2-D
                // points.
                qg.addPoint(new Coordinate(itm.values[0], itm.values[1]), ps);
            }
            hue += inc;
        }
        qg.show();
    }

    /**
     * Simple output method
     */
    public static void out(String out) {
        System.out.println(out);
    }
    
    /**
     * Prints the current clustering
     */
    private void printCurrentClustering() {
        // Debug line of item indexes per cluster, for example "[2]{0, 1} {2} ".
        StringBuilder msg = new StringBuilder();
        msg.append("[").append(sequence).append("]");
        for (Cluster cluster : currentClustering) {
            msg.append("{");
            for (int i = 0; i < cluster.items.length; i++) {
                if (i != 0) {
                    msg.append(", ");
                }

                msg.append(cluster.items[i].index);
            }
            msg.append("} ");
        }
        System.out.println(msg.toString());
    }

    /**
     * Prints the distance matrix
     */
    private void printDistanceMatrix() {
        System.out.print("\t");
        for (int i = 0; i < masterDistanceMatrix.length; i++) {
            System.out.print(i + "\t");
        }
        System.out.println("");
        for (int i = 0; i < masterDistanceMatrix.length; i++) {
            System.out.print(i + "\t");
            for (int j = 0; j < masterDistanceMatrix[0].length; j++) {
                // Rounds to two decimals: 3.14159 × 100 = 314.159, rounded to 314, printed as
                // 3.14.
                System.out.print((Math.round(masterDistanceMatrix[i][j] * 100) / 100.0d) + "\t");
            }
            System.out.println("");
        }
    }

    /**
     * Constructs the base clusters
     */
    private void initClusters() {
        // Resets the round counters and the sequence list only; currentClustering and the jump
        // totals keep their values.
        level = 0;
        sequence = 0;
        sequences = new ArrayList<>();

        constructDistanceMatrix();

        for (int i = 0; i < masterDistanceMatrix.length; i++) {
            Item itm = new Item();
            Cluster cls = new Cluster();
            itm.index = i;
            itm.values = values[i];
            // Each point becomes a singleton whose index lets distance() read the matrix.
            cls.items = new Item[]{itm};
            cls.sequence = 0;
            currentClustering.add(cls);
        }
    }

    /**
     * Finds the closest-pair of items and that distance
     */
    private void findClosestPairs() {
        // Runs two passes. The first finds the minimum distance between any two clusters, and the
        // second collects disjoint pairs at that distance.
        closestPairs = new ArrayList<>();
        // Starting at infinity means the first compared pair always lowers it.
        closestClusterDistance = Double.POSITIVE_INFINITY;
        ArrayList<Cluster> clusteringClone;
        Iterator<Cluster> outerIter;

        {
            clusteringClone = new ArrayList<>();
            clusteringClone.addAll(currentClustering);
            outerIter = clusteringClone.iterator();
            while (outerIter.hasNext()) {
                Cluster outerCluster = outerIter.next();
                Iterator<Cluster> innerIter = clusteringClone.iterator();
                while (innerIter.hasNext()) {
                    Cluster innerCluster = innerIter.next();
                    if (outerCluster.equals(innerCluster)) {
                        continue;
                    }
                    {
                        double distance = distance(outerCluster, innerCluster);
                        if (distance < closestClusterDistance) {
                            closestClusterDistance = distance;
                        }
                    }
                }
                // Removing the outer cluster after its pass means each unordered pair is compared
                // only once.
                outerIter.remove();
            }
        }


        clusteringClone = new ArrayList<>();
        clusteringClone.addAll(currentClustering);
        outerIter = clusteringClone.iterator();
        ArrayList<Cluster> clustersAdded = new ArrayList<>();
        while (outerIter.hasNext()) {
            Cluster outerCluster = outerIter.next();
            Iterator<Cluster> innerIter = clusteringClone.iterator();
            while (innerIter.hasNext()) {
                Cluster innerCluster = innerIter.next();
                // A cluster already in a pair is skipped, so each round's pairs are disjoint. With
                // points at 0, 1 and 2 on a line, {0},{1} is taken and {1},{2} waits for a later
                // round.
                if (outerCluster.equals(innerCluster)
                        || clustersAdded.contains(outerCluster)
                        || clustersAdded.contains(innerCluster)) {
                    continue;
                }

                {
                    double distance = distance(outerCluster, innerCluster);
                    // Pairs within sameDifferenceThreshold of the minimum count as ties; at the
                    // default 0, only exact equality matches.
                    if (Math.abs(distance - closestClusterDistance) <= sameDifferenceThreshold) {
                        Cluster[] closePair = new Cluster[2];
                        closePair[0] = outerCluster;
                        closePair[1] = innerCluster;
                        // Clusters are added to prevent items clustering with multiple items
                        clustersAdded.add(outerCluster);
                        clustersAdded.add(innerCluster);
                        closestPairs.add(closePair);
                    }
                }
            }
            outerIter.remove();
        }
    }

    /**
     * Shortest distance between any item of one cluster and any item of the other
     */
    private double distance(Cluster element1, Cluster element2) {

        // Single linkage takes the smallest item-to-item distance; an empty cluster would leave
        // infinity.
        double shortDistance = Double.POSITIVE_INFINITY;

        for (Item i : element1.items) {
            for (Item o : element2.items) {
                if (masterDistanceMatrix[i.index][o.index] < shortDistance) {
                    shortDistance = masterDistanceMatrix[i.index][o.index];
                }
            }
        }
        return shortDistance;
    }

    /**
     * Store the current sequence
     */
    private void storeSequence() {
        Sequence currentSeq = new Sequence();
        currentSeq.sequence = sequence;
        currentSeq.level = level;
        // Copied to an array, so later changes to the list leave this snapshot unchanged.
        currentSeq.clustering = currentClustering.toArray(new Cluster[currentClustering.size()]);

        double jump = level - previousLevel;
        sumJumps += jump;
        // Sequence 0 is skipped, as it has no jump.
        if (sequence != 0 && (jump) > getGreatestJumpValue()) {
            greatestJumpValue = jump;
            // Picks the sequence before this jump: with levels 0, 1, 1, 5, the jump of 4 at
            // sequence 3 selects sequence 2. This works because the current sequence is added only
            // afterwards.
            greatestJump = sequences.get(sequences.size() - 1);
        }

        sequences.add(currentSeq);
        previousLevel = level;
    }

    /**
     * Merge two clusters together to form a new cluster
     */
    private Cluster merge(Cluster cluster1, Cluster cluster2) {
        ArrayList<Item> items = new ArrayList<>();
        items.addAll(Arrays.asList(cluster1.items));
        items.addAll(Arrays.asList(cluster2.items));
        Cluster newCluster = new Cluster();
        newCluster.parent1 = cluster1;
        newCluster.parent2 = cluster2;
        // cluster() increments sequence only after all merges of the round, so sequence + 1 is the
        // sequence in which these clusters first appear.
        newCluster.sequence = sequence + 1;
        newCluster.items = items.toArray(new Item[items.size()]);
        return newCluster;
    }

    /**
     * Calculates the euclidean distance between independent of dimensions
     */
    public static double euclideanDistance(double[] element1, double[] element2) {
        // Sums squared differences over element1's length; for (0, 0) and (3, 4) this gives sqrt(9
        // + 16) = 5.
        double sum = 0.0d;

        for (int i = 0; i < element1.length; i++) {
            sum += Math.pow((element2[i] - element1[i]), 2);
        }

        return Math.sqrt(sum);
    }

    /**
     * Constructs a distance matrix using an algorithm to ensure only half the
     * matrix is worked on.
     */
    private void constructDistanceMatrix() {
        // Each outer point is removed after its pass, so the inner iterator starts at that same
        // point while j runs from i to the end, filling both halves at once. For 3 points this
        // makes 6 distance calls, the diagonal included, instead of 9.
        masterDistanceMatrix = new double[values.length][values.length];

        Iterator<double[]> outerIter;
        ArrayList<double[]> valuesList = new ArrayList<>();
        valuesList.addAll(Arrays.asList(values));
        outerIter = valuesList.iterator();
        int i = 0;
        int j = 0;
        while (outerIter.hasNext()) {
            double[] element1 = outerIter.next();
            Iterator<double[]> innerIter = valuesList.iterator();
            j = i;
            while (innerIter.hasNext()) {
                double[] element2 = innerIter.next();
                double cd = euclideanDistance(element1, element2);
                masterDistanceMatrix[i][j] = cd;
                masterDistanceMatrix[j][i] = cd;
                j++;

            }
            outerIter.remove();
            i++;
        }
    }

    /**
     * Output of the completed sequences
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        synchronized (this) {
            // Needs cluster() to have run first; before that, sequences is null and this line
            // throws.
            for (int s = 0; s < sequences.size(); s++) {
                if (s != 0) {
                    out.append(StringUtils.nl)
                            .append(StringUtils.nl)
                            .append(StringUtils.nl);
                }
                Sequence seq = sequences.get(s);
                out.append("[").append(seq.sequence).append("]")
                        .append(" Level: ").append(seq.level)
                        .append(" +/- ").append(AgglomerativeClustering.sameDifferenceThreshold)
                        .append(StringUtils.nl)
                        .append(StringUtils.nl);
                for (int c = 0; c < seq.clustering.length; c++) {
                    out.append("\t");
                    out.append("{");
                    for (int i = 0; i < seq.clustering[c].items.length; i++) {
                        if (i != 0) {
                            out.append(", ");
                        }
                        out.append(seq.clustering[c].items[i].index);
                    }
                    out.append("}");
                }
            }
        }
        return out.toString();
    }
}
