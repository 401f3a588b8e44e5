package phd.dupenois.ci.footprints.algorithms.chihull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import phd.dupenois.ci.geometry.Circle;
import phd.dupenois.ci.geometry.Coordinate;
import phd.dupenois.ci.geometry.Edge;
import phd.dupenois.ci.geometry.Line;

/**
 * Builds a Delaunay triangulation by splitting the coordinates in half by position, triangulating
 * each half and merging the halves along a baseline. The halves only separate in space if the list
 * is ordered by x then y, as compareByMinXMinY orders it.
 */
public class DivideConquerDelaunayTriEngine {

    private ArrayList<Coordinate> xSortedCoordinateList;

    private DelaunayTriangulation finishedTriangulation;

    public static long PAUSE = 0;
    public static boolean DRAW_ONLY_FINISHED = false;
    public static Coordinate coordinateOfInterest = null;

    /**
     * The caller must pass a list already ordered by x then y; the order is not checked.
     */
    public DivideConquerDelaunayTriEngine(ArrayList<Coordinate> xSortedCoordinateList) {
        this(xSortedCoordinateList, false);
    }

    public DivideConquerDelaunayTriEngine(ArrayList<Coordinate> coordinateList, boolean sort) {
        if (sort) {
            // Collections.sort reorders the caller's own list in place.
            Collections.sort(coordinateList, new Comparator<Coordinate>() {
                public int compare(Coordinate first, Coordinate second) {
                    return first.compareByMinXMinY(second);
                };
            });
        }
        
        // Remove duplicate coordinates
        xSortedCoordinateList = new ArrayList<Coordinate>();
        // Duplicates are dropped after sorting, keeping the first occurrence, so the sorted order
        // survives. Equality is whatever Coordinate.equals defines, and the contains scan makes
        // this quadratic in the number of coordinates.
        for(Coordinate c:coordinateList)
        {
            if(xSortedCoordinateList.contains(c) == false)
            {
                xSortedCoordinateList.add(c);
            }
        }
        
    }

    public void whereAmI(String message) 
    {
      StackTraceElement[] trace = Thread.currentThread().getStackTrace();
      String methodName = "debugOut";
      int lineNumber = 0;
      StackTraceElement location;
      // Starts at index 2 to pass over the getStackTrace frame and this method's frame, then skips
      // any frames named debugOut. The loop always runs at least once because methodName starts as
      // "debugOut".
      for (int i = 2; methodName.equals("debugOut") && i < trace.length; i++) {
        location = trace[i];
        lineNumber = location.getLineNumber();
        methodName = location.getMethodName();
      }

      System.out.println("[" + lineNumber + "]:: " + message);
    }
    

    /**
     * Returns null if a merge at any depth finds no baseline; the stored result is then null as
     * well.
     */
    public DelaunayTriangulation triangulate() {

        finishedTriangulation = constructTriangulation(xSortedCoordinateList);
        return finishedTriangulation;

    }

    public DelaunayTriangulation constructTriangulation(ArrayList<Coordinate> list) {

        DelaunayTriangulation triangulation;

        // Since half is floored, both parts of a list of four or more hold at least two points, so
        // the base case always gets two or three. For example, 5 splits into 2 and 3.
        if (list.size() > 3) {
            // Split recursively and get left and right triangulations
            ArrayList<ArrayList<Coordinate>> lists = split(list);
            ArrayList<Coordinate> left = lists.get(0);
            ArrayList<Coordinate> right = lists.get(1);
            DelaunayTriangulation triangulationLeft = constructTriangulation(left);
            // If either is null return null if not merge the triangulations
            if (triangulationLeft == null) {
                return null;
            }
            // The right half is only built once the left half succeeded, so a failure on the left
            // skips the right recursion.
            DelaunayTriangulation triangulationRight = constructTriangulation(right);
            if (triangulationRight == null) {
                return null;
            }

                triangulation = mergeTriangulations(triangulationLeft, triangulationRight);

        } else {

            // A single point or an empty list yields a triangulation with no triangles.
            triangulation = new DelaunayTriangulation();
            DelaunayTriangle triangle = null;

            if (list.size() == 3) {
                triangle = new DelaunayTriangle(list.get(0), list.get(1), list.get(2), true);
            } else if (list.size() == 2) {
                triangle = new DelaunayTriangle(list.get(0), list.get(1), true);

            }
            if (triangle != null) {

                    triangulation.addTriangle(triangle);
            }
        }

        return triangulation;
    }

