package phd.dupenois.ci.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;

/* 
 *  Class for representing a graph or Map.
 *  
 *  Implementation is an edge based combinatorial map
 *  built from darts with alpha and sigma links.
 */
public class CombinatorialMap {
	/**
	 * The member variables link vertices, edges and darts:
	 * vertex -> edges -> darts
	 */
	private ArrayList<Dart> darts = new ArrayList<Dart>();//All the darts in the map.
	/**
	 * Each edge appears once in the list of each of its two end vertices, with no duplicates.
	 */
	private HashMap<Coordinate, ArrayList<Edge>> vertexToEdges;// The edges meeting at each vertex
	private HashMap<Coordinate, ArrayList<Dart>> vertexToDartEnd = new HashMap<Coordinate, ArrayList<Dart>>();//End is where the dart arrow points
	/**
	 * setSigma picks its candidates from this map, so a dart must be in it before a sigma can
	 * point at it.
	 */
	private HashMap<Coordinate, ArrayList<Dart>> vertexToDartStart;
	private HashMap<Edge, Dart[]> edgeToDarts;
	/**
	 * These three stay null until generate runs, so the edge and boundary methods need a generated
	 * map.
	 */
	private TreeSet<Edge> sortedEdges;
	private TreeSet<Edge> boundaryEdges;
	private ArrayList<Coordinate> boundaryVertices;

	private EdgeComparator edgeComparator;

	// The String s is a predefined reveal(mark) function for marking darts of an
	// edge which are on a boundary.
	private static final String revealIfDartIsOnBoundaryString = "s";
	// The String asasa is the reveal(mark) function used when the dart is interior
	private static final String revealIfDartIsNotOnBoundaryString = "asasa";
	// The String sasasa is the function used to test whether a dart is on the boundary.
	private static final String boundaryCheckFunctionString = "sasasa";

	/**
	 * Constructor.
	 */
	protected CombinatorialMap() {
		vertexToEdges = new HashMap<Coordinate, ArrayList<Edge>>();
		vertexToDartStart = new HashMap<Coordinate, ArrayList<Dart>>();
		edgeToDarts = new HashMap<Edge, Dart[]>();
		edgeComparator = new EdgeComparator();
	}
	
	/**
	 * This removes an edge and its darts, adds the revealed edges to the boundary
	 * and resets the sigmas of darts which pointed at the removed darts.
	 * @param edge The edge to be removed.
	 * @return The edges revealed by removing the edge.
	 * @throws CombinatorialMapDegenerateException If a dart is left without a sigma
	 */
	public RevealFunctionResult removeEdge(Edge edge) throws CombinatorialMapDegenerateException{
		// Only edges that are in the map may be passed; revealFunction indexes both darts of the
		// edge.
		Dart[] dartsOnEdge = getDartsOnEdge(edge);
		// revealFunction runs before any unlinking because it follows the alpha and sigma links of
		// the darts being removed.
		ArrayList<Dart> dartsWhichDoHaveMeAsSigma = new ArrayList<Dart>();
		
		// Reveal boundary edges
		RevealFunctionResult revealedEdges = revealFunction(edge);
		
		// Modify everything which needs modifying.
		for(Dart me:dartsOnEdge){
			// Remove the dart from containers
			vertexToDartEnd.get(me.getEnd()).remove(me);
			vertexToDartStart.get(me.getStart()).remove(me);
			// Only darts that share me's start can have me as sigma, because setSigma chooses
			// among darts at that vertex. Me is already gone from vertexToDartStart, so it is not
			// among the candidates.
			darts.remove(me);
			
			// Get the darts which may have me as sigma
			Dart[] dartsWhichMayHaveMeAsSigma = getDartsWhichStartAt(me.getStart());
			
			// If they have me as a sigma, then make a note of them so I can fix them.
			for(Dart dart: dartsWhichMayHaveMeAsSigma){
				if(dart.getSigma().equals(me)) dartsWhichDoHaveMeAsSigma.add(dart);;
			}
		}
		
		//Add the boundary edges as new boundary edges
		boundaryEdges.add(revealedEdges.getEdge1());
		boundaryEdges.add(revealedEdges.getEdge2());
		// This list does not check for duplicates here, so a vertex may appear twice; callers only
		// use contains on it.
		boundaryVertices.add(revealedEdges.getCommonVertex());
		
		// Remove the edge if it exists
		edgeToDarts.remove(edge);
		// Removing the edge from sortedEdges and boundaryEdges relies on EdgeComparator, which
		// matches by length, start and finish.
		sortedEdges.remove(edge);
		boundaryEdges.remove(edge);
		
		// A vertex keeps its key here even when its last edge is removed.
		if(vertexToEdges.containsKey(edge.getStart())) vertexToEdges.get(edge.getStart()).remove(edge);
		if(vertexToEdges.containsKey(edge.getFinish())) vertexToEdges.get(edge.getFinish()).remove(edge);
		
		// Set an sigma for the darts which now do not have sigmas
		for(Dart dart:dartsWhichDoHaveMeAsSigma){
			// Sigmas are reassigned only after every container has dropped the removed darts, so
			// they cannot be chosen again. If a dart is left alone at its vertex this throws, and
			// by then the edge is already gone from every container.
			setSigma(dart);
		}
		
		return revealedEdges;
	}
	
