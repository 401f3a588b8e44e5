/*
 * A segment from start to finish, with a directed angle to another edge, a test for a point lying
 * within the segment, and two edge comparators. The angle method finds where the edges meet and
 * takes the far endpoint of each. It gets the unsigned angle there from Coordinate.getAngle and
 * uses a side test to turn it into a clockwise or anticlockwise value in 0 to 2PI. Each comparator
 * first orders each edge's own two endpoints, then compares edges by their leading endpoint and,
 * on a tie, by their trailing one.
 */
package phd.dupenois.ci.geometry;

import java.util.Comparator;

public class Edge extends Line{

    public Edge(Coordinate start, double angle, double length) {
        super(start, angle, length,true);
    }

    public Edge(Coordinate start, Coordinate finish) {
        super(start, finish,true);
    }

    /**
     * Angle anticlockwise from this edge to other, in radians (0-2PI).
     * If the edges are parallel then returns PI
     */
    public double getAngleAntiClockwiseFromMeTo(Edge other){
        return getAngleDirectedFromMe(other, false);
    }

    /**
     * Angle clockwise from this edge to other, in radians (0-2PI).
     * If the edges are parallel then returns PI
     */
    public double getAngleClockwiseFromMeTo(Edge other){
        return getAngleDirectedFromMe(other, true);
    }

    public double getAngleDirectedFromMe(Edge other, boolean clockwise){

        if(isParallel(other)){

            return Math.PI;

        }

        Coordinate intersection;

        // Endpoints are matched with the tolerant equalsCheck, this edge's start before its
        // finish. Only when no endpoint is shared does the meeting point come from coincides.
        if(this.getStart().equalsCheck(other.getStart()) || this.getStart().equalsCheck(other.getFinish())){
            intersection = this.getStart();
        }else if(this.getFinish().equalsCheck(other.getStart()) || this.getFinish().equalsCheck(other.getFinish())){
            intersection = this.getFinish();
        }else{
            intersection = this.coincides(other, true);
        }

        // The far endpoint of each edge is the one not at the intersection; when the intersection
        // lies inside an edge, that edge's start is taken.
        Coordinate pointFromThis;
        if(this.getStart().equalsCheck(intersection)){
            pointFromThis = this.getFinish();
        }else{
            pointFromThis = this.getStart();
        }

        Coordinate pointFromOther;
        if(other.getStart().equalsCheck(intersection)){
            pointFromOther = other.getFinish();
        }else{
            pointFromOther = other.getStart();
        }

        Edge pointFromThisToIntersection = new Edge(pointFromThis, intersection);

        // For this = (1, 0)->(0, 0) and other = (0, 0)->(0, 1), the intersection is (0, 0), the
        // far points are (1, 0) and (0, 1), and the unsigned angle is PI/2. The side test then
        // returns either PI/2 or 3PI/2.
        double myAngle = intersection.getAngle(pointFromThis, pointFromOther);

        // Clockwise keeps the angle when isCoordinateLeftOfLine holds, and anticlockwise keeps it
        // when isCoordinateRightOfLine holds. In the other case each returns 2PI minus the angle.
        if(clockwise){

            if(pointFromThisToIntersection.isCoordinateLeftOfLine(pointFromOther)){
                return myAngle;
            }else{
                return Math.PI*2 - myAngle;
            }

        }

        if(pointFromThisToIntersection.isCoordinateRightOfLine(pointFromOther)){
            return myAngle;
        }else{
            return Math.PI*2 - myAngle;
        }

    }