    /**
     * Splits an ArrayList of coordinates into 2 sublists.
     */
    private ArrayList<ArrayList<Coordinate>> split(ArrayList<Coordinate> list) {

        int size = list.size();

        // An odd count puts the extra point on the right, e.g. 7 gives 3 left and 4 right.
        int half = (int) Math.floor(((double) size) / 2d);

        ArrayList<Coordinate> left = new ArrayList<Coordinate>();
        ArrayList<Coordinate> right = new ArrayList<Coordinate>();

        left.addAll(list.subList(0, half));
        right.addAll(list.subList(half, size));

        ArrayList<ArrayList<Coordinate>> result = new ArrayList<ArrayList<Coordinate>>();

        result.add(left);
        result.add(right);

        return result;
    }

    public boolean allTriangulationPointsOnLine(DelaunayTriangulation left, DelaunayTriangulation right)
    {
        // True when no pair of left and right coordinates differs noticeably in x

        Coordinate[] coordsLeft = left.getCoordinates();
        Coordinate[] coordsRight = right.getCoordinates();

        // Returns true when either side has no coordinates, since no pair is compared. Differences
        // of 0.00009 or less count as the same x.
        boolean differentXFound = false;

            for(int l = 0;differentXFound == false && l<coordsLeft.length;l++)
            {
                for(int r = 0;differentXFound == false && r<coordsRight.length;r++)
                {
                    double f = Math.abs(coordsLeft[l].getX()-coordsRight[r].getX());
                    differentXFound = (f > 0.00009d);
                }
            }

        return !differentXFound;
    }

