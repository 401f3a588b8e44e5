/*
 * Checks the geometry the package offers: coordinate-list statistics, nearest neighbours and
 * splits, line direction, the area of a shape with a hole, greatest-jump clustering and k-means
 * start-up. Most tests build their points through list, which pairs a flat run of numbers into
 * coordinates. Results are compared with a tolerance of 1e-9 or exactly.
 */
package phd.dupenois.ci.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

import phd.dupenois.ci.descriptors.connectedness.AgglomerativeClusteringGreatestJump;
import phd.dupenois.ci.dotpatterns.Dot;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.utilities.SymmetricAreaDifference;

/**
 * The measures that the descriptors and footprints rest on.
 */
public class GeometryTest {

    /**
     * Reads xy as x, y pairs, and the integer division drops an odd trailing number, so list(1, 2,
     * 3) holds the single coordinate (1, 2).
     */
    private static CoordinateList<Coordinate> list(double... xy) {
        Coordinate[] coordinates = new Coordinate[xy.length / 2];
        for (int c = 0; c < coordinates.length; c++) {
            coordinates[c] = new Coordinate(xy[2 * c], xy[2 * c + 1]);
        }
        return new CoordinateList<Coordinate>(coordinates);
    }

    /**
     * The squared deviations sum to 1 + 1 + 4 = 6, and the expected 2 is 6 over the three dots,
     * not over two, so the variance divides by the count.
     */
    @Test
    public void statisticsCountEveryDotAndTheSampleCorrelationOfALineIsOne() {
        // x values 0, 0 and 3: the mean is 1 and the deviations -1, -1 and 2
        assertEquals(2.0, list(0, 0, 0, 0, 3, 0).getVarianceX(), 1e-9);
        // Two points always lie on a straight line, and (0, 0) to (1, 2) rises, so the sample
        // correlation is exactly 1.
        assertEquals(1.0, list(0, 0, 1, 2).getSampleCoefficientCorrelation(), 1e-9);
    }

    @Test
    public void aNearestNeighbourIsNotTakenFromTheOtherDotsAnswer() {
        // Dot 0 is nearest to 10, at 10 apart, but 10 is nearest to 11, at 1 apart, so the
        // relation is not symmetric; assertSame requires the stored instances themselves.
        CoordinateList<Coordinate> dots = list(0, 0, 10, 0, 11, 0);
        Coordinate[] byX = dots.toArrayByX();
        assertSame(byX[1], dots.getNearestNeighbour(byX[0]));
        assertSame(byX[2], dots.getNearestNeighbour(byX[1]));
    }

    @Test
    public void aListSplitsIntoTwoHalves() {
        CoordinateList[] halves = list(0, 0, 1, 1).splitByX();
        assertEquals(1, halves[0].size());
        assertEquals(1, halves[1].size());
        // Five dots split 3 and 2, so an odd count puts the extra dot in the first half.
        halves = list(0, 0, 1, 1, 2, 2, 3, 3, 4, 4).splitByY();
        assertEquals(3, halves[0].size());
        assertEquals(2, halves[1].size());
    }

    @Test
    public void linesPointTheWayTheyRunAndHoldTheirPoints() {
        // Running from x 5 back to x 2 gives an angle of pi, not 0, so the order of the end points
        // sets the direction.
        assertEquals(Math.PI, new Line(new Coordinate(5, 1), new Coordinate(2, 1), true).getAngleFromX(), 1e-9);
        // A vertical line, with x fixed at 3 and y running from 1 to 6.
        Line vertical = new Line(new Coordinate(3, 1), new Coordinate(3, 6), true);
        assertTrue(vertical.isOnLineSegment(vertical.getRandomCoordOnLine()));
    }

    @Test
    public void aHoleIsTakenOffTheArea() {
        Area ring = new Area(new Rectangle2D.Double(0, 0, 10, 10));
        // The 10 by 10 square less the 4 by 4 hole is 100 - 16 = 84.
        ring.subtract(new Area(new Rectangle2D.Double(2, 2, 4, 4)));
        assertEquals(84, SymmetricAreaDifference.getArea(ring), 1e-9);
    }

    @Test
    public void twoGroupsCloseTogetherAreTwoClusters() {
        DotPattern pattern = new DotPattern();
        // The gaps are 0.1, 0.8 and 0.1; the greatest jump is the 0.8 between 0.1 and 0.9, which
        // leaves two clusters.
        for (double x : new double[]{0, 0.1, 0.9, 1}) {
            pattern.addDot(new Dot(x, 0));
        }
        pattern.finalise();
        assertEquals(2.0, AgglomerativeClusteringGreatestJump.getValue(pattern), 0);
    }

    @Test
    public void kMeansStartsEvenWhenARandomPartitionLeavesAClusterEmpty() {
        // Ten dots, as many as the first constructor argument; only a non-empty result is asked
        // for.
        CoordinateList<Coordinate> dots = list(0, 0, 1, 5, 2, 3, 3, 8, 4, 1, 5, 7, 6, 2, 7, 9, 8, 4, 9, 6);
        assertTrue(new KMeansClustering(10, 0, dots).run().length > 0);
    }
}
