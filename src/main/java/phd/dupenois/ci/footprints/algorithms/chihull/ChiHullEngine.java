package phd.dupenois.ci.footprints.algorithms.chihull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

import phd.dupenois.ci.geometry.CombinatorialMap;
import phd.dupenois.ci.geometry.CombinatorialMapException;
import phd.dupenois.ci.geometry.Coordinate;
import phd.dupenois.ci.geometry.Edge;

public class ChiHullEngine {

    /**
     * Candidate edges are kept ordered and free of duplicates by the map's edge comparator. They
     * are seeded from the boundary and grow as removals reveal new edges.
     */
    private TreeSet<Edge> boundaryEdges;
    private double lengthParameter;
    private CombinatorialMap combinatorialMap;
    public static long PAUSE = 0;
    private Edge[] edges;

    public ChiHullEngine(double lengthParameter, Edge[] edges) {
        this.lengthParameter = lengthParameter;
        this.edges = edges;

    }

    /**
     * The method responsible for constructing the chi hull surrounding the
     * coordinates in edges.
     *
     * @return CombinatorialMap of the chi hull
     */
    public CombinatorialMap generateChiHull() throws CombinatorialMapException {
        this.combinatorialMap = CombinatorialMap.createCombinatorialMap(edges);
        boundaryEdges = new TreeSet<Edge>(combinatorialMap.getEdgeComparator());
        boundaryEdges.addAll(Arrays.asList(combinatorialMap.getBoundaryEdges()));
        Edge validRemoveEdge = this.getValidRemovalEdge();
        // Removal repeats until no candidate qualifies. Each removal reveals two edges, which join
        // the candidates.
        while (validRemoveEdge != null) {
            CombinatorialMap.RevealFunctionResult revealedEdges = combinatorialMap.removeEdge(validRemoveEdge);
            //Add new edges possibly revealed
            boundaryEdges.add(revealedEdges.getEdge1());
            // An edge the comparator already holds is not added twice.
            boundaryEdges.add(revealedEdges.getEdge2());

            validRemoveEdge = this.getValidRemovalEdge();
        }


        return combinatorialMap;
    }

    /**
     * This method iterates over boundaryEdges to retrieve a next edge to be
     * removed, discarding each edge it checks. This method will not return an
     * edge that the algorithm should terminate before removing.
     *
     * @return the next edge to be removed, or null if the algorithm
     * should terminate
     */
    public Edge getValidRemovalEdge() {
        if (boundaryEdges.size() < 1) {
            return null;
        }

        Iterator<Edge> iter = boundaryEdges.iterator();
        Edge validEdge = null;
        Edge edge = null;
        while (validEdge == null) {
            if (!iter.hasNext()) {
                break;
            }
            edge = iter.next();

            // Every examined edge leaves the candidate set, whether or not it is accepted. A
            // rejected edge comes back only if a later removal reveals it again.
            iter.remove();

            //If the length of the edge is greater than the specified chi length parameter and if that edge has a valid vertex revealed beyond it.
            if (edge.length() >= lengthParameter && this.regularIfRemoved(edge)) {
                validEdge = edge;

            }
        }

        //Will return null if the method should terminate
        return validEdge;
    }

    /**
     * A method to check if the vertices attached to the edge are on the
     * boundary, and thus that application of the revealFunction will not alter
     * the topology of the combinatorial map.
     *
     * @param edge the edge to be tested.
     * @return boolean of whether or not the revealedVertex is off the boundary
     */
    public boolean regularIfRemoved(Edge edge) {
        //Apply revealFunction
        Coordinate revealedVertex = combinatorialMap.revealFunction(edge).getCommonVertex();

        //Check if the revealed vertex is on the boundary
        return !combinatorialMap.isVertexOnBoundary(revealedVertex);
    }

    /**
     * This method constructs a Delaunay triangulation over the given
     * coordinates using the divide and conquer algorithm.
     *
     * @param list the coordinates to triangulate
     * @return the Delaunay triangulation
     */
    public DelaunayTriangulation constructDelaunayTriangulation(ArrayList<Coordinate> list) {
        // The list is copied so the engine gets its own list rather than the caller's.
        ArrayList<Coordinate> arrayList = new ArrayList<Coordinate>();
        arrayList.addAll(list);

        DivideConquerDelaunayTriEngine engine = new DivideConquerDelaunayTriEngine(arrayList, true);
        return engine.triangulate();
    }
}