    /**
     * Starts from the current lowest right vertex of the left triangulation and the current lowest left vertex
     * of the right triangulation and moves the ends along attached coordinates until a valid baseline is found.
     * Returns null if the search comes back to the first candidate line.
     */
    public Edge getBaseline(DelaunayTriangulation left, DelaunayTriangulation right)
    {
        Coordinate baselineLeft = left.getCurrentLowestVertexRight();
        Coordinate baselineRight = right.getCurrentLowestVertexLeft();
       
        // we have our baseline candidate wrap in an edge
        Edge baseline = new Edge(baselineLeft,baselineRight);
        Edge firstline = baseline;

        boolean baseLineValid = false;
        boolean onLineCheck = false;
        boolean onLineAndRefindRequired = false;
        boolean leftBelowRight = false;
        
        while(baseLineValid == false )
        {

            // Attached lines
            boolean baseLinePossiblyValid = true;

            // Test against all of Lefts Coordinates
            Coordinate[] leftCoordinates = left.getCoordinatesAttachedTo(baselineLeft);

            for(int i=0;baseLinePossiblyValid && i<leftCoordinates.length;i++)
            {
                Coordinate leftCoordToCheck = leftCoordinates[i];

                onLineCheck = false;
                onLineAndRefindRequired = false;

                // Set from the current ends for each attached coordinate. The right-hand loop
                // reuses the last value set here. If the left end has no attached coordinates, it
                // keeps the previous pass's value, which is false at first.
                leftBelowRight = (baselineRight.getY() > baselineLeft.getY());


                if(baseline.isOnEdge(leftCoordToCheck))
                {
                    onLineCheck = true;
                    
                    // A neighbour lying on the baseline moves the left end only if it lies beyond
                    // that end. That means above it when the right end is higher, and below it
                    // otherwise.
                    onLineAndRefindRequired = (leftBelowRight && leftCoordToCheck.getY() > baselineLeft.getY()) || (!leftBelowRight && leftCoordToCheck.getY() < baselineLeft.getY())    ;
                }       
                
                // Clearing the flag ends this loop at once. The Edge is rebuilt further down, and
                // the right side is only tested when the left side passes without a move.
                if(onLineAndRefindRequired || (onLineCheck==false && baseline.isCoordinateRightOfLine(leftCoordToCheck)))
                {
                    // Move the left end of the baseline, both sides then have to be retested
                        baseLinePossiblyValid = false;
                        baselineLeft = leftCoordToCheck;
                }
            }

            if(baseLinePossiblyValid)
            {
                // Test against all of Rights Coordinates
                Coordinate[] rightCoordinates = right.getCoordinatesAttachedTo(baselineRight);

                for(int i=0;baseLinePossiblyValid && i<rightCoordinates.length;i++)
                {
                    Coordinate rightCoordToCheck = rightCoordinates[i];

                    onLineCheck = false;
                    onLineAndRefindRequired = false;

                    if(baseline.isOnEdge(rightCoordToCheck))
                    {
                        onLineCheck = true;
                            // Mirrors the left test. A collinear neighbour moves the right end
                            // when it lies below that end while the left end is lower, and above
                            // it otherwise.
                            onLineAndRefindRequired = (leftBelowRight && rightCoordToCheck.getY() < baselineRight.getY()) || (!leftBelowRight && rightCoordToCheck.getY() > baselineRight.getY());
                    }

                    if(onLineAndRefindRequired || (onLineCheck==false && baseline.isCoordinateRightOfLine(rightCoordToCheck)))
                    {
                        // Move the right end of the baseline
                        baseLinePossiblyValid = false;
                        baselineRight = rightCoordToCheck;
                    }

                }
            }

            if(baseLinePossiblyValid == false)
            {
                baseline = new Edge(baselineLeft,baselineRight);
                // Back at the first line, no valid baseline can be found
                if(firstline.equals(baseline))
                {
                    return null;
                }
                continue;
            }

            baseLineValid = true;

        }
        return baseline;

    }

    
    public DelaunayTriangulation mergeTriangulations(DelaunayTriangulation left, DelaunayTriangulation right) {
        Edge baseline = getBaseline(left,right);

        // Baseline is null if no valid baseline could be found
        if(baseline == null)
        {
            return null;
        }


        Coordinate baselineRight = baseline.getFinish();
        Coordinate baselineLeft = baseline.getStart();

        Edge[] rightEdges = right.getEdgesRightToLeft();
        Edge[] leftEdges = left.getEdgesLeftToRight();


        PotentialCandidate potentialCandidateRight= getPotentialCandidate(baselineRight, baseline, rightEdges, false);
        PotentialCandidate potentialCandidateLeft= getPotentialCandidate(baselineLeft, baseline, leftEdges, true);

        DelaunayTriangle newTriangle = null;

        // With no candidate on either side, the baseline is the only joining edge. It is stored as
        // a two-point triangle in the left half.
        if(potentialCandidateRight == null && potentialCandidateLeft == null){
            left.addTriangle(new DelaunayTriangle(baselineLeft,baselineRight));
        }

        boolean containsCheckRight = false;
        Edge newBaseline = null;

        // Edges to be removed at the end of the merge
        ArrayList<Line> edgesToRemove = new ArrayList<Line>();

        // Each pass adds one triangle resting on the current baseline and moves the baseline up to
        // the chosen candidate.
        while (potentialCandidateRight != null || potentialCandidateLeft != null) {

            boolean addToLeft =false;
            
            if(potentialCandidateLeft == null)
            {
                // Only a Right
                newTriangle = new DelaunayTriangle(baselineLeft,baselineRight,potentialCandidateRight.getCandidate());
                // A right candidate is joined to the left end of the baseline.
                newBaseline = new Edge(baselineLeft,potentialCandidateRight.getCandidate());
                potentialCandidateRight.addEdgesToRemove(edgesToRemove);
                addToLeft = false;
            }
            else if(potentialCandidateRight == null)
            {
                // Only a Left
                newTriangle = new DelaunayTriangle(baselineLeft,baselineRight,potentialCandidateLeft.getCandidate());
                // A left candidate is joined to the right end of the baseline.
                newBaseline = new Edge(baselineRight,potentialCandidateLeft.getCandidate());
                potentialCandidateLeft.addEdgesToRemove(edgesToRemove);
                addToLeft = true;
            }
            else
            {
                // Both a left and a right
                containsCheckRight = circleContainsNext(baseline, potentialCandidateRight.getCandidate(), potentialCandidateLeft.getCandidate());
                boolean containsCheckLeft = true;

                if(containsCheckRight == false)
                {
                    // Forms a Right ONLY
                    newTriangle = new DelaunayTriangle(baselineLeft,baselineRight,potentialCandidateRight.getCandidate());
                    newBaseline = new Edge(baselineLeft,potentialCandidateRight.getCandidate());
                    potentialCandidateRight.addEdgesToRemove(edgesToRemove);
                    addToLeft = false;

                }
                else
                {
                    containsCheckLeft = circleContainsNext(baseline, potentialCandidateLeft.getCandidate(), potentialCandidateRight.getCandidate());
                }

                // When the right candidate was taken, containsCheckLeft is still true and
                // containsCheckRight false. Neither branch below runs then, and the right triangle
                // stands.
                if(containsCheckLeft == false)
                {
                    // Forms a Left
                    newTriangle = new DelaunayTriangle(baselineLeft,baselineRight,potentialCandidateLeft.getCandidate());
                    newBaseline = new Edge(baselineRight,potentialCandidateLeft.getCandidate());
                    potentialCandidateLeft.addEdgesToRemove(edgesToRemove);
                    addToLeft =  true;
                }
                else if(containsCheckLeft && containsCheckRight)
                {
                    // NEITHER Creates and edge.
                    potentialCandidateRight = null;
                    potentialCandidateLeft = null;
                    continue;
                }
            }

            baseline = newBaseline;
            // The new edge may start on either side, so the ends are taken by position rather than
            // by start and finish.
            baselineLeft = baseline.getLeftCoordinate();
            baselineRight = baseline.getRightCoordinate();

            // Reload the edges in case they changed
            rightEdges = right.getEdgesRightToLeft();
            leftEdges = left.getEdgesLeftToRight();

            // The triangle goes into the half that supplied the candidate.
            if(addToLeft)
            {
                left.addTriangle(newTriangle);
            }
            else
            {
                right.addTriangle(newTriangle);
            }

            // Now Re-Calculate the potential next candidates based off this new baseline
            potentialCandidateRight= getPotentialCandidate(baselineRight, baseline, rightEdges, false);
            potentialCandidateLeft= getPotentialCandidate(baselineLeft, baseline, leftEdges, true);

        }


        // Edge removal waits until both halves are combined, so marked edges are found whichever
        // half holds them. The content of right ends up in left, and left is the returned object.
        left.addTriangulation(right);
        // toArray into an Edge array needs every entry to be an Edge; only Edge objects are added
        // to this list here.
        removeEdges(left,edgesToRemove.toArray(new Edge[edgesToRemove.size()]));
        return left;
    }

