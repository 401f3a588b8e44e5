package phd.dupenois.ci.geometry;

import phd.dupenois.ci.footprints.Footprint;

/**
 * Quadrant point-in-polygon test:
 * Each vertex of the footprint is placed in one of 4 quadrants around the
 * point being tested (see {@link #whichQuadrant(Coordinate, Coordinate)}).
 *
 * Walking round the vertices, the change in quadrant between consecutive
 * vertices is summed. A change of three quadrants is really a single step the
 * other way round, and a change of two quadrants is resolved by which side of
 * the edge the point lies on.
 *
 * The point is inside the footprint if the total comes to a full turn (4 or -4).
 */
public class QuadrantCheck {

    public static boolean pointInFootprint(Footprint footprint, Coordinate point) {

        Coordinate[] vertices = footprint.getCoordinates();

        if (vertices.length == 0) {
            return false;
        }

        int total = 0;
        Coordinate currentVertex = vertices[0];
        int vertexQuadrant = whichQuadrant(point, currentVertex);

        // A point that is itself a vertex counts as inside before any quadrant arithmetic.
        for (int i = 0; i < vertices.length; i++) {
            if (vertices[i].equalsCheck(point)) {
                return true;
            }
        }

        // i runs to vertices.length so the last edge wraps back to vertex 0 and closes the ring.
        for (int i = 1; i <= vertices.length; i++) {
            Coordinate nextVertex;
            if (i == vertices.length) {
                nextVertex = vertices[0];
            } else {
                nextVertex = vertices[i];
            }

            int nextVertexQuadrant = whichQuadrant(point, nextVertex);
            int quadrantChange = nextVertexQuadrant - vertexQuadrant;
            // Two equal consecutive vertices make this constructor throw IllegalArgumentException.
            Line edge = new Line(currentVertex, nextVertex, true);
            switch (quadrantChange) {
                case -3:
                    quadrantChange = 1;
                    break;
                // A jump of two quadrants could pass either side of the point, so the edge's side
                // decides. A point on the edge's line keeps the raw value.
                case -2:
                    if (edge.isCoordinateLeftOfLine(point)) {
                        quadrantChange = 2;
                    }
                    break;
                case +2:
                    if (edge.isCoordinateRightOfLine(point)) {
                        quadrantChange = -2;
                    }
                    break;
                case +3:
                    quadrantChange = -1;
                    break;
            }
            total += quadrantChange;
            vertexQuadrant = nextVertexQuadrant;
            currentVertex = nextVertex;
        }


        if (Math.abs(total) == 4) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Quadrants 1 to 4 run counter-clockwise from lower-left. A vertex level with the point counts
     * as right of it on x and above it on y.
     */
    public static int whichQuadrant(Coordinate point, Coordinate vertex) {
        return vertex.getX() < point.getX() ? (vertex.getY() < point.getY() ? 1 : 4) : (vertex.getY() < point.getY() ? 2 : 3);
    }
}
