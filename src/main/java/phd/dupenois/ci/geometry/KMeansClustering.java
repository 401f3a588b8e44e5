/*
 * Groups a list of 2-D coordinates into k clusters by repeated nearest-mean assignment. A caller
 * builds a KMeansClustering with k, a stop threshold and the points, then calls run. run seeds the
 * means either by a random partition or by Forgy picks. It then alternates two steps until the
 * summed distance the means moved no longer exceeds the threshold: each point goes to its closest
 * mean, and each mean is recomputed. The nested Cluster holds each group's points and mean and is
 * what run returns, while static flags turn on console tracing and a colour plot redrawn after
 * each step.
 */
package phd.dupenois.ci.geometry;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.dotpatterns.DotPatternNotFinalised;
import phd.dupenois.ci.utilities.QuickGraph;
import phd.dupenois.ci.utilities.RandomTool;

public class KMeansClustering {

    public static boolean DEBUG_GRAPH = false;
    public static boolean DEBUG_OUT = false;
    /**
     * Input points; each init method reads them through toArrayByX into orderedByX, which is the
     * order in which points are assigned.
     */
    public CoordinateList original;
    public Coordinate[] orderedByX;
    private int k;
    private double convergenceThreshold;
    private boolean useRandomPartitionAssignment;
    /**
     * Built afresh by whichever init method run calls, so each run starts from a new seeding.
     */
    private Cluster[] clusters;
    /**
     * Created on the first debug redraw and reused by later ones.
     */
    private QuickGraph graph;


    /**
     * One group: its points, a mean set by the seeding or by recomputeMean, and a cached
     * nearest-neighbour measure.
     */
    public static class Cluster{

        /**
         * Running coordinate totals, added to by addPoint and reset to zero together with the
         * point list by clearPoints.
         */
        private double sumX = 0.0;
        private double sumY = 0.0;
        /**
         * NaN marks the value as not yet computed.
         */
        private double scaledNearestNeighbourDistanceVariance = Double.NaN;

        private CoordinateList points;
        public Coordinate mean;

        public Cluster() {
            points = new CoordinateList();
        }

        void addPoint(Coordinate c) {
            points.add(c);
            sumX += c.getX();
            sumY += c.getY();
        }

        /**
         * Called for every cluster before each assignment, so points are regrouped from scratch
         * each round.
         */
        void clearPoints(){
            points = new CoordinateList();
            sumX = 0.0;
            sumY = 0.0;
        }

        public boolean isEmpty(){
            return points.size()==0;
        }

        public int size(){
            return points.size();
        }

        void finalise(){

            points.finalise(new Coordinate[0]);
        }

        boolean isFinalised(){
            return points.isFinalised();
        }


        public double getVariance() {
            return points.getVariance();
        }

        public Coordinate[] getPointsArray(){
            return points.toArrayByX();
        }

        /*
        Mean squared nearest-neighbour distance, scaled by the cluster variance; cached after the first call.
         */
        public double getScaledNearestNeighbourDistanceVariance(){
            // The value is computed once; later calls return the stored value even if the points
            // have changed since, because clearPoints does not reset it.
            if (Double.isNaN(scaledNearestNeighbourDistanceVariance)){


                double v = 0.0;

                double totalVariance = getVariance();

                for (Coordinate c: points.toArrayByX()){
                    Coordinate neighbour = points.getNearestNeighbour(c);
                    // A point with no neighbour adds nothing to the sum but still counts in the
                    // divisor below.
                    if ( neighbour != null ) {
                        v += points.getDistanceSquared(c, neighbour) / totalVariance;
                    }
                }
                scaledNearestNeighbourDistanceVariance =  v / size();
            }
            return scaledNearestNeighbourDistanceVariance;
        }

        /**
         * Sets mean to the centroid and returns how far it moved, so a mean going from (0,0) to
         * (3,4) returns 5. An empty cluster gets a null mean, and NaN is returned whenever the old
         * or new mean is null.
         */
        double recomputeMean(){

            Coordinate newMean = null;

            if (!isEmpty()) {

                newMean = points.getCentroid();

            } else {
                out("KMeans Warning: I am an empty cluster");
            }

            double distance;

            if (mean != null && newMean != null){
                distance = newMean.getDistance(mean);
            } else {
                distance = Double.NaN;
            }

            mean = newMean;

            return distance;
        }
    }

    public KMeansClustering(int k, double convergenceThreshold, CoordinateList coords) {
        this(k,convergenceThreshold,coords,true);
    }

