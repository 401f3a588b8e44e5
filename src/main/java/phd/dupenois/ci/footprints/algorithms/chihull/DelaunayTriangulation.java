package phd.dupenois.ci.footprints.algorithms.chihull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.TreeSet;

import phd.dupenois.ci.geometry.Coordinate;
import phd.dupenois.ci.geometry.Edge;

/**
 * Holds Delaunay triangles plus lookup tables by edge and by vertex. Each edge is stored in one
 * orientation only, and lookups accept either direction.
 */
public class DelaunayTriangulation {
	
	// Private data members.
	private ArrayList<DelaunayTriangle> masterListOfTriangles;
	/**
	 * The key is the orientation in which the edge was first seen, so every lookup must also try
	 * the reversed edge.
	 */
	private Hashtable<Edge,ArrayList<DelaunayTriangle>> edgeToTriangles;
	/**
	 * A vertex stays a key only while at least one edge touches it.
	 */
	private Hashtable<Coordinate,ArrayList<Edge>> vertexToEdge;
	/**
	 * These two sorted views of the edge set are updated at the same points as edgeToTriangles.
	 */
	private TreeSet<Edge> leftToRightEdgeList;
	private TreeSet<Edge> rightToLeftEdgeList;
	
	// The current starting triangle/vertex.
	// These two coordinates are the starting points of the chi hull algorithms.
	private Coordinate currentLowestVertexLeft, currentLowestVertexRight;
	/**
	 * Left is lowest by min Y then min X; right is lowest by min Y then max X. Both are null only
	 * while the triangulation is empty.
	 */
	private DelaunayTriangle currentLowestTriangleLeft, currentLowestTriangleRight;
	
	/**
	 * Default constructor.
	 */
	public DelaunayTriangulation(){
		masterListOfTriangles = new ArrayList<DelaunayTriangle>();
		edgeToTriangles       = new Hashtable<Edge,ArrayList<DelaunayTriangle>>();
		vertexToEdge          = new Hashtable<Coordinate,ArrayList<Edge>>();
		leftToRightEdgeList   = new TreeSet<Edge>(Edge.ComparatorCoordinatesMinXMinY);
		rightToLeftEdgeList   = new TreeSet<Edge>(Edge.ComparatorCoordinatesMaxXMinY);
	}
	
	/**
	 * This methods adds a triangulation to the exisitng triangulation.
	 * @param triangulation
	 */
	public void addTriangulation(DelaunayTriangulation triangulation){
		// Triangles already present are skipped by equals, so shared triangles are not registered
		// or made adjacent twice.
		DelaunayTriangle [] newTriangles = triangulation.getTriangles();
		for(DelaunayTriangle triangle : newTriangles){
			if(!masterListOfTriangles.contains(triangle)){
				addTriangle(triangle);
			}
		}
	}
	
	/**
	 * Add a delaunay triangle to the triangulation.
	 * The triangle and it's edges are compared to already existing triangles and edges.
	 * Adjacency information is updated.
	 * @param triangle
	 */
	public void addTriangle(DelaunayTriangle triangle){

		// Check for lowest triangle.
		if(getCurrentLowestTriangleLeft() == null){
			this.currentLowestTriangleLeft =  triangle;
			currentLowestVertexLeft        =  triangle.getVertexMinYMinX();
		}
		else if(triangle.compareByMinYMinX(currentLowestTriangleLeft) < 0){
			this.currentLowestTriangleLeft =  triangle;
			currentLowestVertexLeft        =  triangle.getVertexMinYMinX();
		}
		if(getCurrentLowestTriangleRight() == null){
			this.currentLowestTriangleRight =  triangle;
			currentLowestVertexRight        =  triangle.getVertexMinYMaxX();
		}
		else if(triangle.compareByMinYMaxX(currentLowestTriangleRight) < 0){
			this.currentLowestTriangleRight =  triangle;
			currentLowestVertexRight        =  triangle.getVertexMinYMaxX();
		}
		
		// First deal with the triangle's edges.
		Edge [] edges = triangle.getEdges();
		boolean edgeExists = false;
		for(Edge edge : edges){
			edgeExists       = false;
			// The reverse is needed because the key may be stored in the other orientation.
			Edge edgeReverse = new Edge(edge.getFinish(),edge.getStart());
			
			// Check to see if the edge or it's reverse exists in the hash table.
			// Make sure the 'edge' variable is set to the edge we are looking for.
			if(edgeToTriangles.containsKey(edge)){
				edgeExists = true;
			}
			else if(edgeToTriangles.containsKey(edgeReverse)){
				edgeExists = true;
				// Switch to the stored orientation so the vertex table and later removal use the
				// same key.
				edge       = edgeReverse;
			}
			
			// Check to see if we've seem this edge before.
			// If we have, add the new triangle.
			if(edgeExists){
				ArrayList<DelaunayTriangle> triangleList = edgeToTriangles.get(edge);
				// Every triangle already on this edge and the new triangle become adjacent to each
				// other.
				for(DelaunayTriangle tri : triangleList){
					tri.addAdjacent(triangle);    // The witnessed and added geometry.
					triangle.addAdjacent(tri);    // The new triangle and witnessed geometry.
				}
				// The triangle is added after the loop so it is never made adjacent to itself.
				triangleList.add(triangle);
			}else{
				// If we've not seen this edge before create a new entry.
				ArrayList<DelaunayTriangle> triangleList = new ArrayList<DelaunayTriangle>();
				triangleList.add(triangle);
				edgeToTriangles.put(edge, triangleList);
				leftToRightEdgeList.add(edge);
				rightToLeftEdgeList.add(edge);
			}
			
			// Add the coordinates of this edge to the vertex lookup table.
			addVertexToEdgesEntry(edge.getStart(), edge);
			addVertexToEdgesEntry(edge.getFinish(), edge);
		}
		
		// No duplicate check is made here; only addTriangulation filters triangles already
		// present.
		masterListOfTriangles.add(triangle);
	}
	
