package phd.dupenois.ci.geometry;

import java.util.Random;

/**
 * This class, which is immutable, is used to represent a 2D line using the equation using the 
 * parameters in the equation: 
 * <pre>
 *    {@code (Ax + By + C = 0)}
 * </pre>
 * As the equation of a line is not in any way bounded by a coordinate, this class can be used by
 * setting the line to not be a line segment, in which case the line continues infinitely in both directions.
 */
public class Line implements Cloneable {

    /**
     * Start and finish stay null for lines built from a slope or an x intersect. Every method that
     * reads them needs a line built from two points, or from a start, angle and length.
     */
    private Coordinate start;
    private Coordinate finish;
    private boolean segment;
    private boolean yNegative;
    private boolean xNegative;
    private boolean vertical;
    private boolean horizontal;
    private double A;
    private double B;
    private double C;
    private double xIntersect; // when y = 0, x = ?
    private double yIntersect; // when x = 0, y = ?
    private double slope;
    /**
     * -1 marks length and angle as not yet known. constructLineEquation derives them in its
     * general case only while they are still negative.
     */
    private double length = -1;
    private double angle = -1;
    private Random rand = new Random();

    /**
     * Creates a line relative to another coordinate, at an angle from the x axis and of a given length.
     * @param start The coordinate to start at
     * @param angle The angle from the x axis that the line goes at (radians)
     * @param length The length of the line between the given start point using the angle of the line from the x axis.
     * @param segment If the line is to obey the bounds of its start and finish points.
     * If the line is a line segment, the line's coordinate equation will only return values within the
     * given points and any coordinate off the given points will return null.
     */
    public Line(Coordinate start, double angle, double length, boolean segment) {
        // A positive length keeps start and finish apart, as the two-point constructor also
        // requires.
        if (length <= 0) {
            throw new IllegalArgumentException("Must have a length");
        }
        this.start = start;

        finish = start.getLocationFromMe(angle, length);

        this.segment = segment;
        // These flags record which way the line runs from start to finish. The bounds checks and
        // the random-coordinate range read them to order the endpoints.
        yNegative = start.getY() > finish.getY();
        xNegative = start.getX() > finish.getX();
        this.length = length;
        this.angle = angle;

        // length and angle are already set, so the general case of constructLineEquation keeps
        // them instead of recomputing them from the points.
        constructLineEquation();
    }

    /**
     * Creates an instance of the line class in between two coordinates.
     * If the line is a line segment, the line's coordinate equation will only return values within the
     * given points and any coordinate off the given points will return null.
     * @param start The origin coordinate of the line
     * @param finish The destination coordinate of the line
     * @param segment If the line is to obey the spatial distance of start and finish.
     */
    public Line(Coordinate start, Coordinate finish, boolean segment) {
        if (start.equals(finish)) {
            throw new IllegalArgumentException("Start and finish cannot be the same");
        }
        this.start = start;
        this.finish = finish;
        this.segment = segment;
        yNegative = start.getY() > finish.getY();
        xNegative = start.getX() > finish.getX();

        // length and angle are still -1 here, so constructLineEquation derives both from the
        // points.
        constructLineEquation();
    }

