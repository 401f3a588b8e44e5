/*
 * Performs single-linkage agglomerative clustering over rows of feature vectors and renders the
 * resulting clusters as grids of dot-pattern images. cluster() first builds a symmetric Euclidean
 * distance matrix. It then repeatedly finds the smallest distance between any two clusters, which
 * is the nearest pair of their items. It merges every disjoint pair at that distance, widened by
 * sameDifferenceThreshold, and snapshots the clustering as a Sequence after each round. The
 * drawing methods and toString read the stored snapshots, so cluster() must run before them. Row i
 * of values and patterns[i] describe the same item, linked through Item.index.
 */
package phd.dupenois.ci.analysis;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.dotpatterns.DotPatternNotFinalised;
import phd.dupenois.ci.utilities.ImageTool;
import phd.dupenois.ci.utilities.StringUtils;

/**
 * Holds the clustering state between calls; initClusters resets it, so cluster() can be run again
 * on the same instance.
 */
public class AgglomerativeClusteringWithImages {

    /**
     * One input row: values is the row of the input matrix, and index is its position, which also
     * selects the matching DotPattern and distance-matrix row.
     */
    public static class Item {
        public double[] values;
        public int index;
    }

    /**
     * A node of the merge tree. items lists every leaf item, and parent1/parent2 point to the two
     * clusters merged into it; both are null for the starting singletons. Clusters are compared by
     * identity throughout, since equals is not overridden here.
     */
    public static class Cluster {
        public Cluster parent1;
        public Cluster parent2;
        /**
         * Number of the round in which this cluster was formed: 0 for singletons, otherwise the
         * value stamped by merge.
         */
        public int sequence;
        public Item[] items;