    public KMeansClustering(int k, double convergenceThreshold, CoordinateList coords, boolean randomPartition) {
        this.k = k;
        this.convergenceThreshold = convergenceThreshold;
        this.original = coords;
        useRandomPartitionAssignment = randomPartition;
    }

    private void updateGraph(){

        if (!DEBUG_GRAPH) return;

        if (graph == null) {
            // The title records which seeding this run used.
            graph = new QuickGraph("KMeans Debug " + (useRandomPartitionAssignment ? "[Random Partition]" : "[Forgy]"),true);
            graph.show();
        }

        graph.clear();
        // Hues are spread evenly: with 4 clusters the increment 0.25 gives hues 0, 0.25, 0.5 and
        // 0.75.
        float increment = 1.0f / clusters.length;

        float hue = 0.0f;

        for (Cluster cl: clusters){

            if (!cl.isFinalised()) {
                cl.finalise();
            }

            Color colour = Color.getHSBColor(hue,1.0f,1.0f);

            QuickGraph.PointStyle style = new QuickGraph.PointStyle();
            QuickGraph.PointStyle meanStyle = new QuickGraph.PointStyle();

            meanStyle.colour = colour.darker();
            meanStyle.radius = 8.0;

            style.colour = colour;


            for (Coordinate c: cl.points.toArrayByX()){
                graph.addPoint(c,style);
            }

            graph.addPoint(cl.mean,meanStyle);

            hue+=increment;
        }
        try {
            // Pauses five seconds per redraw so each step can be watched; an interruption only
            // ends the pause early.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
        }


    }

    public Cluster[] run() {

        out("INITIALISATION");
        if (useRandomPartitionAssignment){
            initRandomPartition();
        } else {
            initForgy();
        }

        updateGraph();

        // Starting at MAX_VALUE makes the loop body run at least once for any threshold below it.
        double totalMeanMovementDistance = Double.MAX_VALUE;
        int index = 0;
        // A NaN total, which arises once any cluster ends up empty, makes this test false and ends
        // the loop. With threshold 0 the loop continues until no mean moves at all.
        while (totalMeanMovementDistance > convergenceThreshold){

            out("["+index+"] ASSIGNMENT");
            assignment();

            out("["+index+"] MOVING MEANS");
            totalMeanMovementDistance = 0.0;
            for (Cluster cl: clusters){
                // Each cluster is finalised before its mean is recomputed, the same order used in
                // initRandomPartition.
                cl.finalise();
                totalMeanMovementDistance += cl.recomputeMean();
            }

            out("["+index+"] TOTAL DISTANCE MOVED "+totalMeanMovementDistance);
            updateGraph();

            index++;

        }

        // return the non-empty clusters.

        ArrayList<Cluster> nonEmptyClusters = new ArrayList<Cluster>();
        // Empty clusters are dropped, so the result may hold fewer than k clusters: with k of 2
        // and one group empty, a single cluster comes back.
        for (Cluster cl: clusters){
            if (cl.points.size() > 0) nonEmptyClusters.add(cl);
        }
        return nonEmptyClusters.toArray(new Cluster[nonEmptyClusters.size()]);

    }

    private void emptyClusters(){
        for (Cluster cl: clusters){
            cl.clearPoints();
        }
    }

    /**
     * Every point goes to the cluster whose mean is nearest by squared distance, which ranks
     * clusters the same as true distance without a square root. Needs orderedByX and every mean to
     * be set, as both init methods do.
     */
    private void assignment(){

        Cluster closest = null;
        double minDistSq = Double.MAX_VALUE;
        double distSq = 0.0;

        emptyClusters();


        for (Coordinate c: orderedByX) {

            minDistSq = Double.MAX_VALUE;
            closest = null;

            for (Cluster cl: clusters){
                 distSq = cl.mean.getDistanceSquared(c);
                // Strict less-than sends a tie to the earliest cluster in the array.
                if (distSq < minDistSq){
                    minDistSq = distSq;
                    closest = cl;
                }
            }

            out("Coordinate "+c.toString(2)+" Closest to "+closest.mean.toString(2));

            closest.addPoint(c);
        }
    }