    /**
     * Initialises a vertical line using the equation {@code x = xIntersect}
     * @param xIntersect The only parameter that is needed by this equation, and defines that the vertical line exists at that point on x
     */
    public Line(double xIntersect) {
        start = null;
        finish = null;
        segment = false;
        vertical = true;
        horizontal = false;
        slope = Double.POSITIVE_INFINITY;
        yIntersect = Double.NaN; //There is no Y intersect of a vertical line which has no slope
        this.xIntersect = xIntersect;
        length = Double.POSITIVE_INFINITY; // It's going to be a bit difficult providing a length for a infinite line
        A = 1;
        B = 0;
        // With A = 1 and B = 0 the general form reads x + C = 0, so x = xIntersect.
        C = -xIntersect;
        angle = Math.PI / 2;
    }
    /**
     * Initialises a line using the equation of {@code y = slope * x + yIntersect}. 
     * Neither the slope nor yIntersect may be {@value Double#NaN}.
     * @param slope The slope of the line, as defined in the equation {@code y = slope * x + someYIntersect}
     * @param yIntersect The point on the y axis that the line intersects the y axis.
     */
    public Line(double slope, double yIntersect) {
        if (Double.isNaN(slope) || Double.isNaN(yIntersect)) {
            throw new IllegalArgumentException("Can not use this equation, line has no slope or yIntersec (it is vertical)");
        }
        start = null;
        finish = null;
        segment = false;
        vertical = false;
        horizontal = (slope == 0);
        this.slope = slope;
        this.yIntersect = yIntersect;

        // For slope 2 and yIntersect 4 this gives -2. A slope of 0 gives an infinite value, or NaN
        // when yIntersect is also 0.
        xIntersect = (-1 * yIntersect) / slope;

        length = Double.POSITIVE_INFINITY;
        // Both branches describe y = slope * x + yIntersect. The split keeps A non-negative, as
        // the two-point form does. For slope -2 and yIntersect 4 this gives A = 2, B = 1, C = -4.
        if (this.slope > 0) {
            A = this.slope;
            B = -1;
            C = yIntersect;
        } else {
            A = -this.slope;
            B = 1;
            C = -yIntersect;
        }
        // The angle is measured between two random points with x in [0, 100), so which way along
        // the line it points depends on their order.
        angle = getRandomCoordOnLine().getAngleFromXAxis(getRandomCoordOnLine());
    }

    /**
     * Will return any random coordinate on the line.<br/>
     * If the line is a line segment, the X element of the coordinate will be between the bounds of the start and finish points,
     * otherwise the X element will be between 0 and 100.
     * @return a coordinate on the line.
     */
    public final Coordinate getRandomCoordOnLine() {
        // The method is final because a constructor calls it. Unbounded lines sample x from [0,
        // 100). Segments sample between their endpoints, ordered by xNegative so that difference
        // is never negative.
        double minX = 0;
        double maxX = 100;
        if (isSegment()) {
            if (isXNegative()) {
                maxX = start.getX();
                minX = finish.getX();
            } else {
                minX = start.getX();
                maxX = finish.getX();
            }
        }
        double difference = maxX-minX;
        double randomX = minX + rand.nextDouble() *difference;
        return getCoordByX(randomX);
    }

    /**
     * Construct the line equation which is described by the coordinates of the line's coordinates.<br/>
     * <p>
     * In order to find any point on a line, the equation will be used as follows: <br/>
     * <br/>
     * Converting to the general line equation, which is: <br/>
     * <br/>
     * {@code Ax + By + C = 0}
     * <br/>
     *
     * then A and B are related by the change in the x and y
     * coordinates of the line:
     *
     * <br/> {@code A/B = (y2-y1)/(x1-x2)}
     * <br/>
     *
     * so
     * <br/>
     * Ax + By + C = 0 implies you can set A, B and C to
     *
     * {@code A = sqrt((y2-y1)^2/((y2-y1)^2+(x1-x2)^2))}
     *
     * <br/> {@code C = -A*x1 - B*y1 (using coordinate 1)}
     * <br/>
     * whereby B equals:
     * <br/> {@code B = A(x1-x2)/(y2-y1)}
     */
    private void constructLineEquation() {


        double x1_x2 = start.getX() - finish.getX();
        double y2_y1 = finish.getY() - start.getY();

        // The zero tests are exact. A nearly vertical or nearly horizontal line takes the general
        // branch, where the tiny difference still gives finite A and B.
        if (x1_x2 == 0d) {
            //A vertical line is described by x = x1
            vertical = true;
            //With A = 1 and B = 0 the equation becomes x + C = 0, so x = -C
            A = 1;
            B = 0;
            C = -start.getX();
            //therefore the slope is equal to infinity.
            slope = isYNegative() ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
            xIntersect = start.getX();
            yIntersect = Double.POSITIVE_INFINITY;
            // In this branch length and angle are always set from the points, replacing any given
            // to the angle-and-length constructor. length is the span between the points even for
            // a non-segment line.
            length = Math.abs(finish.getY() - start.getY());
            angle = isYNegative() ? 3 * Math.PI / 2 : Math.PI / 2;
        } else if (y2_y1 == 0d) {
            horizontal = true;
            //Start and finish have the same Y, and the line is horizontal
            //If y2=y1, then the line equation will result in A being zero.
            //This means y can be derived from C in which case y =  -C/B
            A = 0;
            B = 1;
            C = -1*start.getY();
            slope = 0;
            xIntersect = Double.POSITIVE_INFINITY;
            yIntersect = start.getY();
            // As in the vertical case, length is the span between the points even for a
            // non-segment line.
            length = Math.abs(finish.getX() - start.getX());
            angle = isXNegative() ? Math.PI : 0;
        } else {

            double x1_x2_2 = Math.pow(start.getX() - finish.getX(), 2d);
            double y2_y1_2 = Math.pow(finish.getY() - start.getY(), 2d);

            // A is |y2-y1| over the distance between the points, so A is never negative and A^2 +
            // B^2 = 1; |Ax + By + C| is then the distance to the line. From (0,0) to (3,4): A =
            // 0.8, B = -0.6, C = 0, slope = 4/3.
            A = Math.sqrt(y2_y1_2 / (y2_y1_2 + x1_x2_2));
            //B = A * (x1 - x2)/(y2 - y1)
            B = (getA() * x1_x2) / y2_y1;
            //C follows from the start point lying on the line
            C = (-1 * A * start.getX()) - (B * start.getY());
            //Thus, the slope is equated by changing the subject to equal y = -A/B * x - C/B
            slope = (-getA() / getB());
            // Neither divisor is zero here, since both coordinate differences are non-zero in this
            // branch.
            xIntersect = -getC() / getA();
            yIntersect = -getC() / getB();

            // Only the two-point constructor reaches here with length -1. A non-segment line is
            // then treated as infinitely long.
            if (length < 0) {
                if (!isSegment()) {
                    length = Double.POSITIVE_INFINITY;
                } else {
                    length = start.getDistance(finish);
                }
            }
            if (angle < 0) {
                angle = start.getAngleFromXAxis(finish);
            }

        }
    }

