package phd.dupenois.ci.geometry;

import java.util.Vector;

/**
 * A very simple class to establish spatial boundaries for a rectangle. Simple
 * objects are given down/left corner coordinates with a width and a height
 *
 * Of course the the height and width of each shape is defined by the use of
 * simple lines.
 *
 */
public class Rectangle {

    private Line top;
    private Line left;
    private Line right;
    private Line bottom;
    private double width;
    private double height;

    /**
     * Initialsise a rectangle with a given position, height and width
     *
     * @param bottomLeft the bottom left corner
     * @param width the width of the rectangle
     * @param height the height of the rectangle
     */
    public Rectangle(Coordinate bottomLeft, double width, double height) {
        // The sides run clockwise: top left to right, right downwards, bottom right to left, left
        // upwards. Zero width or height makes two corners equal and a Line constructor throw.
        Coordinate topLeft = new Coordinate(bottomLeft.getX(), bottomLeft.getY() + height);
        Coordinate topRight = new Coordinate(topLeft.getX() + width, topLeft.getY());
        // This works out to (bottomLeft.x + width, bottomLeft.y).
        Coordinate bottomRight = new Coordinate(topLeft.getX() + width, topLeft.getY() - height);

        top = new Line(topLeft, topRight, true);
        right = new Line(topRight, bottomRight, true);
        bottom = new Line(bottomRight, bottomLeft, true);
        left = new Line(bottomLeft, topLeft, true);

        this.width = width;
        this.height = height;
    }

    public boolean isSquare(){
        // The comparison is exact, so sides that differ only by rounding are not square.
        return getWidth() == getHeight();
    }
    public double getArea() {
        return getWidth() * getHeight();
    }

    /**
     * Return the rectangle as a shapely object
     *
     * @return a shape made of the four sides
     */
    public Shape getShape() {
        Shape shape = new Shape();
        shape.addLine(top);
        shape.addLine(right);
        shape.addLine(bottom);
        shape.addLine(left);
        return shape;
    }

    public Coordinate crossesTop(Line line) {
        return top.coincides(line);
    }

    public Coordinate crossesBottom(Line line) {
        return bottom.coincides(line);
    }

    public Coordinate crossesLeft(Line line) {
        return left.coincides(line);
    }

    public Coordinate crossesRight(Line line) {
        return right.coincides(line);
    }

    public Coordinate[] crossesMe(Line line) {
        Vector<Coordinate> collisions = new Vector<Coordinate>();
        Coordinate collision;

        // Each side test keeps both segments' bounds. A line through a corner meets both adjoining
        // sides, so that corner can be reported twice.
        if ((collision = crossesTop(line)) != null) {
            collisions.add(collision);
        }
        if ((collision = crossesRight(line)) != null) {
            collisions.add(collision);
        }
        if ((collision = crossesLeft(line)) != null) {
            collisions.add(collision);
        }
        if ((collision = crossesBottom(line)) != null) {
            collisions.add(collision);
        }
        return collisions.toArray(new Coordinate[collisions.size()]);
    }

    public boolean inMe(Line line) {
        Coordinate start = line.getStart();
        Coordinate finish = line.getFinish();

        // Reading the bounds from the sides' endpoints assumes positive width and height.
        // Otherwise minX exceeds maxX and no line is inside.
        double minX = top.getStart().getX();
        double maxX = top.getFinish().getX();
        double minY = left.getStart().getY();
        double maxY = left.getFinish().getY();

        // Are both ends strictly inside my bounds?
        return ((start.getX() > minX && start.getX() < maxX) && (finish.getX() > minX && finish.getX() < maxX))
                && ((start.getY() > minY && start.getY() < maxY) && (finish.getY() > minY && finish.getY() < maxY));
    }

    public boolean intersectsWithMe(Line line) {
        // inMe catches lines wholly inside, which cross no side. Lines with ends on the border are
        // left to crossesMe.
        boolean intersects = inMe(line) || crossesMe(line).length > 0;
        return intersects;
    }

    public Line getTop() {
        return top;
    }

    public Line getLeft() {
        return left;
    }

    public Line getRight() {
        return right;
    }

    public Line getBottom() {
        return bottom;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // Corners are listed top-left, top-right, bottom-right, bottom-left.
        String string = "("+top.getStart().toString(1)+", "+top.getFinish().toString(1)+", "+right.getFinish().toString(1)+", "+bottom.getFinish().toString(1)+")";
    
    return string;
    }
}