    private void initRandomPartition() {
        clusters = new Cluster[k];

        for  (int i = 0; i < k; i++){
            clusters[i] = new Cluster();
        }

        orderedByX = original.toArrayByX();

        for (Coordinate c : orderedByX){
            // nextInt(k) yields 0 to k-1, so k must be positive. A cluster may get no points, and
            // then starts from a random point's place below.
            clusters[RandomTool.get().nextInt(k)].addPoint(c);
        }

        // Each cluster with points takes the centroid of its random group as its starting mean.
        for (Cluster cl: clusters){
            cl.finalise();
            cl.recomputeMean();
            if (cl.mean == null) cl.mean = orderedByX[RandomTool.get().nextInt(orderedByX.length)];
        }

    }

    /**
     * Forgy start: means are taken from k points chosen at random, and clusters start with no
     * points until the first assignment. k must not exceed the number of points.
     */
    private void initForgy(){
        clusters = new Cluster[k];

        for  (int i = 0; i < k; i++){
            clusters[i] = new Cluster();
        }

        orderedByX = original.toArrayByX();

        out("Randomy assigning means for "+k+" clusters on a set of "+orderedByX.length+" points");

        // Assign the means from the first k of all the points, in shuffled order.
        ArrayList<Integer> clusterIndeces = new ArrayList<Integer>();
        // Indices 0 to n-1 into orderedByX, one per point.
        for (int i = 0; i < orderedByX.length; i++) clusterIndeces.add(i);

        // Shuffling picks which k points are chosen, and which cluster gets which.
        Collections.shuffle(clusterIndeces,RandomTool.get());

        for (Cluster cl: clusters){
            // Taking from the front of the shuffled list gives each cluster a different point
            // position as its mean.
            cl.mean = orderedByX[clusterIndeces.remove(0)];
        }

    }

    /**
     * @param args the command line arguments
     * @throws java.io.IOException
     * @throws phd.dupenois.ci.dotpatterns.DotPatternNotFinalised
     */
    public static void main(String[] args) throws IOException, DotPatternNotFinalised {
        out("Trial KMeans");
        // Loads one dot-pattern file, clusters it into two groups with each seeding at threshold
        // 0, and plots both results in separate windows; the pattern is passed where a
        // CoordinateList is expected.
        DotPattern pattern = new DotPattern();
        pattern.load("/olib1/ecs_ug/cspg/researcher/DotPatternStreams/ReallyLongRandom2/random[00010].csv");
        pattern.finalise();

        KMeansClustering kmeansRP = new KMeansClustering(2, 0, pattern);
        KMeansClustering kmeansForgy = new KMeansClustering(2, 0, pattern,false);

        KMeansClustering.Cluster[] clustersRP = kmeansRP.run();
        KMeansClustering.Cluster[] clustersForgy = kmeansForgy.run();

        QuickGraph quickGraphRP = new QuickGraph("KMeans Random Partition", true);
        QuickGraph quickGraphForgy = new QuickGraph("KMeans Forgy", true);


        // Same colouring scheme as updateGraph, with one hue per returned cluster.
        float increment = 1.0f / clustersRP.length;
        float hue = 0.0f;
        for (KMeansClustering.Cluster cl: clustersRP){
            Color colour = Color.getHSBColor(hue,1.0f,1.0f);

            QuickGraph.PointStyle style = new QuickGraph.PointStyle();
            QuickGraph.PointStyle meanStyle = new QuickGraph.PointStyle();

            meanStyle.colour = colour.darker();
            meanStyle.radius = 8.0;

            style.colour = colour;


            for (Coordinate c: cl.points.toArrayByX()){
                quickGraphRP.addPoint(c,style);
            }

            quickGraphRP.addPoint(cl.mean,meanStyle);

            hue+=increment;
        }

        quickGraphRP.show();



        // The hue step is recomputed because the Forgy run may return a different number of
        // non-empty clusters.
        increment = 1.0f / clustersForgy.length;
        hue = 0.0f;
        for (KMeansClustering.Cluster cl: clustersForgy){
            Color colour = Color.getHSBColor(hue,1.0f,1.0f);

            QuickGraph.PointStyle style = new QuickGraph.PointStyle();
            QuickGraph.PointStyle meanStyle = new QuickGraph.PointStyle();

            meanStyle.colour = colour.darker();
            meanStyle.radius = 8.0;

            style.colour = colour;


            for (Coordinate c: cl.points.toArrayByX()){
                quickGraphForgy.addPoint(c,style);
            }

            quickGraphForgy.addPoint(cl.mean,meanStyle);

            hue+=increment;
        }
        quickGraphForgy.show();



    }

    /**
     * Prints only when DEBUG_OUT is set; callers still build the message string either way.
     */
    public static void out(String out){
        if (DEBUG_OUT) System.out.println(out);
    }

}