    public double length() {
        return length;
    }

    /**
     * Returns true if the given coordinate is on the right hand side of the line, which is defined by the start and finish points.
     *
     * @param coord The coordinate to check if it is on the right hand side to the line.
     * @return True if the given coordinate is to the right of the line formed by the start and finish
     */
    public boolean isCoordinateRightOfLine(Coordinate coord) {
        return coordinateInRelationToLine(coord) < 0;
    }

    /**
     * Returns true if the given coordinate is on the left hand side of the line, which is defined by the start and finish points.
     *
     * @param coord The coordinate to check if it is on the left hand side to the line.
     * @return True if the given coordinate is to the left of the line formed by the start and finish
     */
    public boolean isCoordinateLeftOfLine(Coordinate coord) {
        return coordinateInRelationToLine(coord) > 0;
    }

    /**
     * Returns true if the given coordinate is on the line, which is defined by the start and finish points.
     *
     * @param coord The coordinate to check if it is on the line.
     * @return True if the given coordinate is on the line.
     */
    public boolean isCoordinateOnLine(Coordinate coord) {
        return coordinateInRelationToLine(coord) == 0;
    }

    /**
     * returns whether a point <b>p</b> is left of, on, or right of an infinite
     * line from start to finish. Returns: >0 for <b>p</b> left of the line
     * through <b>start</b> and <b>finish</b> =0 for <b>p</b> on the line <0 for
     * <b>p</b> right of the line
     */
    public int coordinateInRelationToLine(Coordinate coord) {
        double x1 = start.getX();
        double y1 = start.getY();
        double x2 = finish.getX();
        double y2 = finish.getY();
        double x3 = coord.getX();
        double y3 = coord.getY();

        // Cross product of start->finish with start->coord. With start (0,0), finish (1,0) and
        // coord (0,1) it is 1*1 - 0*0 = 1, so coord is left. The comparison with 0 is exact, with
        // no tolerance.
        double val = ((x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1));

        if (val < 0) {
            return -1;
        } else if (val == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Get the angle of rotation (as measured from the "from" line to my line) in reference towards the direction given.<br/>
     * <p>
     * If the lines are parallel, then {@value Math#PI} (180&deg;) is given.</p>
     * 
     * @param other The line to which we are getting the angle
     * @param clockwise If the angle should rotate in a clockwise direction.
     * @return The angle from this line to the other line, in the given direction.
     */
    private double getDirectedAngleFromMeTo(Line other, boolean clockwise) {
        // Parallel lines have no intersection to measure at, so a half turn is returned.
        if (isParallel(other)) {
            return Math.PI;
        }
        if (isSegment() && other.isSegment()) {
            return getAngleDirectedFromSegmentMeToSegment(other, clockwise);
        }
        // Segment bounds are ignored so the intersection may lie beyond either end. isParallel
        // above ensures the lines cross.
        Coordinate intersection = coincides(other, true);

        /*
         * So if the lines are not parallel, we choose a point on this line
         * near the intersection, and two points on the other line either side
         * of the intersection, and measure the angle at the intersection.
         */
        Coordinate pointFromThis, pointFromOther1, pointFromOther2;
        // take a point one unit away from the intersection on this line
        if (!isVertical()) {
            // A vertical line is stepped along y instead of x.
            pointFromThis = getCoordByX(intersection.getX() - 1, true);
        } else {
            pointFromThis = getCoordByY(intersection.getY() + 1, true);
        }
        if (!other.isVertical()) {
            pointFromOther1 = other.getCoordByX(intersection.getX() - 1, true);
            pointFromOther2 = other.getCoordByX(intersection.getX() + 1, true);
        } else {
            pointFromOther1 = other.getCoordByY(intersection.getY() - 1, true);
            pointFromOther2 = other.getCoordByY(intersection.getY() + 1, true);
        }
        
        // The side of the line from pointFromThis toward the intersection decides which of the
        // other line's two points lies in the requested direction of turn.
        Line pointFromThisToIntersection = new Line(pointFromThis, intersection, true);
        if (clockwise) {
            if (pointFromThisToIntersection.isCoordinateLeftOfLine(pointFromOther1)) {
                return intersection.getAngle(pointFromThis, pointFromOther1);
            } else {
                return intersection.getAngle(pointFromThis, pointFromOther2);
            }
        } else {
            if (pointFromThisToIntersection.isCoordinateRightOfLine(pointFromOther1)) {
                return intersection.getAngle(pointFromThis, pointFromOther1);
            } else {
                return intersection.getAngle(pointFromThis, pointFromOther2);
            }
        }
    }

    public double getAngleAntiClockwiseFromMeTo(Line other) {
        return getDirectedAngleFromMeTo(other, false);
    }

    public double getAngleClockwiseFromMeTo(Line other) {
        return getDirectedAngleFromMeTo(other, true);
    }

    /**
     * Get the angle of rotation (as measured from the "from" line to my line) in reference the the direction given.
     * <p>
     * If the lines are parallel, then {@value Math#PI} (180&deg;) is given.</p>
     * 
     */
    private double getAngleDirectedFromSegmentMeToSegment(Line other, boolean clockwise) {
        if (isParallel(other)) {
            return Math.PI;
        }
        /*
         * The angle is measured at the intersection between the end of each
         * segment that is not the intersection.
         */
        Coordinate intersection = coincides(other, true);
        Coordinate pointFromThis, pointFromOther;

        if (getStart().equalsCheck(intersection)) {
            pointFromThis = getFinish();
        } else {
            pointFromThis = getStart();
        }

        if (other.getStart().equalsCheck(intersection)) {
            pointFromOther = other.getFinish();
        } else {
            pointFromOther = other.getStart();
        }
        Line pointFromThisToIntersection = new Line(pointFromThis, intersection, true);
        double myAngle = intersection.getAngle(pointFromThis, pointFromOther);
        if (clockwise) {
            if (pointFromThisToIntersection.isCoordinateLeftOfLine(pointFromOther)) {
                return myAngle;
            } else {

                // The other segment lies on the far side, so the turn in the requested direction
                // is the rest of the full circle.
                return (2 * Math.PI) - myAngle;
            }
        } else {
            if (pointFromThisToIntersection.isCoordinateRightOfLine(pointFromOther)) {
                return myAngle;
            } else {
                return (2 * Math.PI) - myAngle;
            }
        }

    }

    public double getAngleTo(Line line) {
        if (isParallel(line)) {
            return Math.PI;
        }
        // The smaller of the two directed turns is returned.
        double clockwise = getAngleClockwiseFromMeTo(line);
        double antiClockwise = getAngleAntiClockwiseFromMeTo(line);
        if (clockwise < antiClockwise) {
            return clockwise;
        } else {
            return antiClockwise;
        }

    }

    public Coordinate getMidpoint() {
        // Needs start and finish. The midpoint lies between them whether or not the line is a
        // segment.
        double midX = (start.getX() + finish.getX()) / 2;
        double midY = (start.getY() + finish.getY()) / 2;
        return new Coordinate(midX, midY);

    }

    /**
     * Generate a line which is perpendicular to the calling object connecting
     * at the intersection given
     *
     * @param intersection the point at which the perpendicular line starts
     */
    public Line getPerpendicular(Coordinate intersection) {
        Coordinate perpendicularFinish;
        if (horizontal) {
            if(segment){
                // A segment's perpendicular takes this line's length. An unbounded line has
                // infinite length, so a unit step is used.
                perpendicularFinish = new Coordinate(intersection.getX(), intersection.getY() + length);
            }else{
                perpendicularFinish = new Coordinate(intersection.getX(), intersection.getY() + 1);
            }

          
        } else if (vertical) {
            if(segment){
               perpendicularFinish= new Coordinate(intersection.getX() + length, intersection.getY());
            } else {
               perpendicularFinish= new Coordinate(intersection.getX()+1, intersection.getY());
            }
           
        } else {
            // For slope 2 at (0,0): perpendicular slope -0.5 and finish (1, -0.5). This branch
            // always steps one unit in x, whatever the segment flag.
            double perpendicularSlope = (-1.0d) / slope;
            double perpendicularC = intersection.getY() - (intersection.getX() * perpendicularSlope);
            double y2 = ((intersection.getX() + 1) * perpendicularSlope) + perpendicularC;
            perpendicularFinish = new Coordinate(intersection.getX() + 1, y2);
            
        }
        // The result starts at the given point and shares this line's segment flag.
        return new Line(intersection, perpendicularFinish, segment);
    }

    /**
     * Given a point on the calling line, return a coordinate <b>d</b> distance
     * away .
     *
     * @param from the point to start from
     * @param distance the distance to move along the line's angle
     * @return the coordinate, or null if either point is off the segment
     */
    public Coordinate getCoordFrom(Coordinate from, double distance) {
        if (isSegment() && !isOnLineSegment(from)) {
            return null;
        }
        // For a segment both the origin and the result must lie within its bounds. Unbounded lines
        // accept any point.
        Coordinate loc = from.getLocationFromMe(angle, distance);
        if (isSegment() && !isOnLineSegment(loc)) {
            return null;
        }

        return loc;
    }

    /**
     * Given an X on the line, get its Y relation. Will return null if x is is
     * out of its 'range' & segment is true.
     *
     * @param x
     * @return the coordinate, or null if out of range
     */
    public Coordinate getCoordByX(double x) {
        return getCoordByX(x, false);
    }

    /**
     * Given an X on the line, get its Y relation. Will return null if x is is
     * out of its 'range' & segment is true.
     *
     * @param x
     * @return the coordinate, or null if out of range
     */
    public Coordinate getCoordByX(double x, boolean ignoreSegment) {
        // A vertical line has B = 0, so the formula below would divide by zero. Its points all have
        // x = -C, and the start's y, where it has a start, lies on it.
        if (isVertical()) {
            return new Coordinate(-getC(), start == null ? 0 : start.getY());
        }
        // Solves Ax + By + C = 0 for y. For A = 0.8, B = -0.6, C = 0 and x = 3, y = 4.
        Coordinate coord = new Coordinate(x, (-getA() * x - getC()) / getB());
        // ignoreSegment treats a segment as its unbounded line.
        if (!ignoreSegment) {
            if (isSegment() && !isOnLineSegment(coord)) {
                return null;
            }
        }

        return coord;
    }

    /**
     * Given a Y on the line, get its X relation. Will return null if y is
     * out of its 'range' & segment is true.
     *
     * @param y
     * @return the coordinate, or null if out of range
     */
    public Coordinate getCoordByY(double y) {
        return getCoordByY(y, false);
    }

    /**
     * Given an Y on the line, get its x relation. Will return null if y is
     * out of its 'range' & segment is true.
     *
     * @param y the y of the coordinate to generate
     * @param ignoreSegment whether the segment should be looked at
     * @return the coordinate, or null if out of range
     */
    public Coordinate getCoordByY(double y, boolean ignoreSegment) {
        // A horizontal line has A = 0, so the formula below would divide by zero. Its points all
        // have y = -C, and the start's x, where it has a start, lies on it.
        if (isHorizontal()) {
            return new Coordinate(start == null ? 0 : start.getX(), -getC());
        }
        // Solves for x. With the same line and y = 4, x = 3.
        Coordinate coord = new Coordinate((-getB() * y - getC()) / getA(), y);
        if (!ignoreSegment) {
            if (isSegment() && !isOnLineSegment(coord)) {
                return null;
            }
        }


        return coord;
    }

    /**
     * Returns true if the two lines are parallel
     *
     * @param line the other line to test
     * @return true if both are horizontal, both are vertical or their slopes are nearly equal
     */
    public boolean isParallel(Line line) {
        // Both-horizontal and both-vertical are tested first: two vertical lines can hold slopes
        // of +infinity and -infinity, whose difference is not small.
        if (line.isHorizontal() && isHorizontal()) {
            return true;
        }
        if (line.isVertical() && isVertical()) {
            return true;
        }
        double slopeDiff = line.getSlope() - getSlope();
        // Slopes within 1e-7 count as parallel. Equal slopes mean A1*B2 = A2*B1, so coincides
        // never divides by a zero determinant.
        if (Math.abs(slopeDiff) < 0.0000001)
        {
            return true;
        }
        return false;
    }

    public Coordinate coincides(Line line) {
        return coincides(line, false);
    }

    /**
     * This method will return a coordinate where two lines intersect, or null
     * if the lines do no intersect or are parallel.<p/>
     *
     * The intersection is found by solving the two general line equations
     * {@code A1x + B1y + C1 = 0} and {@code A2x + B2y + C2 = 0} simultaneously.
     *
     * @param line The line to attempt to find an intersect
     * @param ignoreSegment Whether the length of the lines <b>this</b> line segment and <b>line</b> should take affect.
     * @return A coordinate if the two lines intersect
     */
    public Coordinate coincides(Line line, boolean ignoreSegment) {
        if (isParallel(line)) {
            return null;
        }
        Coordinate coincides;
        // Cramer's rule on the two general forms. A non-horizontal line has A non-zero, so y is
        // solved and x is recovered through getCoordByY. A horizontal line has A = 0, B = 1, so x
        // is solved instead. For x - 2 = 0 and y - 1 = 0: y = (0*-2 - 1*-1)/(1*1 - 0*0) = 1,
        // giving (2,1).
        if (!isHorizontal()) {
            double A2C1 = line.getA() * C;
            double A1C2 = A * line.getC();
            double A1B2 = A * line.getB();
            double A2B1 = line.getA() * B;
            double y = ((A2C1) - (A1C2)) / ((A1B2) - (A2B1));
            coincides = getCoordByY(y, ignoreSegment);
        } else {
            double B2C1 = line.getB() * C;
            double B1C2 = getB() * line.getC();
            double A2B1 = line.getA() * B;
            double A1B2 = A * line.getB();
            double x = ((B2C1) - (B1C2)) / ((A2B1) - (A1B2));
            coincides = getCoordByX(x, ignoreSegment);
        }
        // getCoordByX and getCoordByY already checked this line's bounds. The other line's bounds
        // are checked only here.
        if (coincides != null && !ignoreSegment) {
            /* If a line is a segment, then the coordinate
             * will only be valid if it lies on that segment
             */
            if ((isSegment() && !isOnLineSegment(coincides)) || (line.isSegment() && !line.isOnLineSegment(coincides))) {
                return null;
            }
        }
        return coincides;
    }

    /**
     * Determines whether the given coordinate lies on the infinite line
     * described by this line's equation.
     *
     * @param coord the coordinate to test
     * @return true if the coordinate is on the line
     */
    public boolean isOnLine(Coordinate coord) {
        Coordinate onLine;
        // Vertical lines have B = 0, so their matching point is found from y instead.
        if (!isVertical()) {
            onLine = getCoordByX(coord.getX(), true);
        } else {
            onLine = getCoordByY(coord.getY(), true);
        }
        return onLine.equalsCheck(coord);
    }

    /**
     * Note: Call this method after determining it's {@link #isOnLine(Coordinate)}!
     *
     * Test if the coord given lies within the bounds of the start and finish
     * points of my line segment.
     *
     * @param point the co-ordinate to test
     * @return true if my line segment contains this point
     */
    public boolean isOnLineSegment(Coordinate point) {
        // Only the bounding box of start and finish is tested, ends included. For a segment from
        // (0,0) to (2,2) the point (2,0) passes though it is off the line, which is why isOnLine
        // must come first.
        if (!isSegment()) {
            return true;
        }
        if (start.equals(finish)) {
            return false;
        }

        // Axis-aligned segments compare only the coordinate that changes, so a point beside the
        // segment on the other axis still passes.
        if (start.getX() == finish.getX()) {
            if (isYNegative()) {
                return (finish.getY() <= point.getY() && point.getY() <= start.getY());
            } else {
                return (start.getY() <= point.getY() && point.getY() <= finish.getY());
            }
        }

        if (start.getY() == finish.getY()) {
            if (isXNegative()) {
                return (finish.getX() <= point.getX() && point.getX() <= start.getX());
            } else {
                return (start.getX() <= point.getX() && point.getX() <= finish.getX());
            }
        }

        boolean between_y = false;
        boolean between_x = false;
        if (isYNegative()) {
            between_y = (finish.getY() <= point.getY() && point.getY() <= start.getY());
        } else {
            between_y = (start.getY() <= point.getY() && point.getY() <= finish.getY());
        }
        if (isXNegative()) {
            between_x = (finish.getX() <= point.getX() && point.getX() <= start.getX());
        } else {
            between_x = (start.getX() <= point.getX() && point.getX() <= finish.getX());
        }
        return between_x && between_y;
    }
    
    public Coordinate getStart() {
        return start;
    }

    public Coordinate getLeftCoordinate(){
        // Ties on x return start here and finish in getRightCoordinate, so a vertical line still
        // yields both ends.
        if(start.getX()<=finish.getX()){
            return start;
        }else{
            return finish;
        }
    }
    
    
    
    public Coordinate getRightCoordinate(){
        if(finish.getX()>=start.getX()){
            return finish;
        }else{
            return start;
        }
    }
    
    public Coordinate getFinish() {
        return finish;
    }

    public boolean isSegment() {
        return segment;
    }

    public boolean isYNegative() {
        return yNegative;
    }

    public boolean isXNegative() {
        return xNegative;
    }

    public double getXIntersect() {
        return xIntersect;
    }

    public double getYIntersect() {
        return yIntersect;
    }

    public double getSlope() {
        return slope;
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    public String toString(boolean generalForm) {
        if (generalForm) {
            return getA() + "x + " + getB() + "y + " + getC() + " = " + 0;
        } else {
            // Infinite slope means vertical. Values are rounded to two places, so 1.2345 prints as
            // 1.23.
            if (Double.isInfinite(getSlope())) {
                return "x = " + Math.round(getXIntersect() * 100) / 100d;
            }
            return "y = " + Math.round(getSlope() * 100) / 100d + "x + " + Math.round(getYIntersect() * 100) / 100d;
        }

    }

    public boolean isVertical() {
        return vertical;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public double getA() {
        return A;
    }

    public double getB() {
        return B;
    }

    public double getC() {
        return C;
    }

    /**
     *
     * @return The angle (in radians) from the X axis
     */
    public double getAngleFromX() {
        return angle;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Line)) {
            return false;
        }

        Line line = (Line) other;
        return (line.hashCode() == hashCode());

    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Endpoints count only for segments. Unbounded lines with equal A, B and C hash alike
        // wherever their points lie.
        if (isSegment()) {
            hash = 31 * hash + (this.start != null ? this.start.hashCode() : 0);
            hash = 31 * hash + (this.finish != null ? this.finish.hashCode() : 0);
        }

        // Folds the 64-bit pattern of each double into an int, as Double.hashCode does.
        hash = 31 * hash + (int) (Double.doubleToLongBits(this.A) ^ (Double.doubleToLongBits(this.A) >>> 32));
        hash = 31 * hash + (int) (Double.doubleToLongBits(this.B) ^ (Double.doubleToLongBits(this.B) >>> 32));
        hash = 31 * hash + (int) (Double.doubleToLongBits(this.C) ^ (Double.doubleToLongBits(this.C) >>> 32));
        return hash;
    }

    @Override
    public Line clone() {
        // Rebuilt through the two-point constructor from the same Coordinate objects, so it needs
        // start and finish. length and angle are recomputed from the points.
        return new Line(start, finish, segment);
    }
}