        /**
         * Computes the bounding box of just this cluster's patterns, so the drawings fill their
         * cells; images of different clusters therefore use different scales.
         */
        public BufferedImage clusterImage(DotPattern[] allPatterns) throws DotPatternNotFinalised {
            double[] xRange = new double[]{Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
            double[] yRange = new double[]{Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
            // Starting from +infinity and -infinity means the first item always sets both bounds.
            for (Item item : items) {
                double minX = allPatterns[item.index].getMinXValue();
                double maxX = allPatterns[item.index].getMaxXValue();

                double minY = allPatterns[item.index].getMinYValue();
                double maxY = allPatterns[item.index].getMaxYValue();

                if (minX < xRange[0]) {
                    xRange[0] = minX;
                }
                if (maxX > xRange[1]) {
                    xRange[1] = maxX;
                }

                if (minY < yRange[0]) {
                    yRange[0] = minY;
                }
                if (maxY > yRange[1]) {
                    yRange[1] = maxY;
                }
            }
            return clusterImage(allPatterns, xRange, yRange);
        }

        /**
         * Lays items out in rows of up to five cells, each 200 pixels wide and 220 tall (the 200
         * passed as pattern height plus 20). For example 7 items give a 1000 x 440 image, from
         * ceil(7/5) = 2 rows, while 3 items give 600 x 220.
         */
        public BufferedImage clusterImage(DotPattern[] allPatterns, double[] xRange, double[] yRange) throws DotPatternNotFinalised {
            int patternHeight = 200;
            int patternWidth = 200;
            int patternsPerRow = 5;
            int size = items.length;
            int rows = 1;
            int totalWidth;
            int totalHeight;
            if (size > patternsPerRow) {
                totalWidth = patternWidth * patternsPerRow;
                rows = (int) Math.ceil((double) size / patternsPerRow);
                totalHeight = (patternHeight + 20) * rows;
            } else {
                totalWidth = patternWidth * size;
                totalHeight = patternHeight + 20;
            }

            BufferedImage total = ImageTool.createImage(totalWidth, totalHeight);
            Graphics2D g = (Graphics2D) total.getGraphics();

            g.setColor(Color.GRAY);
            g.fillRect(0, 0, totalWidth, totalHeight);

            int currentRowY = 0;
            int currentPatternX = 0;
            // patternOfRow is 1-based: after the fifth image it exceeds patternsPerRow, so the
            // next image starts a new row at x = 0.
            int patternOfRow = 1;

            for (Item item : items) {
                // Every pattern is drawn into the same x/y ranges from the caller, so positions
                // are comparable across cells.
                BufferedImage patternImage = allPatterns[item.index].getImage(patternWidth, patternHeight, xRange[0], yRange[0], xRange[1], yRange[1], item.index);
                g.drawImage(patternImage, currentPatternX, currentRowY, null);

                g.setColor(Color.red);
                g.setStroke(new BasicStroke(1f));
                // The outline is inset by one pixel so its right and bottom edges stay inside the
                // 200 x 220 cell.
                g.drawRect(currentPatternX, currentRowY, patternWidth - 1, patternHeight + 20 - 1);

                // Releases the per-pattern image's resources once it has been copied into the
                // grid.
                patternImage.flush();
                patternOfRow++;

                if (patternOfRow > patternsPerRow) {
                    currentRowY += patternHeight + 20;
                    currentPatternX = 0;
                    patternOfRow = 1;
                } else {
                    currentPatternX += patternWidth;
                }
            }

            return total;
        }
    }

    /**
     * Snapshot after one round. level is the inter-cluster distance that triggered the round, 0
     * for the initial singletons. clustering holds the clusters present at that point, shared by
     * reference with other snapshots.
     */
    public static class Sequence {
        public int sequence;
        public double level;
        public Cluster[] clustering;
    }


    /**
     *
     * Pairs of clusters whose distance lies within this threshold of the lowest distance between clusters are also merged
     */
    public static double sameDifferenceThreshold = 0d;

    /**
     * One entry per round, appended in order, so the entry at position k has sequence k.
     */
    private ArrayList<Sequence> sequences;

    /**
     * Pairwise Euclidean distances between input rows, indexed by Item.index; symmetric with a
     * zero diagonal.
     */
    private double[][] masterDistanceMatrix;
    /**
     * Disjoint pairs chosen for merging in the current round, rebuilt by findClosestPairs.
     */
    private ArrayList<Cluster[]> closestPairs;
    private double closestClusterDistance;
    private ArrayList<Cluster> currentClustering;

    private double level = 0;
    private int sequence = 0;
    private double[][] values;


    private DotPattern[] patterns;


    public AgglomerativeClusteringWithImages(double[][] values, DotPattern[] patterns) {
        currentClustering = new ArrayList<Cluster>();
        this.values = values;
        this.patterns = patterns;
    }

    public double[][] getDistanceMatrix() {
        return masterDistanceMatrix;
    }

    /**
     * Returns the snapshots from the singletons (sequence 0) down to a single cluster. For finite
     * distances and a non-negative threshold, the nearest pair always qualifies, so each round
     * removes at least one cluster and n rows need at most n - 1 rounds. With no rows only an
     * empty sequence 0 is returned.
     */
    public ArrayList<Sequence> cluster() {
        initClusters();
        storeSequence();

        while (currentClustering.size() > 1) {

            findClosestPairs();

            ArrayList<Cluster> newClustering = new ArrayList<Cluster>();

            // Unmerged clusters are carried into the next clustering as the same objects, which
            // lets cleanSequences recognise them by identity in later snapshots.
            newClustering.addAll(currentClustering);
            for (Cluster[] pair : closestPairs) {
                Cluster merged = merge(pair[0], pair[1]);

                // Merged clusters go to the end and their parents are removed by identity; the
                // pairs are disjoint, so no cluster is removed twice.
                newClustering.add(merged);
                newClustering.remove(pair[0]);
                newClustering.remove(pair[1]);
            }

            // The counter moves only after merging, so merge stamps new clusters with sequence +
            // 1, the number of the snapshot they first appear in.
            sequence++;
            level = closestClusterDistance;
            currentClustering = newClustering;

            storeSequence();
        }

        return sequences;
    }

    /**
     * Prints one line such as [2]{0, 3} {1} {2}, listing item indices per cluster.
     */
    private void printCurrentClustering() {
        StringBuilder out = new StringBuilder();
        out.append("[").append(sequence).append("]");
        for (Cluster cluster : currentClustering) {
            out.append("{");
            for (int i = 0; i < cluster.items.length; i++) {
                if (i != 0) {
                    out.append(", ");
                }
                out.append(cluster.items[i].index);
            }
            out.append("} ");
        }

        System.out.println(out.toString());
    }

    private void printDistanceMatrix() {
        System.out.print("\t");
        for (int i = 0; i < masterDistanceMatrix.length; i++) {
            System.out.print(i + "\t");
        }
        System.out.println("");

        for (int i = 0; i < masterDistanceMatrix.length; i++) {
            System.out.print(i + "\t");
            for (int j = 0; j < masterDistanceMatrix[0].length; j++) {
                // Rounds to two decimals, e.g. 1.23456 * 100 = 123.456, rounded to 123 and printed
                // as 1.23.
                System.out.print(Math.round(masterDistanceMatrix[i][j] * 100) / 100d + "\t");
            }
            System.out.println("");
        }
    }

    /**
     * Resets all round state, then creates one singleton cluster per matrix row; the matrix must
     * be built first because its size sets the number of items.
     */
    private void initClusters() {
        level = 0;
        sequence = 0;
        sequences = new ArrayList<Sequence>();
        currentClustering.clear();

        constructDistanceMatrix();

        for (int i = 0; i < masterDistanceMatrix.length; i++) {
            Item item = new Item();
            item.index = i;
            item.values = values[i];

            Cluster cluster = new Cluster();
            cluster.items = new Item[]{
                    item
            };
            cluster.sequence = 0;

            currentClustering.add(cluster);
        }
    }

    /**
     * Makes two passes over a copy of the clustering. The first finds the smallest single-linkage
     * distance, and the second collects pairs within sameDifferenceThreshold of it. Each outer
     * cluster is removed after its inner scan, so every unordered pair is compared once, with the
     * outer cluster always the earlier one.
     */
    private void findClosestPairs() {
        closestPairs = new ArrayList<Cluster[]>();
        closestClusterDistance = Double.POSITIVE_INFINITY;

        ArrayList<Cluster> clusteringClone = new ArrayList<Cluster>();
        clusteringClone.addAll(currentClustering);
        Iterator<Cluster> outerIter = clusteringClone.iterator();

        while (outerIter.hasNext()) {
            Cluster cluster1 = outerIter.next();
            Iterator<Cluster> innerIter = clusteringClone.iterator();

            while (innerIter.hasNext()) {
                Cluster cluster2 = innerIter.next();
                if (cluster1.equals(cluster2)) {
                    continue;
                }

                double distance = distance(cluster1, cluster2);

                if (distance < closestClusterDistance) {
                    closestClusterDistance = distance;
                }
            }
            // Removing through outerIter is allowed because the inner iterator is already
            // exhausted and a new one is made for the next outer cluster.
            outerIter.remove();
        }

        //Find the clusters that are close together
        clusteringClone = new ArrayList<Cluster>();
        clusteringClone.addAll(currentClustering);
        outerIter = clusteringClone.iterator();
        ArrayList<Cluster> clustersAdded = new ArrayList<Cluster>();


        while (outerIter.hasNext()) {
            Cluster cluster1 = outerIter.next();
            Iterator<Cluster> innerIter = clusteringClone.iterator();

            while (innerIter.hasNext()) {
                Cluster cluster2 = innerIter.next();
                // clustersAdded keeps pairs disjoint. If clusters A, B and C are all at the
                // minimum distance from each other, only A-B merges this round and C waits for the
                // next.
                if (cluster1.equals(cluster2) || clustersAdded.contains(cluster1) || clustersAdded.contains(cluster2)) {
                    continue;
                }

                double distance = distance(cluster1, cluster2);

                // With the default threshold of 0, only pairs at exactly the minimum qualify. With
                // a threshold of 0.5 and minimum 2.0, a pair at 2.25 also merges.
                if (Math.abs(distance - closestClusterDistance) <= sameDifferenceThreshold) {
                    Cluster[] closePair = new Cluster[2];
                    closePair[0] = cluster1;
                    closePair[1] = cluster2;

                    clustersAdded.add(cluster1);
                    clustersAdded.add(cluster2);

                    closestPairs.add(closePair);
                }
            }
            outerIter.remove();
        }
    }

    /**
     * Single linkage: the smallest item-to-item distance between the clusters, read from the
     * precomputed matrix. For example, items {0,1} against {2} with d(0,2)=3 and d(1,2)=1 give 1.
     */
    private double distance(Cluster cluster1, Cluster cluster2) {
        double shortest = Double.POSITIVE_INFINITY;
        for (Item i : cluster1.items) {
            for (Item o : cluster2.items) {
                if (masterDistanceMatrix[i.index][o.index] < shortest) {
                    shortest = masterDistanceMatrix[i.index][o.index];
                }
            }
        }

        return shortest;
    }

    /**
     * Copies the list into an array, so later rounds replacing currentClustering leave this
     * snapshot as it was; the clusters inside it remain shared objects.
     */
    private void storeSequence() {
        Sequence currentSeq = new Sequence();
        currentSeq.sequence = sequence;
        currentSeq.level = level;
        currentSeq.clustering = currentClustering.toArray(new Cluster[currentClustering.size()]);

        sequences.add(currentSeq);
    }

    /**
     * Items are concatenated with cluster1's first, which sets the left-to-right order used when
     * drawing and printing.
     */
    private Cluster merge(Cluster cluster1, Cluster cluster2) {
        ArrayList<Item> items = new ArrayList<Item>();
        items.addAll(Arrays.asList(cluster1.items));
        items.addAll(Arrays.asList(cluster2.items));

        Cluster cluster = new Cluster();
        cluster.parent1 = cluster1;
        cluster.parent2 = cluster2;
        cluster.sequence = sequence + 1;
        cluster.items = items.toArray(new Item[items.size()]);

        return cluster;
    }


    /**
     * Loops over vec1's length, so vec2 must be at least as long; e.g. (0,0) and (3,4) give sqrt(9
     * + 16) = 5.
     */
    public static double euclideanDistance(double[] vec1, double[] vec2) {
        double total = 0;
        for (int i = 0; i < vec1.length; i++) {
            total += Math.pow(vec2[i] - vec1[i], 2);
        }

        return Math.sqrt(total);
    }

    /**
     * Fills the upper triangle, diagonal included, and mirrors each value. After row i is done its
     * vector leaves the list, so the next inner scan starts at that row's own vector with j reset
     * to i. Each distance is computed once and the diagonal is 0.
     */
    private void constructDistanceMatrix() {
        masterDistanceMatrix = new double[values.length][values.length];
        ArrayList<double[]> valuesList = new ArrayList<double[]>();
        valuesList.addAll(Arrays.asList(values));

        Iterator<double[]> outerIter = valuesList.iterator();
        int i = 0, j = 0;

        while (outerIter.hasNext()) {
            double[] vec1 = outerIter.next();

            Iterator<double[]> innerIter = valuesList.iterator();
            j = i;
            while (innerIter.hasNext()) {
                double[] vec2 = innerIter.next();
                double distance = euclideanDistance(vec1, vec2);
                masterDistanceMatrix[i][j] = distance;
                masterDistanceMatrix[j][i] = distance;
                j++;
            }
            outerIter.remove();
            i++;
        }
    }

    /**
     * Lists each snapshot as [sequence] Level: level +/- threshold, followed by its clusters' item
     * indices, tab-separated, with blank lines between snapshots.
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        synchronized (this) {

            for (int s = 0; s < sequences.size(); s++) {
                if (s != 0) {
                    out.append(StringUtils.nl).append(StringUtils.nl).append(StringUtils.nl);
                }
                Sequence seq = sequences.get(s);
                out.append("[").append(seq.sequence).append("]").append(" Level: ").append(seq.level).append(" +/- ").append(sameDifferenceThreshold).append(StringUtils.nl).append(StringUtils.nl);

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

    // Keeps, for each sequence, only the clusters not already present in the previous sequence
    private Sequence[] cleanSequences() {
        // Comparison is by identity against the full previous snapshot, not its cleaned form.
        // Since unmerged clusters are carried over as the same objects, only clusters formed in
        // that round remain, and sequence 0 keeps every singleton.
        Sequence[] clean = new Sequence[sequences.size()];
        Cluster[] previous = new Cluster[0];
        Iterator<Sequence> iter = sequences.iterator();

        int s = 0;
        while (iter.hasNext()) {
            Sequence seq = iter.next();
            Sequence cleanSequence = new Sequence();
            cleanSequence.level = seq.level;
            cleanSequence.sequence = seq.sequence;
            ArrayList<Cluster> newClustering = new ArrayList<Cluster>();
            for (Cluster cluster : seq.clustering) {
                boolean found = false;
                for (int p = 0; p < previous.length && !found; p++) {
                    found = previous[p].equals(cluster);
                }
                if (!found) {
                    newClustering.add(cluster);
                }
            }
            cleanSequence.clustering = newClustering.toArray(new Cluster[newClustering.size()]);

            clean[s] = cleanSequence;
            previous = seq.clustering;
            s++;
        }


        return clean;
    }


    /**
     * Takes one bounding box over every pattern, so all sequence images share one scale. It then
     * writes one PNG per snapshot with all of that snapshot's clusters, including ones unchanged
     * from earlier rounds.
     */
    public void drawSequences(File outputFolder) throws DotPatternNotFinalised, IOException {
        double[] xRange = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
        double[] yRange = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};

        for (DotPattern pattern : patterns) {
            double minX = pattern.getMinXValue();
            double maxX = pattern.getMaxXValue();

            double minY = pattern.getMinYValue();
            double maxY = pattern.getMaxYValue();

            if (minX < xRange[0]) {
                xRange[0] = minX;
            }
            if (maxX > xRange[1]) {
                xRange[1] = maxX;
            }

            if (minY < yRange[0]) {
                yRange[0] = minY;
            }
            if (maxY > yRange[1]) {
                yRange[1] = maxY;
            }
        }

        for (Sequence currSequence : sequences) {
            drawSequence(outputFolder, currSequence, xRange, yRange);
        }
    }

