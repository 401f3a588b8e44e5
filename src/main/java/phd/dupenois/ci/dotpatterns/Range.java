/*
 * Treats two coordinates as the lower-left and upper-right corners of an axis-aligned box, and
 * tests points and other boxes against it. The tests assume start has the smaller x and y.
 * allowCoincide decides whether points on the edges count as inside, and it defaults to true.
 */
package phd.dupenois.ci.dotpatterns;

import phd.dupenois.ci.geometry.Coordinate;

public class Range {

    private Coordinate start;
    private Coordinate finish;
    private boolean allowCoincide;

    public Range(Coordinate start, Coordinate finish) {
        this(start, finish, true);
    }

    public Range(Coordinate start, Coordinate finish, boolean allowCoincide) {
        this.start = start;
        this.finish = finish;
        this.allowCoincide = allowCoincide;
    }

    /**
     * True only when both corners of the other box are inside, which for an axis-aligned box means
     * the whole box is inside.
     */
    public boolean in(Range range) {
        if (in(range.getStart()) && in(range.getFinish())) {
            return true;
        }
        return false;
    }

    public boolean in(Coordinate coord) {
        if (isAllowCoincide()) {
            if (coord.getX() < getStart().getX()
                    || coord.getX() > getFinish().getX()
                    || coord.getY() < getStart().getY()
                    || coord.getY() > getFinish().getY()) {
                return false;
            }
        } else {
            // Comparisons are strict here: with start (0,0) and finish (10,10), the point (0,5)
            // counts as inside only when coinciding is allowed.
            if (coord.getX() <= getStart().getX()
                    || coord.getX() >= getFinish().getX()
                    || coord.getY() <= getStart().getY()
                    || coord.getY() >= getFinish().getY()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when exactly one corner of the other box is inside. Against (0,0)-(10,10), the box
     * (5,5)-(15,15) overlaps; a box lying wholly inside, or one enclosing this box, does not.
     */
    public boolean overlap(Range range) {
        if (in(range.getStart()) && !in(range.getFinish())) {
            return true;
        }
        if (!in(range.getStart()) && in(range.getFinish())) {
            return true;
        }
        return false;
    }

    public Coordinate getStart() {
        return this.start;
    }

    public Coordinate getFinish() {
        return this.finish;
    }

    public boolean isAllowCoincide() {
        return this.allowCoincide;
    }
}
