/*
 * Counts clusters in a dot pattern by running k-means for decreasing cluster counts and scoring
 * each result. A score is the summed squared distances between cluster means divided by the
 * clusters' summed scaled nearest-neighbour variances, so tight, well separated clusters score
 * higher. value walks down from three quarters of the dot count and stops at the first drop in
 * score. The demo main also runs a full scan that keeps the best score at any count, and plots
 * both results.
 */
package phd.dupenois.ci.descriptors.connectedness;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.dotpatterns.Dot;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.dotpatterns.DotPatternNotFinalised;
import phd.dupenois.ci.geometry.Coordinate;
import phd.dupenois.ci.geometry.KMeansClustering;
import phd.dupenois.ci.utilities.QuickGraph;
import phd.dupenois.ci.utilities.RandomTool;

/**
 * Create a descriptor based on the number of clusters that are closest together
 * and furthest apart. Use an iterative k means to determine the number.
 */
public class KMeansIterative extends Descriptor<Double> {

    private static KMeansIterative instance;

    /**
     * Builds 40 dots in two Gaussian blobs centred at (200,200) and (600,600) with spread 100. It
     * runs both searches on the same finalised pattern and shows one graph per search.
     */
    public static void main(String[] args) throws IOException, DotPatternNotFinalised {

        out("Trial KMeans Iterative");
        DotPattern pattern = new DotPattern();
        for (int i = 0; i < 20; i++) {
            pattern.addDot(new Dot(RandomTool.get().nextGaussian() * 100 + 200, RandomTool.get().nextGaussian() * 100 + 200));
        }
        for (int i = 0; i < 20; i++) {
            pattern.addDot(new Dot(RandomTool.get().nextGaussian() * 100 + 600, RandomTool.get().nextGaussian() * 100 + 600));
        }
        pattern.finalise();
        QuickGraph quickGraph = new QuickGraph("KMeans Iterative", true);
        QuickGraph quickGraphFromAll = new QuickGraph("KMeans Iterative Best From All", true);
        KMeansIterative kMIterative = new KMeansIterative();
        KMeansClustering.Cluster[] clustering = kMIterative.getBestClustering(pattern);
        out("Done stopping when the score decreases");
        KMeansClustering.Cluster[] clusteringFromAll = kMIterative.getBestClusteringFromAll(pattern);
        // Hues step evenly, so four clusters get hues 0, 0.25, 0.5 and 0.75; each mean is drawn
        // darker and larger than its points.
        float increment = (float) 1 / (float) clustering.length;
        float hue = 0;
        for (KMeansClustering.Cluster cl : clustering) {
            Color colour = Color.getHSBColor(hue, 1, 1);
            QuickGraph.PointStyle style = new QuickGraph.PointStyle();
            QuickGraph.PointStyle meanStyle = new QuickGraph.PointStyle();
            meanStyle.colour = colour.darker();
            meanStyle.radius = 8;
            style.colour = colour;
            for (Coordinate c : cl.getPointsArray()) {
                quickGraph.addPoint(c, style);
            }
            quickGraph.addPoint(cl.mean, meanStyle);
            hue += increment;
        }
        quickGraph.show();
        increment = (float) 1 / (float) clusteringFromAll.length;
        hue = 0;
        for (KMeansClustering.Cluster cl : clusteringFromAll) {
            Color colour = Color.getHSBColor(hue, 1, 1);
            QuickGraph.PointStyle style = new QuickGraph.PointStyle();
            QuickGraph.PointStyle meanStyle = new QuickGraph.PointStyle();
            meanStyle.colour = colour.darker();
            meanStyle.radius = 8;
            style.colour = colour;
            for (Coordinate c : cl.getPointsArray()) {
                quickGraphFromAll.addPoint(c, style);
            }
            quickGraphFromAll.addPoint(cl.mean, meanStyle);
            hue += increment;
        }
        quickGraphFromAll.show();
    }

    public static void out(String out) {
        System.out.println(out);
    }

    @Override
    public Double value(DotPattern pattern) {

        // Uses the stop-at-first-drop search, so a pattern with fewer than three dots yields 0.
        return (double) getBestClustering(pattern).length;
    }

    /**
     * Iterate through a range of cluster sizes to fit until the score stops
     * improving
     */
    private KMeansClustering.Cluster[] getBestClustering(DotPattern pattern) {
        double score = 0;
        double previousScore = 0;
        boolean bestFound = false;
        KMeansClustering.Cluster[] previousClustering = new KMeansClustering.Cluster[0];
        // The start count is the floor of 75% of the dots, so 40 dots start at 30. With fewer than
        // two dots the loop never runs and the empty array comes back.
        int expectedClusters = (int) ((double) pattern.size() * 0.75);
        while (expectedClusters > 0 && !bestFound) {
            KMeansClustering kmeans = new KMeansClustering(expectedClusters, 0.10, pattern, false);
            KMeansClustering.Cluster[] currentClustering = kmeans.run();
            score = scoreClustering(currentClustering);
            // The count is decremented before the test, so the one-cluster run is scored but never
            // kept. A score below the previous one, or NaN, ends the search and leaves the
            // previous clustering as the answer.
            if ((--expectedClusters < 1) || !doesScoreBeatPrevious(score, previousScore)) {
                bestFound = true;
            } else {
                previousScore = score;
                previousClustering = currentClustering;
            }
        }
        return previousClustering;
    }