	/**
	 * Adds an edge to the vertex edge lookup table.
	 * This method only adds the edge if it does not yet exist.<br>
	 * @param vertex
	 * @param edge
	 */
	private void addVertexToEdgesEntry(Coordinate vertex, Edge edge){
		// Keeps each vertex's edge list free of repeats, since neighbouring triangles report the
		// same shared edge.
		if(vertexToEdge.containsKey(vertex) && !vertexToEdge.get(vertex).contains(edge)){
			vertexToEdge.get(vertex).add(edge);
		}
		else if(!vertexToEdge.containsKey(vertex)){
			vertexToEdge.put(vertex, new ArrayList<Edge>());
			vertexToEdge.get(vertex).add(edge);
		}
		// It exists nothing to do.
	}
	
	/**
	 * Removes an edge from the vertex edge lookup table.
	 * This method only removes the edge if it already exists.<br>
	 * @param vertex
	 * @param edge
	 */
	private void removeVertexToEdgesEntry(Coordinate vertex, Edge edge){
		if(vertexToEdge.containsKey(vertex) && vertexToEdge.get(vertex).contains(edge)){
			vertexToEdge.get(vertex).remove(edge);
			// Dropping the empty entry removes the vertex from getCoordinates.
			if(vertexToEdge.get(vertex).isEmpty()){
				vertexToEdge.remove(vertex);
			}
		}
	}
	
	/**
	 * This method gets all the coordinates in the current triangulation.
	 * @return
	 */
	public Coordinate [] getCoordinates(){
		// Only vertices with at least one edge appear, in Hashtable order rather than coordinate
		// order.
		return vertexToEdge.keySet().toArray(new Coordinate[vertexToEdge.size()]);
	}
	
	/**
	 * This method gets the coordinates attached the vertex specified.
	 * @param vertex
	 * @return
	 */
	public Coordinate [] getCoordinatesAttachedTo(Coordinate vertex){
		Edge [] edges = getEdgesByVertex(vertex);
		ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
		for(Edge edge : edges){
			Coordinate start  = edge.getStart();
			Coordinate finish = edge.getFinish();
			
			// The vertex itself and repeats are excluded. For example, edges A-B, C-A and B-A give
			// [B, C] for A.
			if(!coords.contains(start) && !vertex.equals(start)){
				coords.add(start);
			}
			if(!coords.contains(finish) && !vertex.equals(finish)){
				coords.add(finish);
			}
		}
		return coords.toArray(new Coordinate [coords.size()]);
	}
	
	/**
	 * Removes an edge from the triangulation.
	 * This method find all the triangles that contain this edge and removes them.
	 * @param edge
	 */
	public void removeEdge(Edge edge){
		
		// Remove all the triangles that share this edge.
		DelaunayTriangle [] triangles = getTrianglesByEdge(edge);
		// The array is a snapshot, so removeTriangle changing the edge's list does not disturb
		// this loop.
		for(DelaunayTriangle triangle : triangles){
			removeTriangle(triangle);
		}	
	}
	