	/**
	 * 
	 * @return The longest boundary edge in the map, null if none.
	 */
	public Edge getLongestBoundaryEdge(){
		if(boundaryEdges.size() < 1){
			return null;
		} else {
			// EdgeComparator sorts longest first, so first() is the longest edge.
			return boundaryEdges.first();
		}
	}

	/**
	 * Gets all the boundary edges in the map.
	 * @return
	 */
	public Edge[] getBoundaryEdges() {
		return boundaryEdges.toArray(new Edge[boundaryEdges.size()]);
	}

	/**
	 * Finds whether the vertex is on the boundary of this map
	 * @param vertex
	 * @return
	 */
	public boolean isVertexOnBoundary(Coordinate vertex) {
		return boundaryVertices.contains(vertex);

	}
	
	/**
	 * Get the boundary of it, starting at the lowest at the left. 
	 * @return
	 */
	public Coordinate[] getOrderedBoundaryVertices() {
		Edge[] edges = getBoundaryEdges();
		
		if(edges.length<1) return new Coordinate[0];
		Arrays.sort(edges, Edge.ComparatorCoordinatesMinXMinY);	
		// The walk starts from the first dart of the boundary edge that comes first under
		// ComparatorCoordinatesMinXMinY.
		Dart currentBoundaryDart = getDartsOnEdge(edges[0])[0];
		
		// If we are have an island to the right, take the alpha.
		boolean switchDarts = currentBoundaryDart.function("asasas").equals(currentBoundaryDart);
		
		// With three or fewer boundary edges the starting dart is kept even when the check
		// matches.
		if(switchDarts&&edges.length>3)	currentBoundaryDart = currentBoundaryDart.getAlpha();

		Dart nextBoundaryDart = null;
		Coordinate start= currentBoundaryDart.getStart();
		Coordinate next= null;
		ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>();
		
		coordinates.add(start);
		ArrayList<Dart> dartList = new ArrayList<Dart>();
		dartList.add(currentBoundaryDart);
		int count = 0;
		
		// next starts as null, so the loop always runs at least once. The loop ends when the walk
		// returns to the start vertex, and the start is not added again at the end.
		while(!start.equals(next)){
			// Each step crosses the edge by alpha and then turns to the next dart at that end by
			// sigma.
			nextBoundaryDart = currentBoundaryDart.getAlpha().getSigma();
			
			next = nextBoundaryDart.getStart();
			
			// We don't double add
			if(!start.equals(next)){				
				// Reaching a vertex already listed, other than the start, means the walk will not
				// close, so it stops with an exception.
				if(coordinates.contains(next)){
					System.out.println("WARNING: seem to be looping round "+next);
					
					System.out.println("nextBoundaryDart: "+nextBoundaryDart);
					System.out.println("currentBoundaryDart: "+currentBoundaryDart);
					System.out.println("Coordinates to this point:");
					for(Coordinate coord:coordinates){
						System.out.println("\t"+coord);
					}
					System.out.println("Darts to this point:");
					for(Dart d:dartList){
						System.out.println("\t"+d);
					}
					
					throw new IllegalArgumentException("something is wrong");
				}
				
				currentBoundaryDart=nextBoundaryDart;
				dartList.add(currentBoundaryDart);
				coordinates.add(next);
			}
			
			// The loop pauses for 50 ms after every 1000 iterations.
			if(count == 1000){
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {}
				count = 0;
			}
			
			count++;
		}
		
		return coordinates.toArray(new Coordinate[coordinates.size()]);
	}