    /**
     * Iterate through the whole range of cluster sizes and keep the best scoring
     * clustering
     */
    private KMeansClustering.Cluster[] getBestClusteringFromAll(DotPattern pattern) throws DotPatternNotFinalised {
        double score = 0;
        double bestScore = 0;
        KMeansClustering.Cluster[] bestClustering = new KMeansClustering.Cluster[0];
        // Every count down to and including 1 is tried here. Because ties pass, an equal score at
        // a smaller count replaces the earlier best.
        int expectedClusters = (int) ((double) pattern.size() * 0.75);
        while (expectedClusters > 0) {
            KMeansClustering kmeans = new KMeansClustering(expectedClusters, 0.10, pattern, false);
            KMeansClustering.Cluster[] currentClustering = kmeans.run();
            score = scoreClustering(currentClustering);
            --expectedClusters;
            if (doesScoreBeatPrevious(score, bestScore)) {
                bestScore = score;
                bestClustering = currentClustering;
            }
        }
        return bestClustering;
    }

    /**
     * Work out if a score is better than the previous
     */
    private boolean doesScoreBeatPrevious(double score, double previous) {
        // Equality counts as beating, so the descending search continues through flat scores.
        return (score >= previous);
    }

    private double[][] getClusterCentroidDistanceSqMatrix(KMeansClustering.Cluster[] clustering) {
        double[][] clusterCentroidDistanceMatrix = new double[clustering.length][clustering.length];

        List<KMeansClustering.Cluster> clusterList = new ArrayList<>();
        clusterList.addAll(Arrays.asList(clustering));

        int i = 0, j = 0;
        // Each processed cluster is removed so the inner pass only covers the remaining ones
        for (Iterator<KMeansClustering.Cluster> outerIter = clusterList.iterator(); outerIter.hasNext();) {
            KMeansClustering.Cluster currentCluster = outerIter.next();
            // Earlier clusters are gone from the list, so j = i keeps columns aligned with the
            // original indices. For clusters A, B and C, the passes fill row 0 at columns 0 to 2,
            // row 1 at 1 to 2, and row 2 at 2.
            j = i;
            for (Iterator<KMeansClustering.Cluster> innerIter = clusterList.iterator(); innerIter.hasNext();) {

                KMeansClustering.Cluster comparisonCluster = innerIter.next();
                double distanceSq;

                // The first inner item is the current cluster itself, which gives the zero
                // diagonal.
                if (comparisonCluster.equals(currentCluster)) {
                    distanceSq = 0;
                } else {
                    distanceSq = comparisonCluster.mean.getDistanceSquared(currentCluster.mean);
                }
                clusterCentroidDistanceMatrix[i][j] = distanceSq;
                // Mirroring fills the lower triangle that later passes skip.
                clusterCentroidDistanceMatrix[j][i] = distanceSq;
                ++j;
            }
            outerIter.remove();
            ++i;
        }
        return clusterCentroidDistanceMatrix;
    }

    private double scoreClustering(KMeansClustering.Cluster[] clustering) {
        double score = 0;
        double neighbourVariance = 0;
        double centroidDistance = 0;

        double[][] clusterCentroidDistanceSqMatrix = getClusterCentroidDistanceSqMatrix(clustering);

        for (int i = 0; i < clustering.length; i++) {
            KMeansClustering.Cluster cluster = clustering[i];

            for (int j = 0; j < clustering.length; j++) {
                // Whole rows are summed, so each pair counts twice: means 10 apart add 100 + 100 =
                // 200.
                centroidDistance += clusterCentroidDistanceSqMatrix[i][j];
            }
            neighbourVariance += cluster.getScaledNearestNeighbourDistanceVariance();
        }
        // With summed variances of 1, that example scores 200. An empty clustering gives 0/0 =
        // NaN.
        score = centroidDistance / neighbourVariance;
        return score;
    }

    @Override
    public double asDouble(DotPattern pattern) {
        return value(pattern);
    }

    public static Double getValue(DotPattern pattern) {
        if (instance == null) {
            instance = new KMeansIterative();
        }
        return instance.value(pattern);
    }

    public static double getValueAsDouble(DotPattern pattern) {
        if (instance == null) {
            instance = new KMeansIterative();
        }
        return instance.asDouble(pattern);
    }

    @Override
    public double normalise(double value, double minValue, double maxValue) {
        // The minimum is forced to 0, so 6 clusters against a maximum of 30 normalise to 0.2.
        return super.normalise(value, 0, maxValue);
    }

}
