/*
 * Estimates a footprint as a chi hull. The mean nearest-neighbour distance of the pattern becomes
 * a length parameter kept in a field. A divide-and-conquer Delaunay triangulation is then built
 * over the coordinates sorted by x, and ChiHullEngine erodes those boundary edges that are at
 * least that long and whose removal keeps the boundary regular. The remaining boundary vertices,
 * in order, are joined into a closed ring of lines, and a missing triangulation or a map error
 * yields an empty footprint.
 */
package phd.dupenois.ci.footprints.algorithms.chihull;

import java.util.ArrayList;
import java.util.TreeSet;

import phd.dupenois.ci.dotpatterns.Dot;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgorithm;
import phd.dupenois.ci.geometry.CombinatorialMap;
import phd.dupenois.ci.geometry.CombinatorialMapException;
import phd.dupenois.ci.geometry.Coordinate;
import phd.dupenois.ci.geometry.CoordinateList;
import phd.dupenois.ci.geometry.Line;
import phd.dupenois.ci.utilities.QuickGraph;

public class ChiHull extends FootprintAlgorithm {

    /**
     * generateFootprint sets this before constructChiHull reads it, so calling constructChiHull
     * directly uses whatever value the last run left.
     */
    private double lengthParameter;

    @Override
    public void initialise() {
    }

    @Override
    public Footprint generateFootprint(DotPattern pattern) throws Exception {
        Footprint footprint = new Footprint();
        // The pattern is finalised only if the caller has not already done so, since the lookups
        // below are made on a finalised pattern.
        if (!pattern.isFinalised()) {
            pattern.finalise();
        }
        double average_nearest_neighbour_dist = 0;
        for (Dot d : pattern.getByMinXMaxY()) {
            average_nearest_neighbour_dist += pattern.getNearestNeighbour(d).getDistance(d);

        }
        average_nearest_neighbour_dist = average_nearest_neighbour_dist / pattern.getByMinXMaxY().size();
        lengthParameter = average_nearest_neighbour_dist;
        
        CoordinateList coordinateList = null;
            coordinateList = pattern;
        
        DelaunayTriangulation triangulation = constructDelaunayTriangulation(coordinateList.getByX());

        if (triangulation == null) {
            return footprint;
        }

        CombinatorialMap combinatorialMap = constructChiHull(triangulation);
        if (combinatorialMap == null) {
            return footprint;
        }

        Coordinate[] coords = combinatorialMap.getOrderedBoundaryVertices();
        Coordinate start = null, first = null, finish = null;
        // Example: ordered vertices A, B, C give lines A-B and B-C here, and the closing line C-A
        // is added after the loop.
        for (Coordinate c : coords) {
            if (start == null) {
                start = c;
                first = c;
            } else {
                finish = c;
                //Add line
                footprint.addLine(start, finish);
                start = finish;
            }
        }
        //Add final line between the first and last
        footprint.addLine(finish, first);

        return footprint;
    }

    public CombinatorialMap constructChiHull(DelaunayTriangulation triangulation) {
        // The engine keeps removing boundary edges whose length is at least lengthParameter and
        // whose revealed vertex is off the boundary. A CombinatorialMapException leads to null,
        // which generateFootprint turns into an empty footprint.
        ChiHullEngine engine = new ChiHullEngine(lengthParameter, triangulation.getEdgesLeftToRight());
        try {
            return engine.generateChiHull();
        } catch (CombinatorialMapException ex) {

            return null;
        }
    }

    public DelaunayTriangulation constructDelaunayTriangulation(TreeSet<Coordinate> list) {
        ArrayList<Coordinate> arrayList = new ArrayList<Coordinate>();
        arrayList.addAll(list);
        // These are static fields, so the settings apply to every engine instance in the process
        // and not just to the one created below.
        DivideConquerDelaunayTriEngine.DRAW_ONLY_FINISHED = true;
        DivideConquerDelaunayTriEngine.PAUSE = 0;
        DivideConquerDelaunayTriEngine.coordinateOfInterest = null;

        DivideConquerDelaunayTriEngine engine = new DivideConquerDelaunayTriEngine(arrayList, true);
        return engine.triangulate();
    }

    /**
     * Draws a loaded pattern's dots in a QuickGraph window, runs the algorithm, then draws the
     * resulting footprint lines.
     */
    public static void main(String[] args) throws Exception {
        DotPattern pattern = new DotPattern();
        pattern.load("/olib1/ecs_ug/cspg/someuser/DotPatternStreams/ThesisPatterns/Running/Running[00].csv");

        pattern.finalise();

        ChiHull alg = new ChiHull();



        QuickGraph g = new QuickGraph("Chi Hull", true);

        g.show();

        for (Dot d : pattern.getDots()) {
            g.addPoint(d);
        }

        System.out.println("Started alg");
        Footprint footprint = alg.generateFootprint(pattern);
        System.out.println("Finished alg");

        for (Line l : footprint.getLines()) {
            g.addLine(l);
        }



    }
}