	/**
	 * 
	 * @return The vertices in the combinatorial graph map
	 */
	public Coordinate[] getVertices() {
		// Vertices stay listed after removeEdge empties their dart lists, because keys are never
		// removed.
		return vertexToDartEnd.keySet().toArray(new Coordinate[vertexToDartEnd.size()]);
	}

	/**
	 * 
	 * @return The darts in the map.
	 */
	public Dart[] getDarts() {
		return darts.toArray(new Dart[darts.size()]);
	}

	/**
	 * 
	 * @return The edges in the map.
	 */
	public Edge[] getEdges() {
		return sortedEdges.toArray(new Edge[sortedEdges.size()]);
	}

	/**
	 * Gets the darts for an edge.
	 * @param edge An edge from which the darts are needed.
	 * @return The two darts which comprise an edge.
	 */
	public Dart[] getDartsOnEdge(Edge edge) {
		Dart[] dartsOnEdge = edgeToDarts.get(edge);
		if (dartsOnEdge != null) {
			// This returns the stored array itself, so any change a caller makes to it changes the
			// map.
			return dartsOnEdge;
		} else {
			return new Dart[0]; // Returns an empty list if no darts for the
			// edge
		}
	}

	/**
	 * Gets all darts which end at a vertex 
	 * @param vertex
	 * @return The darts which end there.
	 */
	public Dart[] getDartsWhichEndAt(Coordinate vertex) {
		ArrayList<Dart> dartsWhichEnd = vertexToDartEnd.get(vertex);
		if (dartsWhichEnd != null) {
			return dartsWhichEnd.toArray(new Dart[dartsWhichEnd.size()]);
		} else {
			return new Dart[0];
		}
	}

	/**
	 * Gets all darts which start at a vertex.
	 * In effect, all these darts would point away from the vertex.
	 * 
	 * @param vertex The vertex in the combinatorial map.
	 * @return The darts which start there.
	 */
	public Dart[] getDartsWhichStartAt(Coordinate vertex) {
		ArrayList<Dart> dartsWhichStart = vertexToDartStart.get(vertex);
		if (dartsWhichStart != null) {
			return dartsWhichStart.toArray(new Dart[dartsWhichStart.size()]);
		} else {
			return new Dart[0];
		}
	}

	/**
	 * Generate a combinatorial graph from a list of edges.
	 * This should be an embedded graph.
	 * @param edges A planar embedding of a graph.
	 * @return A combinatorial graph map.
	 * @throws a CombinatorialMapException if it can't be made. 
	 */
	public static CombinatorialMap createCombinatorialMap(Edge[] edges) throws CombinatorialMapException {
		CombinatorialMap newMap = new CombinatorialMap();
		newMap.generate(edges);
		return newMap;
	}
	
	/**
	 * Generate a map object from a list of edges. 
	 * Sets up the boundary Edges so there is something to easily reveal.
	 * @param edges The edges of the map
	 */
	protected void generate(Edge[] edges) throws CombinatorialMapException{
		Dart dart1, dart2;
		
		for (Edge edge : edges) {
			// Each edge gets two opposite darts, and each is the other's alpha.
			dart1 = new Dart(edge.getStart(), edge.getFinish(),edge);
			dart2 = new Dart(edge.getFinish(), edge.getStart(),edge);

			dart1.setAlpha(dart2);
			dart2.setAlpha(dart1);

			addDart(dart1);
			addDart(dart2);
			
			addEdgeToDarts(edge, new Dart[] { dart1, dart2 });
			addVertexToEdge(edge);
		}		
		
		// Sigmas are set only after every dart is added, because each sigma search needs all the
		// darts at its vertex.
		for(Dart dart:darts){			
			setSigma(dart);
		}
		
		// Sorting and the boundary setup come after the sigmas, since the boundary check follows
		// dart links.
		sortEdgeListByLength(edges);
		setupBoundaryEdges();
		setupBoundaryVertices();
	}