    /**
     * Stacks the snapshot's cluster grids top to bottom with 50-pixel gaps on a white canvas as
     * wide as the widest grid; e.g. grids 220 and 440 tall give a 710-pixel-tall image named
     * sequence[n].png.
     */
    private void drawSequence(File outputFolder, Sequence currSequence, double[] xRange, double[] yRange) throws DotPatternNotFinalised, IOException {
        int clusterSpacing = 50;

        int maxWidth = 0;
        int sequenceHeight = 0;
        BufferedImage[] clusterImages = new BufferedImage[currSequence.clustering.length];
        for (int c = 0; c < currSequence.clustering.length; c++) {
            if (c != 0) {
                sequenceHeight += clusterSpacing;
            }
            clusterImages[c] = currSequence.clustering[c].clusterImage(patterns, xRange, yRange);
            sequenceHeight += clusterImages[c].getHeight();
            if (clusterImages[c].getWidth() > maxWidth) {
                maxWidth = clusterImages[c].getWidth();
            }
        }
        BufferedImage sequenceIm = ImageTool.createImage(maxWidth, sequenceHeight);
        Graphics2D g = (Graphics2D) sequenceIm.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, maxWidth, sequenceHeight);
        int currentY = 0;
        for (BufferedImage clusterIm : clusterImages) {
            // No gap before the first grid, matching the height computed above.
            if (currentY != 0) {
                currentY += clusterSpacing;
            }
            g.drawImage(clusterIm, 0, currentY, null);
            clusterIm.flush();
            currentY += clusterIm.getHeight();
        }

