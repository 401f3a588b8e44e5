/*
 * Builds small patterns and footprints by hand to check the upper and lower hull, two component
 * classifiers, iteration over an empty footprint and drawing a single dot. The square helper adds
 * the four edges of an axis-aligned square to a footprint.
 */
package phd.dupenois.ci.footprints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

import phd.dupenois.ci.dotpatterns.Dot;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.algorithms.upperlowerconvex.UpperAndLower;
import phd.dupenois.ci.footprints.classifier.JordanComponent;
import phd.dupenois.ci.footprints.classifier.SimplyConnectedComponents;
import phd.dupenois.ci.geometry.Coordinate;

/**
 * Footprints as the algorithms draw them and the classifiers read them.
 */
public class FootprintTest {

    private static void square(Footprint footprint, double from, double to) {
        Coordinate[] corners = {new Coordinate(from, from), new Coordinate(to, from), new Coordinate(to, to), new Coordinate(from, to)};
        for (int c = 0; c < 4; c++) {
            // (c + 1) % 4 joins the last corner back to the first, so the square is closed.
            footprint.addLine(corners[c], corners[(c + 1) % 4]);
        }
    }

    @Test
    public void theUpperAndLowerHullIsClosed() throws Exception {
        DotPattern pattern = new DotPattern();
        for (double[] dot : new double[][]{{0, 0}, {4, 0}, {4, 4}, {0, 4}, {2, 2}}) {
            pattern.addDot(new Dot(dot[0], dot[1]));
        }
        // finalise is called after the last dot is added and before the pattern is used.
        pattern.finalise();
        Footprint hull = new UpperAndLower().generateFootprint(pattern);
        // The centre dot (2, 2) is inside the hull, so only the four sides remain; the area is 4 ×
        // 4 = 16, taken as absolute since its sign can follow the winding direction.
        assertEquals(4, hull.getLines().length);
        assertEquals(16, Math.abs(hull.getArea()), 1e-9);
    }

    @Test
    public void classifiersReadEachComponent() {
        assertFalse(new Footprint().iterator().hasNext());
        Footprint square = new Footprint();
        square(square, 0, 10);
        assertTrue(new JordanComponent().isClassifierTrue(square));
        // the small square, listed first, lies inside the large one
        Footprint nested = new Footprint();
        // Order matters here: the inner square's lines are added before the outer one's.
        square(nested, 4, 6);
        square(nested, 0, 10);
        assertFalse(new SimplyConnectedComponents().isClassifierTrue(nested));
    }

    @Test
    public void aSingleDotIsDrawn() {
        DotPattern pattern = new DotPattern();
        pattern.addDot(new Dot(3, 3));
        pattern.finalise();
        BufferedImage image = pattern.getImage(20, 20);
        // The middle pixel of the 20 by 20 image is read, not the dot's own coordinates (3, 3).
        assertEquals(Color.BLUE.getRGB(), image.getRGB(10, 10));
    }
}