	/**
	 * Given a dart, will define it's sigma, if it exists, else it fails as degenerate.
	 * A sigma is searched for every time there is a call.
	 * @param dart	
	 */
	private void setSigma(Dart dart) throws CombinatorialMapDegenerateException{
		/*
		 * Get all the other darts at the starting vertex and take the one with the
		 * smallest anticlockwise angle. There is either a sigma or it is degenerate.
		 */
		Dart[] dartsWhichStart = getDartsWhichStartAt(dart.getStart());
		{
			// A candidate is picked only if its angle is strictly below 2π. For example, with
			// other darts at 90° and 200° the 90° dart becomes the sigma.
			double lowestAngle = 2 * Math.PI;
			Dart currentNextDart = null;
			Edge dartEdge = dart.getEdge();

			for (Dart startDart : dartsWhichStart) {
				if (!startDart.equals(dart)) {
					double anticlockwiseAngle = dartEdge.getAngleAntiClockwiseFromMeTo(startDart.getEdge());
					if (anticlockwiseAngle < lowestAngle) {
						currentNextDart = startDart;
						lowestAngle = anticlockwiseAngle;
					}
				}
			}
			// This happens when no other dart starts at the vertex, or when every angle is at
			// least 2π.
			if (currentNextDart == null) {
				throw new CombinatorialMapDegenerateException(
						"Graph has degenerates, cannot build map, no sigma for dart " + dart.toString());
			} else {
				// The sigma here will be the next in line.
				dart.setSigma(currentNextDart);
			}
		}
	}

	/**
	 * Add a dart to the map.
	 * Creates the lists if needed, otherwise adds it to the list if it is not yet there.
	 * @param dart The dart to add.
	 */
	private void addDart(Dart dart) {
		// Put the dart in the list if it is not there
		if (!darts.contains(dart)) {
			darts.add(dart);
			// Add or create the end to vertexsets map
			if (!vertexToDartEnd.containsKey(dart.getEnd())) {
				vertexToDartEnd.put(dart.getEnd(), new ArrayList<Dart>());
			}
			vertexToDartEnd.get(dart.getEnd()).add(dart);

			// Add or create the start to vertex set map
			if (!vertexToDartStart.containsKey(dart.getStart())) {
				vertexToDartStart.put(dart.getStart(), new ArrayList<Dart>());
			}
			vertexToDartStart.get(dart.getStart()).add(dart);
		}
	}

	/**
	 * Add the list of darts (2 for an edge) to the edge.
	 * @param edge The edge on which to add the darts.
	 * @param darts The darts which go on the edge.
	 */
	private void addEdgeToDarts(Edge edge, Dart[] darts) {
		// An edge that is already registered keeps its first pair of darts, and arrays whose
		// length is not two are ignored.
		if (!edgeToDarts.containsKey(edge) && darts.length == 2) {
			edgeToDarts.put(edge, darts);
		}
	}

	/**
	 * Records the edge against both of its end vertices.
	 * @param edge
	 */
	private void addVertexToEdge(Edge edge) {
		if(!vertexToEdges.containsKey(edge.getStart())){
			vertexToEdges.put(edge.getStart(), new ArrayList<Edge>());
		}
		if(!vertexToEdges.containsKey(edge.getFinish())){ 
			vertexToEdges.put(edge.getFinish(), new ArrayList<Edge>());
		}
		if(!vertexToEdges.get(edge.getStart()).contains(edge))	vertexToEdges.get(edge.getStart()).add(edge);
		if(!vertexToEdges.get(edge.getFinish()).contains(edge))	vertexToEdges.get(edge.getFinish()).add(edge);
	}

	/**
	 * simple method to generate and sort the list.
	 */
	private void sortEdgeListByLength(Edge[] edges) {
		// Generate the set
		sortedEdges = new TreeSet<Edge>(getEdgeComparator());
		// Populate the set
		for (Edge edge : edges) {
			// Edges that compare as equal (same length, start and finish) are reduced to one entry
			// in the set.
			sortedEdges.add(edge);
		}
	}

	/**
	 * Finds boundary edges.
	 */
	private void setupBoundaryEdges() {
		boundaryEdges = new TreeSet<Edge>(getEdgeComparator());
		// This iterates sortedEdges, so it must run after sortEdgeListByLength.
		for (Edge edge : sortedEdges) {
			if (boundaryCheckFunction(edge))
				boundaryEdges.add(edge);
		}
	}

