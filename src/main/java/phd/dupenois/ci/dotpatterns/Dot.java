package phd.dupenois.ci.dotpatterns;

import phd.dupenois.ci.geometry.Coordinate;

/**
 * A single dot of a {@link DotPattern}.
 */
public class Dot extends Coordinate {

    public Dot(double x, double y) {
        super(x, y);
    }
}
