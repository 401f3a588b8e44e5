package phd.dupenois.ci.identifiers;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phd.dupenois.ci.dotpatterns.Dot;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.identifiers.misc.KurtosisIdentifier;
import phd.dupenois.ci.identifiers.orientation.OLSGradientIdentifier;
import phd.dupenois.ci.identifiers.orientation.PCVectorGradientIdentifier;

/**
 * The changes that identifiers measure between the pattern that last caused a redraw and the
 * current one.
 */
public class ChangeIdentifierTest {

    /**
     * Dots along a line of the given gradient, bunched at one end, with an excess kurtosis below 0
     */
    private static DotPattern line(double gradient) {
        DotPattern pattern = new DotPattern();
        for (int d = 0; d < 12; d++) {
            double x = d * d;
            pattern.addDot(new Dot(x, gradient * x + (d % 3)));
        }
        pattern.finalise();
        return pattern;
    }

    /**
     * A descriptor that was below zero at the last redraw: the change is still its size
     */
    @Test
    public void aChangeFromANegativeValueIsPositive() throws Exception {
        DotPattern falling = line(-1), rising = line(1);
        for (ChangeIdentifier identifier : new ChangeIdentifier[]{new OLSGradientIdentifier(), new PCVectorGradientIdentifier(), new KurtosisIdentifier()}) {
            double change = identifier.calculateChange(null, falling, rising);
            assertTrue(identifier.getClass().getSimpleName() + " " + change, change > 0);
        }
    }
}