	/**
	 * Defines all vertices on the boundary from the ends of the boundary edges.
	 */
	private void setupBoundaryVertices() {
		boundaryVertices = new ArrayList<Coordinate>();
		for (Edge edge : boundaryEdges) {
			if (!boundaryVertices.contains(edge.getStart()))	boundaryVertices.add(edge.getStart());
			if (!boundaryVertices.contains(edge.getFinish()))	boundaryVertices.add(edge.getFinish());
		}
	}

	/**
	 * This will return the two exterior edges which are revealed
	 * if the given edge is selected for merging.
	 * @param edge The edge to find in the map
	 * @return The two edges which will be revealed if this edge is used for merging
	 * 
	 */
	public RevealFunctionResult revealFunction(Edge edge) {
		// Get the darts for the given edge.
		Dart[] d = getDartsOnEdge(edge);
		// An edge not in the map gives an empty array, and d[0] then throws
		// ArrayIndexOutOfBoundsException.
		Dart[] result = new Dart[2];

		// Pick the reveal function depending on whether the dart is on the boundary.
		if (d[0].function(boundaryCheckFunctionString).equals(d[0])) {
			result[0] = d[0].function(revealIfDartIsOnBoundaryString);
		} else {
			result[0] = d[0].function(revealIfDartIsNotOnBoundaryString);
		}

		if (d[1].function(boundaryCheckFunctionString).equals(d[1])) {
			result[1] =  d[1].function(revealIfDartIsOnBoundaryString);
		} else {
			result[1] =  d[1].function(revealIfDartIsNotOnBoundaryString);
		}

		return new RevealFunctionResult(result[0].getEdge(), result[1].getEdge());
	}
public static class RevealFunctionResult {
		private Edge edge1;
		private Edge edge2;
		private Coordinate commonVertex;
		public RevealFunctionResult(Edge edge1, Edge edge2) {
			super();
			this.edge1 = edge1;
			this.edge2 = edge2;
			// If edge1's start is either end of edge2, that start is the common vertex; otherwise
			// edge1's finish is used. For example, edge1 (A,B) and edge2 (C,B) give B.
			if(this.edge1.getStart().equals(edge2.getStart())||this.edge1.getStart().equals(edge2.getFinish())){
				commonVertex = this.edge1.getStart();
			} else this.commonVertex = this.edge1.getFinish();
		}
		public Edge getEdge1() {
			return edge1;
		}
		public Edge getEdge2() {
			return edge2;
		}
		public Coordinate getCommonVertex() {
			return commonVertex;
		}		
	}
	
	/**
	 * Simple method as to whether an edge is on the boundary of the map.
	 * @param edge The edge to check.
	 * @return true if the edge is on the boundary, 
	 * 	false if both darts are interior. 
	 */
	public boolean boundaryCheckFunction(Edge edge) {
		// Get the darts for the given edge.
		Dart[] d = getDartsOnEdge(edge);
		// This returns false only when both darts are mapped to themselves by the check function.
		return !(d[0].function(boundaryCheckFunctionString).equals(d[0]) && d[1].function(boundaryCheckFunctionString).equals(d[1]));
	}
	
	/**
	 * Just returns the edge comparator that was defined for it.
	 * @return
	 */
	public EdgeComparator getEdgeComparator(){
		return edgeComparator;
	}
	
	/**
	 * Squared lengths give the same order as lengths, without a square root. Longer edges sort
	 * first: squared lengths 25 and 9 return -1.
	 */
	public class EdgeComparator implements Comparator<Edge>{

		@Override
		public int compare(Edge arg0, Edge arg1) {			
			double lengthSQ1 = arg0.getStart().getDistanceSquared(arg0.getFinish());
			double lengthSQ2 = arg1.getStart().getDistanceSquared(arg1.getFinish());
			// Ties need exactly equal doubles, and are broken by start and then finish. The result
			// is 0 only for the same length and matching ends.
			if(lengthSQ1 == lengthSQ2){
				int startDiff = arg0.getStart().compareByMinXMinY(arg1.getStart());
				if (startDiff != 0 ) return startDiff;
				return arg0.getFinish().compareByMinXMinY(arg1.getFinish());
			} else if(lengthSQ1 > lengthSQ2) {
				return -1;
			} else return 1;
		}
		
	}
}
