package phd.dupenois.ci.geometry;

import java.awt.geom.GeneralPath;

import phd.dupenois.ci.footprints.Footprint;

/**
 * Represents a simple Bounding Box with 4 corner Coordinates
 */
public class BoundingBox {

    private Coordinate bottomLeft;
    private Coordinate topLeft;
    private Coordinate topRight;
    private Coordinate bottomRight;
    
    /**
     * Creates a bounding box using the corner Coordinates.  Who need a basic 
     * rectangle anyway.
     */
    public BoundingBox(Coordinate bottomLeft, Coordinate topLeft, Coordinate topRight, Coordinate bottomRight) {
        this.bottomLeft = bottomLeft;
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
    }
    
    /**
     * Returns the Center of the BoundingBox
     */
    public Coordinate getCenter() {
        // Takes x from the top edge and y from the right edge, so the corners are assumed
        // axis-aligned. For example topLeft (0,4), topRight (6,4) and bottomRight (6,0) give
        // (3,2).
        double x = topLeft.getX() + (topRight.getX() - topLeft.getX()) / 2;
        double y = bottomRight.getY() + (topRight.getY() - bottomRight.getY()) / 2;
        return new Coordinate(x, y);
    }

    /**
     * Returns the Coordinate of the Bottom Left point
     */
    public Coordinate getBottomLeft() {
        return bottomLeft;
    }

    /**
     * Returns the Coordinate of the Top Left point
     */
    public Coordinate getTopLeft() {
        return topLeft;
    }

    /**
     * Returns the Coordinate of the Top Right point
     */
    public Coordinate getTopRight() {
        return topRight;
    }

    /**
     * Returns the Coordinate of the Bottom Right point
     */
    public Coordinate getBottomRight() {
        return bottomRight;
    }

    /**
     * Converts this BoundingBox into a Footprint
     */
    public Footprint toFootprint() {
        Footprint boundF = new Footprint();

        // If addLine rejects any edge, the partial footprint is discarded. It is replaced by the
        // single diagonal from bottomLeft to topRight, or left empty when those corners are equal.
        // An exception from that diagonal is not caught.
        try {
            boundF.addLine(bottomLeft, topLeft);
            boundF.addLine(topLeft, topRight);
            boundF.addLine(topRight, bottomRight);
            boundF.addLine(bottomRight, bottomLeft);
        } catch (IllegalArgumentException ex) {
            boundF = new Footprint();
            if (!bottomLeft.equals(topRight)) {
                boundF.addLine(bottomLeft, topRight);
            }
        }

        return boundF;

    }

    /**
     * Converts this BoundingBox into a GeneralPath
     */
    public GeneralPath toGeneralPath() {
        // Built from toFootprint, so it reflects the diagonal or empty fallback when an edge was
        // rejected.
        return this.toFootprint().constructGeneralPath();
    }
}