    /**
     * The point must lie on the edge's line, then within the endpoints inclusive. For (0, 0)->(2,
     * 2), the point (3, 3) passes the line test but fails the range test.
     */
    public boolean isOnEdge(Coordinate point){

        if(!isOnLine(point)) return false;

        /*
         * These all consider negatively and positively sloped edges, as well as vertical and horizontal ones.
         */

        if(getStart().getX()==getFinish().getX()){

            /*
             * Edge is vertical
             */

            if(this.isYNegative()){

                return getFinish().getY()<=point.getY() && point.getY()<=getStart().getY();

            }else{

                return getStart().getY()<=point.getY() && point.getY()<=getFinish().getY();

            }

        }

        if(getStart().getY()==getFinish().getY()){

            /*
             * Edge is horizontal
             */

            if(this.isXNegative()){

                return getFinish().getX()<=point.getX() && point.getX()<=getStart().getX();

            }else{

                return getStart().getX()<=point.getX() && point.getX()<=getFinish().getX();

            }

        }

        /*
         * Edge is not horizontal or vertical
         */

        boolean between_y = false;
        boolean between_x = false;

        // A sloped edge needs both ranges, each bounded in the order its direction flag picks.
        if(this.isYNegative()){

            between_y =  getFinish().getY()<=point.getY() && point.getY()<=getStart().getY();

        }else{

            between_y =  getStart().getY()<=point.getY() && point.getY()<=getFinish().getY();

        }

        if(this.isXNegative()){

            between_x =  getFinish().getX()<=point.getX() && point.getX()<=getStart().getX();

        }else{

            between_x =  getStart().getX()<=point.getX() && point.getX()<=getFinish().getX();

        }

        return between_x && between_y;

    }

    @Override
    public String toString(){

        return getStart().toString() + "->" + getFinish().toString();

    }

    public String toString(int decimalPlaces){

        return getStart().toString(decimalPlaces) + "->" + getFinish().toString(decimalPlaces);

    }

    public static final CompareByCoordinatesMinXMinY ComparatorCoordinatesMinXMinY = new CompareByCoordinatesMinXMinY();

    /**
     * Both steps use compareByMaxXMinY. For (0, 0)->(5, 1) the endpoints swap, so (5, 1) leads; it
     * outranks the lead (3, 3) of (3, 3)->(2, 0), so that first edge sorts first.
     */
    public static class CompareByCoordinatesMinXMinY implements Comparator<Edge> {

        public int compare(Edge edge1, Edge edge2) {

            Coordinate edge1RightMost = edge1.getStart();
            Coordinate edge2RightMost = edge2.getStart();
            Coordinate edge1LeftMost  = edge1.getFinish();
            Coordinate edge2LeftMost  = edge2.getFinish();

            if(edge1LeftMost.compareByMaxXMinY(edge1RightMost) < 0) {
                edge1RightMost = edge1.getFinish();
                edge1LeftMost = edge1.getStart();
            }

            if(edge2LeftMost.compareByMaxXMinY(edge2RightMost) < 0) {
                edge2RightMost = edge2.getFinish();
                edge2LeftMost = edge2.getStart();
            }

            int diff = edge1RightMost.compareByMaxXMinY(edge2RightMost);
            if(diff==0) {
                diff = edge1LeftMost.compareByMaxXMinY(edge2LeftMost);
            }

            return diff;

        }

    }

    public static final CompareByCoordinatesMaxXMinY ComparatorCoordinatesMaxXMinY = new CompareByCoordinatesMaxXMinY();

    /**
     * Works like the class above but with compareByMinXMinY, so the endpoint with smaller x, or
     * smaller y on a tie, leads and edges sort by it in ascending order. Two edges compare as 0
     * only when they share both endpoints exactly, in either direction.
     */
    public static class CompareByCoordinatesMaxXMinY implements Comparator<Edge> {

        public int compare(Edge edge1, Edge edge2) {

            Coordinate edge1LeftMost = edge1.getStart();
            Coordinate edge2LeftMost = edge2.getStart();
            Coordinate edge1RightMost  = edge1.getFinish();
            Coordinate edge2RightMost  = edge2.getFinish();

            if(edge1RightMost.compareByMinXMinY(edge1LeftMost) < 0) {
                edge1LeftMost = edge1.getFinish();
                edge1RightMost = edge1.getStart();
            }

            if(edge2RightMost.compareByMinXMinY(edge2LeftMost) < 0) {
                edge2LeftMost = edge2.getFinish();
                edge2RightMost = edge2.getStart();
            }

            int diff = edge1LeftMost.compareByMinXMinY(edge2LeftMost);
            if(diff==0) {
                diff = edge1RightMost.compareByMinXMinY(edge2RightMost);
            }

            return diff;

        }

    }

}