    private void removeEdges(DelaunayTriangulation triangulation, Edge[] edges)
    {
            for(Edge edge:edges)
            {
                triangulation.removeEdge(edge);
            }
    }

    /**
    * Contains PotentialCandidate to merge with and if a candidate is found all the edges required to be removed if it is merged.
    */
    private class PotentialCandidate
    {

        private Coordinate candidate;
        private Edge[] edgesToRemove;

        public PotentialCandidate(Coordinate candidate, Edge[] edgesToRemove) {
            this.candidate = candidate;
            this.edgesToRemove = edgesToRemove;
        }

        public Coordinate getCandidate() { return this.candidate; }

        public Edge[] getEdgesToRemove() { return this.edgesToRemove; }

        public void addEdgesToRemove(ArrayList<Line> edgeRemovalList)
        {
            for(Line edge:this.edgesToRemove )
            {
                edgeRemovalList.add(edge);
            }
        }
    }


    private PotentialCandidate getPotentialCandidate(Coordinate angleVertex, Edge baseline, Edge[] edges, boolean left)
    {
        Coordinate[] possibleCoordinates = getCandidates(angleVertex, baseline, edges, left);

        // No candidate on this side of the baseline.
        if(possibleCoordinates.length < 1)
        {
            return null;
        }

        if(possibleCoordinates.length == 1)
        {
            // A single candidate is accepted without a circle test and removes no edges.
            return (new PotentialCandidate(possibleCoordinates[0],new Edge[0]));
        }

        Coordinate potentialCoordinate = possibleCoordinates[0];
        boolean isConfirmed = false;

        // List to hold the edges to remove (because neighbour is closer so must be deleted).
        ArrayList<Line> edgesToRemove = new ArrayList<Line>();


        // Walks the candidates in angle order. While the circle through the baseline and the
        // current candidate contains the next one, the edge to the current one is marked for
        // removal and the next takes its place. Reaching the last candidate accepts it.
        for(int i = 1;isConfirmed == false && i<possibleCoordinates.length;i++)
        {
            Coordinate nextPotentialCoordinate = possibleCoordinates[i];

            if(circleContainsNext(baseline, potentialCoordinate, nextPotentialCoordinate))
            {
                // The circle contains the next candidate, so the edge to the current candidate is removed
                // and the next candidate is tested instead
                Edge remove = new Edge(angleVertex,potentialCoordinate);
                edgesToRemove.add(remove);
                potentialCoordinate = nextPotentialCoordinate;
                if(i == possibleCoordinates.length -1)
                {
                    isConfirmed = true;
                }
            }
            else
            {
                // Is valid, no need to test anymore as candidates are sorted by angle
                isConfirmed = true;
                break;
            }
        }

        if(isConfirmed == false)
        {
            return null;
        }

        return(new PotentialCandidate(potentialCoordinate,edgesToRemove.toArray(new Edge[edgesToRemove.size()] )));
    }