	/**
	 * Removes a triangle from the triangulation.
	 * This method removes this triangle and any references to this triangle.
	 * @param triangle
	 */
	public void removeTriangle(DelaunayTriangle triangle){
		Edge [] edges = triangle.getEdges();
		boolean edgeExists = false;
		for(Edge edge : edges){
			edgeExists       = false;
			Edge edgeReverse = new Edge(edge.getFinish(),edge.getStart());
			
			// Check to see if the edge or it's reverse exists in the hash table.
			// Make sure the 'edge' variable is set to the edge we are looking for.
			if(edgeToTriangles.containsKey(edge)){
				edgeExists = true;
			}
			else if(edgeToTriangles.containsKey(edgeReverse)){
				edgeExists = true;
				edge       = edgeReverse;
			}
			
			// Remove the triangle from the list of triangles near this edge.
			//
			// If no triangles share this edge any more also remove the edge from the lookup tables.
			if(edgeExists){
				ArrayList<DelaunayTriangle> triangleList = edgeToTriangles.get(edge);
				for(DelaunayTriangle tri : triangleList){
					// The removed triangle is skipped; every other triangle on the edge loses it
					// as a neighbour.
					if(!tri.equals(triangle)){
						tri.removeAdjacent(triangle);
					}
				}
				triangleList.remove(triangle);
				// An edge leaves all four tables only when its last triangle goes.
				if(triangleList.isEmpty()){
					removeVertexToEdgesEntry(edge.getStart(), edge);
					removeVertexToEdgesEntry(edge.getFinish(), edge);
					edgeToTriangles.remove(edge);
					leftToRightEdgeList.remove(edge);
					rightToLeftEdgeList.remove(edge);
				}
			}
		}
		masterListOfTriangles.remove(triangle);
		
		// A triangle has been removed from the list.
		// Check to see if we need to reset the lowest triangle/vertex.
		if(masterListOfTriangles.size() > 0){
			// Recomputed only when the removed triangle was the tracked one; otherwise the current
			// lowest stays valid.
			if(currentLowestTriangleLeft.equals(triangle)){
				// This sorts masterListOfTriangles in place, so the order returned by getTriangles
				// changes afterwards.
				Collections.sort(masterListOfTriangles, DelaunayTriangle.comparatorTrianglesByMinYMinX);
				currentLowestTriangleLeft = masterListOfTriangles.get(0);
				currentLowestVertexLeft   = currentLowestTriangleLeft.getVertexMinYMinX();
			}
			if(currentLowestTriangleRight.equals(triangle)){
				Collections.sort(masterListOfTriangles, DelaunayTriangle.comparatorTrianglesByMinYMaxX);
				currentLowestTriangleRight = masterListOfTriangles.get(0);
				currentLowestVertexRight   = currentLowestTriangleRight.getVertexMinYMaxX();
			}
		}
		else
		{
			// This list has been cleared out.
			currentLowestTriangleLeft  = null;
			currentLowestVertexLeft    = null;
			currentLowestTriangleRight = null;
			currentLowestVertexRight   = null;
		}	
	}
	
	/**
	 * This method gets all the edges in the current triangulation.
	 * These edges are ordered by the minimum X then Y edge comparator.
	 * @return 
	 */
	public Edge[] getEdgesLeftToRight(){
		return leftToRightEdgeList.toArray(new Edge[leftToRightEdgeList.size()]);
	}
	
	/**
	 * This method gets all the edges in the current triangulation.
	 * These edges are ordered by the maximum X then minimum Y edge comparator.
	 * @return
	 */
	public Edge [] getEdgesRightToLeft(){
		return rightToLeftEdgeList.toArray(new Edge [rightToLeftEdgeList.size()]);
	}
	
	/**
	 * Gets all the edges that are attached to this coordinate.
	 * If none are attached the array is of length 0 is returned.
	 * @param vertex
	 * @return
	 */
	public Edge [] getEdgesByVertex(Coordinate vertex){
		// Returns an empty array, never null, for an unknown vertex.
		Edge [] edges = new Edge[0];
		if(vertexToEdge.containsKey(vertex)){
			ArrayList<Edge> edgeList = vertexToEdge.get(vertex);
			edges = edgeList.toArray(new Edge [edgeList.size()]);
		}
		return edges;
	}
	
	/**
	 * Get all the triangles currently in this triangulation.
	 * @return
	 */
	public DelaunayTriangle [] getTriangles(){
		return masterListOfTriangles.toArray(new DelaunayTriangle [masterListOfTriangles.size()]);
	}
	
	public Coordinate getCurrentLowestVertexLeft() {
		return currentLowestVertexLeft;
	}

	public DelaunayTriangle getCurrentLowestTriangleLeft() {
		return currentLowestTriangleLeft;
	}
	
	public Coordinate getCurrentLowestVertexRight() {
		return currentLowestVertexRight;
	}

	public DelaunayTriangle getCurrentLowestTriangleRight() {
		return currentLowestTriangleRight;
	}

	/**
	 * This method returns all the triangles this edge is part of.
	 * @param edge
	 * @return an array of triangles with a length curresponding to the above description.
	 */
	public DelaunayTriangle [] getTrianglesByEdge(Edge edge){
		// Either orientation of the edge is accepted. An unknown edge gives an empty array.
		if(!edgeToTriangles.containsKey(edge)){
			// Try the reverse edge.
			edge = new Edge(edge.getFinish(),edge.getStart());
			if(!edgeToTriangles.containsKey(edge)){
				return new DelaunayTriangle[0];
			}
		}
		
		ArrayList<DelaunayTriangle> triangleList = edgeToTriangles.get(edge);
		return triangleList.toArray(new DelaunayTriangle [triangleList.size()]);
	}
	
	/**
	 * Output to stdout the list of edges in this triangulation (left to right).
	 */
	public void printEdges(){
		System.out.println("EDGE LIST:-");
		for(Edge edge : getEdgesLeftToRight()){
			System.out.println("" + edge.getStart() + "->" + edge.getFinish());
		}
	}
}
