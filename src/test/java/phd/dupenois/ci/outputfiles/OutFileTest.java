/*
 * Writes two plotting scripts from hand-built inputs and checks fragments of the Python they
 * contain. The first is the correlation map's values array when the last pattern's value is not
 * finite. The second is the vertical line the symmetric area difference plot draws where the
 * footprint classification changed. Each script is written into a temporary folder and read back
 * through write.
 */
package phd.dupenois.ci.outputfiles;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import phd.dupenois.ci.DotPatternAnalysis;
import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.descriptors.extent.Cardinality;
import phd.dupenois.ci.dotpatterns.Dot;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.engine.results.Results;
import phd.dupenois.ci.engine.results.TimeStep;

/**
 * The plotting scripts written from cases that the example runs do not reach.
 */
public class OutFileTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private String write(OutFile file) throws Exception {
        file.write();
        // Line separators are turned into \n so the expected fragments match on any platform.
        return new String(Files.readAllBytes(file.getFile().toPath())).replace(System.lineSeparator(), "\n");
    }

    @Test
    public void aLastPatternWithANonFiniteValueLeavesNoEmptyRow() throws Exception {
        DotPatternAnalysis.DescriptorValues values = new DotPatternAnalysis.DescriptorValues(new Cardinality());
        // The third pattern's value is NaN; the expected array holds only the two finite rows and
        // closes straight after 0.5, with no empty row or trailing comma.
        values.perPatternNormalised = new double[]{0.25, 0.5, Double.NaN};
        HashMap<Class<? extends Descriptor>, DotPatternAnalysis.DescriptorValues> descriptors = new HashMap<Class<? extends Descriptor>, DotPatternAnalysis.DescriptorValues>();
        descriptors.put(Cardinality.class, values);
        String script = write(new CorrelationMapFile(temp.getRoot(), false, 3, descriptors));
        assertTrue(script, script.contains("values = np.array([[0.25],\n[0.5]])\n"));
    }

    @Test
    public void aChangedClassificationIsMarkedByAVerticalLine() throws Exception {
        DotPattern pattern = new DotPattern();
        pattern.addDot(new Dot(0, 0));
        pattern.finalise();
        Results results = new Results();
        for (int step = 0; step < 2; step++) {
            TimeStep timeStep = new TimeStep(step, pattern);
            timeStep.setSymmetricAreaDifference(5.5);
            // Only the second step, step 1, is marked as changed, so the expected line is drawn at
            // x = 1, with y running from 0 to 4.
            timeStep.setFootprintClassificationChanged(step == 1);
            results.addTimeStep(timeStep);
        }
        String script = write(new SymmetricAreaDiffFile(temp.getRoot(), results));
        assertTrue(script, script.contains("yrange = np.zeros(5)+1\npplot.plot(yrange, range(5), 'r')\n"));
    }
}
