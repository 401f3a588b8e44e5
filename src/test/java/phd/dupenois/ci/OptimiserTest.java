/*
 * Calls the Optimiser's private getNonDominated by reflection on hand-built genotypes that set
 * only time taken and error, and checks which survive and in what order.
 */
package phd.dupenois.ci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import phd.dupenois.ci.Optimiser.Genotype;

/**
 * How the optimiser picks the sets that breed and survive into the next generation.
 */
public class OptimiserTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static Genotype genotype(double time, double error) {
        Genotype genotype = new Genotype();
        genotype.values = new double[Optimiser.VALUES];
        genotype.values[Optimiser.VALUE_TIME_TAKEN] = time;
        genotype.values[Optimiser.VALUE_ERROR] = error;
        return genotype;
    }

    @Test
    public void aCandidateThatAnEarlierOneDominatesIsNotSelected() throws Exception {
        Optimiser optimiser = new Optimiser(null, null, null, new File[0], temp.getRoot(), 1, 2, 1);
        // The parameter type must match the declared one exactly; getDeclaredMethod does not
        // accept a supertype.
        Method getNonDominated = Optimiser.class.getDeclaredMethod("getNonDominated", ArrayList.class);
        getNonDominated.setAccessible(true);
        // worse loses to best on both values (2 > 1), while faster has lower time but higher
        // error, so neither it nor best dominates the other; the survivors keep their input order.
        Genotype best = genotype(1, 1), worse = genotype(2, 2), faster = genotype(0.5, 3);
        Genotype[] selected = (Genotype[]) getNonDominated.invoke(optimiser, new ArrayList<Genotype>(Arrays.asList(best, worse, faster)));
        assertEquals(2, selected.length);
        assertSame(best, selected[0]);
        assertSame(faster, selected[1]);
    }
}
