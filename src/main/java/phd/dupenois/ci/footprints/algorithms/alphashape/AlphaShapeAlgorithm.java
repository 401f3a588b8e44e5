/*
 * Builds a footprint from the edges of an alpha shape over a dot pattern. Alpha is the negative
 * reciprocal of the mean nearest-neighbour distance, and its magnitude is the radius of the
 * circles drawn through each pair of dots. Each unordered pair is tested once against every dot.
 * With negative alpha an edge is kept when one of its two circles holds no other dot, with
 * positive alpha when one holds all other dots, and with zero alpha when all other dots lie on one
 * side of the pair's line.
 */
package phd.dupenois.ci.footprints.algorithms.alphashape;

import java.util.ArrayList;
import java.util.Iterator;

import phd.dupenois.ci.dotpatterns.Dot;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgorithm;
import phd.dupenois.ci.geometry.Circle;
import phd.dupenois.ci.geometry.Line;

public class AlphaShapeAlgorithm extends FootprintAlgorithm {

    @Override
    public void initialise() {
        //No initialisation required
    }

    @Override
    public Footprint generateFootprint(DotPattern pattern) throws Exception {
        // Example: nearest-neighbour distances 1, 2 and 3 average to 2, so alpha is -0.5 and the
        // radius below is 2.
        double average_nearest_neighbour_dist = 0;
        for (Dot d : pattern.getByMinXMaxY()) {
            average_nearest_neighbour_dist += pattern.getNearestNeighbour(d).getDistance(d);

        }
        average_nearest_neighbour_dist = average_nearest_neighbour_dist / pattern.getByMinXMaxY().size();
        double alpha = -(1 / average_nearest_neighbour_dist);

        Footprint footprint = new Footprint();

        double radius = (alpha == 0) ? Double.POSITIVE_INFINITY : Math.abs(1 / alpha);

        ArrayList<Dot> dots = new ArrayList<Dot>(); //copy of the pattern's dots
        dots.addAll(pattern.getByMinXMaxY());
        // The pair loop removes dots from dots as it goes, so the containment and side tests use
        // this untouched copy, which holds every dot.
        ArrayList<Dot> allDots = (ArrayList<Dot>) dots.clone();
        Circle[] circles = null;
        for (Iterator<Dot> i = dots.iterator(); i.hasNext();) {
            Dot dot = i.next();
            for (Iterator<Dot> j = dots.iterator(); j.hasNext();) {
                Dot other = j.next();
                if (dot.equals(other)) {
                    continue;
                }
                if (alpha != 0) {
                    // Two points more than a diameter apart lie on no circle of this radius, so
                    // such pairs are skipped before any circles are asked for; with radius 2, dots
                    // 4.5 apart are skipped.
                    if (dot.getDistance(other) > radius * 2) {
                        continue;
                    }
                    // Both returned circles, at indexes 0 and 1, are tested below, and the edge is
                    // kept if either one passes.
                    circles = Circle.getCirclesFromCircumferencePoints(dot, other, radius);
                }
                if (alpha < 0) {
                    if (circleContainsNoDots(dot, other, circles[0], allDots)
                            || circleContainsNoDots(dot, other, circles[1], allDots)) {
                        //Add to boundary
                        footprint.addLine(new Line(dot, other, true));
                    }
                } else if (alpha > 0) {
                    if (circleContainsAllDots(dot, other, circles[0], allDots)
                            || circleContainsAllDots(dot, other, circles[1], allDots)) {
                        //Add to boundary
                        footprint.addLine(new Line(dot, other, true));
                    }
                } else {//alpha==0
                    if (halfPlaneCheck(dot, other, allDots)) {
                        footprint.addLine(new Line(dot, other, true));
                    }
                }
            }
            // Dropping the finished dot means later outer passes never pair with it again, so each
            // unordered pair is tried once and yields at most one line; the removal runs after the
            // inner iterator is done with the list.
            i.remove();
        }







        return footprint;



    }

    /**
     * This method checks to see if the line defined by {@code dot} and
     * {@code other} is a edge of a convex hull surrounding the dots, defined by
     * all dots being on one side of the lines created by {@code dot} and
     * {@code other}. This models the behaviour of alpha equal 0.
     *
     * @param dot
     * @param other
     * @param dots
     * @return Boolean
     */
    private boolean halfPlaneCheck(Dot dot, Dot other, ArrayList<Dot> dots) {
        Line plane = new Line(dot, other, false);
        Iterator<Dot> iter = dots.iterator();
        // The first dot that is not an endpoint sets the reference side that every later dot must
        // match.
        Dot dotcheck = iter.next();
        while ((dotcheck.equals(dot) || dotcheck.equals(other)) && iter.hasNext()) {
            dotcheck = iter.next();
        }
        boolean allOnOneSide = true;
        boolean checkLeft = plane.isCoordinateLeftOfLine(dotcheck);
        while (allOnOneSide && iter.hasNext()) {
            dotcheck = iter.next();
            if (dotcheck.equals(dot) || dotcheck.equals(other)) {
                continue;
            }
            boolean isLeft = plane.isCoordinateLeftOfLine(dotcheck);
            // This stays true only while each dot is on the same side as the reference, and the
            // loop ends at the first mismatch.
            allOnOneSide = (checkLeft && isLeft) || (!checkLeft && !isLeft);
        }
        return allOnOneSide;
    }

    /**
     * True when properContainsPoint holds for every dot other than the two on the circumference;
     * it stops at the first dot that fails.
     */
    private boolean circleContainsAllDots(Dot cpoint1, Dot cpoint2, Circle circle, ArrayList<Dot> dots) {
        Iterator<Dot> iter = dots.iterator();
        boolean containsDot = true;
        while (iter.hasNext() && containsDot) {
            Dot dot = iter.next();
            if (!dot.equals(cpoint1) && !dot.equals(cpoint2)) {
                containsDot = circle.properContainsPoint(dot);
            }
        }
        return containsDot;
    }

    /**
     * Mirror of the check above: true when properContainsPoint is false for every dot other than
     * the two endpoints, stopping at the first dot found inside.
     */
    private boolean circleContainsNoDots(Dot cpoint1, Dot cpoint2, Circle circle, ArrayList<Dot> dots) {
        Iterator<Dot> iter = dots.iterator();
        boolean containsNoDot = true;
        while (iter.hasNext() && containsNoDot) {
            Dot dot = iter.next();
            if (!dot.equals(cpoint1) && !dot.equals(cpoint2)) {
                containsNoDot = !circle.properContainsPoint(dot);
            }
        }
        return containsNoDot;
    }

    /**
     * Loads a pattern from a CSV file, finalises it and runs the algorithm once, discarding the
     * result.
     */
    public static void main(String[] args) throws Exception {
        DotPattern pattern = new DotPattern();
        pattern.load("/olib1/ecs_ug/cspg/someuser/DotPatternStreams/Random50/random[05].csv");
        pattern.finalise();

        AlphaShapeAlgorithm alg = new AlphaShapeAlgorithm();
        alg.generateFootprint(pattern);



    }
}