        ImageIO.write(sequenceIm, "png", new File(outputFolder, "sequence[" + currSequence.sequence + "].png"));
        sequenceIm.flush();
    }

    /**
     * Uses the cleaned snapshots, so each folder holds only the clusters formed in that round
     * (every singleton for sequence 0).
     */
    public void drawSequencesSeperate(File outputFolder) throws DotPatternNotFinalised, IOException {
        Sequence[] cleanSeq = cleanSequences();
        for (Sequence currSequence : cleanSeq) {
            drawSequenceSeperate(outputFolder, currSequence);
        }
    }

    private void drawSequenceSeperate(File outputFolder, Sequence currSequence) throws DotPatternNotFinalised, IOException {
        // Folder names carry both round and level, e.g. sequence[3, 0.75]. Each cluster image uses
        // its own bounding box via the one-argument clusterImage, so scales differ between files.
        File sequenceFolder = new File(outputFolder, "sequence[" + currSequence.sequence + ", " + currSequence.level + "]");
        sequenceFolder.mkdirs();
        for (int c = 0; c < currSequence.clustering.length; c++) {
            BufferedImage clusterIm = currSequence.clustering[c].clusterImage(patterns);
            ImageIO.write(clusterIm, "png", new File(sequenceFolder, "cluster[" + c + "].png"));
            clusterIm.flush();
        }
    }
}