    /**
    * Create a circle using the coordinates of the baseline and the potentialCoordinate
    * Then spit back true if this circle also includes nextPotentialCoordinate
    */
    private boolean circleContainsNext(Line baseline, Coordinate potentialCoordinate, Coordinate nextPotentialCoordinate)
    {
        Circle circle = null;

        // If no circle can be built from the three points, the next point is treated as outside
        // it.
        try{ circle = new Circle(baseline.getStart(),baseline.getFinish(),potentialCoordinate); }
        catch(IllegalArgumentException iae)
        {
            return false;
        }

        return circle.properContainsPoint(nextPotentialCoordinate);
    }

    /**
     * Simple inner class to allow us to save off sortable angle Coordinate pairs
     */
    private class CandidateAngle implements Comparable<CandidateAngle> {

        private Coordinate coordinate;
        private double angle;

        public CandidateAngle(Coordinate coordinate, double angle) {
            this.coordinate = coordinate;
            this.angle = angle;
        }

        public int compareTo(CandidateAngle other) 
        {
            // Equal angles return 0. Collections.sort is stable, so such candidates keep their
            // edge order.
            double diff = this.getAngle() - other.getAngle();
            if(diff < 0d)
            {
                return -1;
            }
            else if(diff == 0d)
            {
                return 0;
            }

            return 1;
        }

        public Coordinate getCoordinate() { return this.coordinate; }
        public double getAngle() { return this.angle; }
        
        public String toString()
        {
            return this.coordinate.toString(2) + " angle: " + this.angle + " angle degrees "+ Math.toDegrees(this.angle);
        }
    }

    /**
    * Gets a sorted (from least angle to greatest angle) list of potential Coordinates based on the
    * Angle between the candidates and the baseline. Candidates are connected to the angleVertex via edges
    * supplied in the list, these candidate edges are not returned.
    */
    private Coordinate[] getCandidates(Coordinate angleVertex, Edge baseline, Edge[] edges, boolean fromLeft) {

        ArrayList<CandidateAngle> candidates = new ArrayList<CandidateAngle>();
        ArrayList<Coordinate> examinedCandidates = new ArrayList<Coordinate>();

        for (int i = 0; i < edges.length; i++) {

            // Find other coordinate of edge (not starting or finishing at the angle vertex
            Coordinate edgeCoordinate;

            // Edges not touching angleVertex are skipped.
            if (edges[i].getStart().equalsCheck(angleVertex)) {
                edgeCoordinate = edges[i].getFinish();
            } else if (edges[i].getFinish().equalsCheck(angleVertex)) {
                edgeCoordinate = edges[i].getStart();
            } else {
                continue;
            }

            // If this is a new coordinate not on the baseline calculate its angle
            if ((examinedCandidates.contains(edgeCoordinate) == false) && baseline.isOnLine(edgeCoordinate) == false) 
            {

                // Calculate angle between
                double angle;

                // The left side measures anticlockwise and the right side clockwise, mirroring
                // each other at the two ends of the baseline.
                if(fromLeft == true)                {
                    angle = baseline.getAngleAntiClockwiseFromMeTo(edges[i]);
                }
                else                {
                    angle = baseline.getAngleClockwiseFromMeTo(edges[i]);
                }

                // Only angles below PI are candidates
                if(angle < Math.PI)
                {
                    // An angle of PI or more is not kept as a candidate.
                    candidates.add(new CandidateAngle(edgeCoordinate, angle));
                }

                examinedCandidates.add(edgeCoordinate);
            }
        }

        // Sort and then return sorted coordinates
        Collections.sort(candidates);

        Coordinate[] candidateArray = new Coordinate[candidates.size()];

        for (int i = 0; i < candidateArray.length; i++) {
            candidateArray[i] = candidates.get(i).getCoordinate();
        }

        return candidateArray;
    }

  
}
