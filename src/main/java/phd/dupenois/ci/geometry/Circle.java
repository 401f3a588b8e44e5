package phd.dupenois.ci.geometry;

/**
 * Simple implementation of a Circle.
 * 
 */
public class Circle {

    private Coordinate origin;
    private double radius;
    private double area;
    private double circumference;

    /**
     * Constructs a Circle from its origin and radius
     */
    public Circle(Coordinate origin, double radius) {
        this.origin = origin;
        this.radius = radius;
        // Area and circumference are computed once; radius is only set in constructors, so they
        // stay consistent.
        calcArea();
        calcCircumference();
    }

    /**
     * Creates a Circle with the three points on its circumference to the Circle
     */
    public Circle(Coordinate point1, Coordinate point2, Coordinate point3) {
        // Three collinear points have no circle through them.
        Line line1 = new Line(point1, point2, true);
        if (line1.isOnLine(point3)) {
            throw new IllegalArgumentException("All points are in a line");
        }
        Line line2 = new Line(point2, point3, true);
        // The centre is where the perpendicular bisectors of two chords meet. For example (0,0),
        // (2,0) and (0,2) give bisectors x = 1 and y = 1, so the centre is (1,1) and the radius
        // √2.
        Line line1Perp = line1.getPerpendicular(line1.getMidpoint());
        Line line2Perp = line2.getPerpendicular(line2.getMidpoint());
        origin = line1Perp.coincides(line2Perp, true);
        // Null here means no intersection was found for the two bisectors.
        if (origin == null) {
            throw new IllegalArgumentException("Points are two close to co-linear");
        }
        radius = origin.getDistance(point1);
        calcArea();
        calcCircumference();

    }
    
    /**
     * Returns whether the Coordinate is within the Circles radius
     */
    public boolean properContainsPoint(Coordinate point) {
        boolean result = false;
        double diffAct = point.getDistance(origin) - radius;

        if (diffAct < -1e-10) // Tolerance so points on the circumference are not counted as inside
        {
            result = true;
        }

        return result;
    }
    
    /**
     * Returns whether the Coordinate is within the Circle including the circumference
     */
    public boolean containsPoint(Coordinate point) {
        // No tolerance here: a point exactly on the circumference counts, unlike in
        // properContainsPoint.
        return point.getDistance(origin) <= radius;
    }

    /**
     * Given two Coordinates as the circumference and a known radius, two circles can 
     * be constructed that fit the criteria.  Returns these two known Circles.
     */
    public static Circle[] getCirclesFromCircumferencePoints(Coordinate point0, Coordinate point1, double radius) {
        double d = point0.getDistance(point1);
        // h is the distance from the chord midpoint to each centre. A radius below d / 2 gives
        // NaN, and equal points (d = 0) divide by zero below.
        double h = Math.sqrt(Math.pow(radius, 2) - Math.pow(d / 2, 2));
        double x2 = point0.getX() + (point1.getX() - point0.getX()) / 2;
        double y2 = point0.getY() + (point1.getY() - point0.getY()) / 2;
        // The offsets run perpendicular to the chord. For example (0,0) and (2,0) with radius √2
        // give d = 2 and h = 1, so the centres are (1,-1) and (1,1).
        double x31 = h * (point1.getY() - point0.getY()) / d;
        double x32 = x2 + x31;
        double x33 = x2 - x31;

        double y31 = h * (point1.getX() - point0.getX()) / d;
        double y32 = y2 - y31;
        double y33 = y2 + y31;

        Circle[] circles = new Circle[2];
        circles[0] = new Circle(new Coordinate(x32, y32), radius);
        circles[1] = new Circle(new Coordinate(x33, y33), radius);

        return circles;
    }

    /**
     * Calculates the Area of the Circle
     */
    private void calcArea() {
        area = Math.PI * Math.pow(getRadius(), 2);
    }

    /**
     * Calculates the Circumference of the Circle
     */
    private void calcCircumference() {
        circumference = 2 * Math.PI * getRadius();
    }

    /**
     * Returns the origin of the Circle
     */
    public Coordinate getOrigin() {
        return origin;
    }

    /**
     * Returns the radius of the Circle
     */
    public double getRadius() {
        return radius;
    }

     /**
     * Returns the area of the Circle
     */
    public double getArea() {
        return area;
    }

    /**
     * Returns the Circumference of the Circle
     */
    public double getCircumference() {
        return circumference;
    }

    /**
     * Returns the origin and radius as text
     */
    @Override
    public String toString() {
        return "Origin: " + getOrigin() + " Radius: " + radius;
    }
    
    /**
     * Returns a copy of this Circle
     */
    @Override
    public Circle clone() {
        // Goes through the constructor, so area and circumference are recomputed for the copy.
        return new Circle(origin.clone(), radius);
    }
}
