/*
 * Runs Main as a separate Java process through the main helper, which keeps the merged console
 * text in output and the exit code in status. Each test then checks those two fields or the single
 * run folder Main makes inside a fresh temporary folder. runFolder and the file checks must follow
 * a main call, since they read what that run wrote and use its output as the failure message.
 */
package phd.dupenois.ci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job of the program run as a user runs it: Main in its own JVM, on the example input.
 */
public class MainTest {

    /**
     * Gives each test its own folders, removed afterwards, so every newFolder call hands Main an
     * empty output location and runFolder finds only that run's folder.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Each main call overwrites both fields, so a test that runs Main several times checks them
     * after every call.
     */
    private int status;
    private String output;

    private void main(String... args) throws Exception {
        // The child uses this JVM's java binary and class path, so it runs the same compiled Main
        // as the test.
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "phd.dupenois.ci.Main"));
        command.addAll(Arrays.asList(args));
        // Standard error is merged into the captured text so that error messages can be compared
        // with output.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading the stream to its end before waitFor keeps the child from blocking on a full
        // output pipe; the bytes are decoded with the platform's default charset.
        output = new String(process.getInputStream().readAllBytes());
        status = process.waitFor();
    }

    /**
     * The folder a run made, named from the output name and a stamp
     */
    private File runFolder(File out) {
        File[] made = out.listFiles();
        // Exactly one entry is expected, and a failing run shows Main's console text as the
        // message.
        assertEquals(output, 1, made.length);
        return made[0];
    }

    private List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath());
    }

    @Test
    public void helpListsEveryOption() throws Exception {
        main("-h");
        assertEquals(0, status);
        // Help lines are key, name and description separated by tabs, as ArgsReader.helpText
        // writes them, so these strings must keep the tab characters.
        assertTrue(output, output.contains("-d\tDot Pattern Folder\tInput dot pattern folder containing stream"));
        assertTrue(output, output.contains("-q\tQuiet\tRun quiet; without console output"));
        // The count is of lines after trimming, so registering or removing an option changes it.
        assertEquals(18, output.trim().split("\n").length);
    }

    @Test
    public void missingOptionsAreAllReported() throws Exception {
        main();
        // With no arguments all five required options are reported, one per line and in this
        // order, rather than stopping at the first.
        assertEquals(1, status);
        assertEquals(Arrays.asList("No dot pattern location specified", "No footprint algorithm location specified",
                "No output location specified", "No change identifier set specified", "No output name specified"),
                Arrays.asList(output.trim().split("\n")));

        // Optimisation mode asks for its three numbers instead of a change identifier set: -c is
        // absent yet not reported.
        main("-opt", "-d", "x", "-f", "chihull", "-o", "y", "-n", "z");
        assertEquals(1, status);
        assertEquals(Arrays.asList("No optimiser generations given", "No optimiser population given", "No optimiser evaluations given"),
                Arrays.asList(output.trim().split("\n")));

        // Pattern analysis needs neither -f nor -c; the trailing -optgen has no value, so
        // ArgsReader.loadArgs leaves it unset and no message follows from it.
        main("-pa", "-d", "x", "-o", "y", "-optgen");
        assertEquals(1, status);
        assertEquals("No output name specified", output.trim());
    }

    @Test
    public void normalRunRedrawsAsTheSetDecides() throws Exception {
        File out = temp.newFolder();
        main("-d", "examples/streams/spread", "-f", "chihull", "-c", "examples/sets/cardinality.cis", "-o", out.getPath(), "-n", "one set", "-q");
        File run = runFolder(out);
        // The space in "one set" becomes an underscore, and a bracketed stamp follows the name.
        assertTrue(run.getName().startsWith("one_set["));
        String[] files = run.list();
        Arrays.sort(files);
        assertEquals(Arrays.asList("changeidentifier.cis", "details.txt", "symmetric_area_diff.py", "time_comparison.py",
                "timestep_symmetricareadiff.csv", "timestep_timeswithout_timeswith.csv"), Arrays.asList(files));
        // 24, 22, 20, 18 and 16 dots: only a change of more than a tenth from the last redraw redraws
        List<String> diffs = lines(new File(run, "timestep_symmetricareadiff.csv"));
        // One header line and one row for each of the stream's five patterns.
        assertEquals(6, diffs.size());
        for (int step = 0; step < 5; step++) {
            double diff = Double.parseDouble(diffs.get(step + 1).split(",")[1]);
            // Counting the change against the dots at the last redraw: step 0 draws; step 1 is 2
            // of 24, under a tenth, so the old footprint stays and differs; step 2 is 4 of 24, a
            // redraw with no difference; step 3 is 2 of 20, exactly a tenth and not more; step 4
            // is 4 of 20, another redraw.
            assertEquals("step " + step, step % 2 == 1, diff > 0);
        }
        assertEquals(6, lines(new File(run, "timestep_timeswithout_timeswith.csv")).size());
    }

    @Test
    public void folderOfSetsRunsEachAndCompares() throws Exception {
        File out = temp.newFolder();
        main("-d", "examples/streams/spread", "-f", "upperlower", "-c", "examples/sets", "-o", out.getPath(), "-n", "sets", "-q");
        File run = runFolder(out);
        // Each set gets a subfolder with its own details and saved set, while the comparison
        // scripts sit at the top of the run folder.
        for (String name : new String[]{"Cardinality/details.txt", "Extent/details.txt", "Extent/changeidentifier.cis",
                "time_comparison.py", "symmetric_area_diff.py", "time_vs_error_total.py"}) {
            assertTrue(output + name, new File(run, name).isFile());
        }
        // each set's total error keeps the fractions of its steps' differences
        String totals = lines(new File(run, "time_vs_error_total.py")).get(5);
        for (String set : new String[]{"Cardinality", "Extent"}) {
            double total = 0;
            // subList(1, 6) skips the header and takes the five step rows; the sum is matched as
            // Double.toString text on the script's sixth line, so the script must print the
            // unrounded double.
            for (String line : lines(new File(run, set + "/timestep_symmetricareadiff.csv")).subList(1, 6)) {
                total += Double.parseDouble(line.split(",")[1]);
            }
            assertTrue(totals, totals.contains(Double.toString(total)));
        }
    }

    @Test
    public void savedSetRunsAgain() throws Exception {
        File first = temp.newFolder();
        main("-d", "examples/streams/drift", "-f", "chihull", "-c", "examples/sets/extent.cis", "-o", first.getPath(), "-n", "first", "-q");
        // The set file written into the first run folder is fed back as -c.
        File saved = new File(runFolder(first), "changeidentifier.cis");
        File second = temp.newFolder();
        main("-d", "examples/streams/drift", "-f", "chihull", "-c", saved.getPath(), "-o", second.getPath(), "-n", "second", "-q");
        File rerun = runFolder(second);
        // Both the rewritten set file and the per-step differences must match the first run line
        // for line, so saving and reloading a set changes none of its values.
        assertEquals(lines(saved), lines(new File(rerun, "changeidentifier.cis")));
        assertEquals(lines(new File(saved.getParentFile(), "timestep_symmetricareadiff.csv")),
                lines(new File(rerun, "timestep_symmetricareadiff.csv")));
    }

    @Test
    public void everyFootprintAlgorithmRunsAStream() throws Exception {
        // The names -f accepts; each must give a header plus five step rows on the spread stream.
        for (String algorithm : new String[]{"chihull", "upperlower", "minboundingbox", "alphashape", "swingingarm-asc", "swingingarm-desc"}) {
            File out = temp.newFolder();
            main("-d", "examples/streams/spread", "-f", algorithm, "-c", "examples/sets/cardinality.cis", "-o", out.getPath(), "-n", algorithm, "-q");
            assertEquals(algorithm + output, 6, lines(new File(runFolder(out), "timestep_symmetricareadiff.csv")).size());
        }
    }

    @Test
    public void changeIdentifierAnalysis() throws Exception {
        File out = temp.newFolder();
        // -d and -c name folders and -f lists two algorithms separated by a comma; evaluation
        // folders eval[1] and eval[2] are both checked below.
        main("-cia", "-d", "examples/streams", "-c", "examples/sets", "-f", "chihull,upperlower", "-cieval", "2", "-o", out.getPath(), "-n", "cia", "-q");
        File run = runFolder(out);
        // a line per set, stream and algorithm, whose error per step is its total over the 5 steps
        List<String> analysis = lines(new File(run, "CIAnalysis.csv"));
        // A header plus one row for each of 2 sets, 2 streams (spread and drift) and 2 algorithms.
        assertEquals(output, 9, analysis.size());
        for (String line : analysis.subList(1, 9)) {
            String[] columns = line.split(",");
            assertEquals(line, Double.parseDouble(columns[8]) / 5, Double.parseDouble(columns[7]), 1e-9);
        }
        for (String name : new String[]{"Cardinality/spread/chihull/eval[2]/time_comparison.py", "Extent/drift/upperlower/eval[1]/symmetric_area_diff.py",
                "BySet-time_vs_error_total.py", "time_vs_pattern_total.py", "summary.txt"}) {
            assertTrue(name, new File(run, name).isFile());
        }
        // The recorded command follows the order the options were registered, not the order typed,
        // with properties as key and quoted value and set flags as the bare key, as
        // ArgsReader.toString builds it.
        assertTrue(lines(new File(run, "summary.txt")).contains("runCommand = -d \"examples/streams\" -f \"chihull,upperlower\" -o \""
                + out.getPath() + "\" -c \"examples/sets\" -n \"cia\" -cia -cieval \"2\" -q"));
    }

    @Test
    public void optimisation() throws Exception {
        File out = temp.newFolder();
        // Two generations of population two with one evaluation each; as in the missing-option
        // test, no -c is needed.
        main("-opt", "-optgen", "2", "-optpop", "2", "-opteval", "1", "-d", "examples/streams", "-f", "upperlower", "-o", out.getPath(), "-n", "opt", "-q");
        File run = runFolder(out);
        for (String name : new String[]{"generations/gen[0]/gen[0].py", "generations/gen[1]/sets[1].txt", "summary.txt",
                "ChangeIdentifierFrameworkVer2.jar", "rerun.bat"}) {
            assertTrue(output + name, new File(run, name).isFile());
        }
        // The rerun script's first line launches the program with the options in recorded order,
        // -opt first and then -optgen with its quoted value.
        assertTrue(lines(new File(run, "rerun.bat")).get(0).startsWith("java -jar ChangeIdentifierFrameworkVer2.jar -opt -optgen \"2\""));
    }

    @Test
    public void patternAnalysis() throws Exception {
        File out = temp.newFolder();
        // Pattern analysis takes only a stream, an output folder and a name.
        main("-pa", "-d", "examples/streams/spread", "-o", out.getPath(), "-n", "pa", "-q");
        File run = runFolder(out);
        // each of the two built-in descriptor sets keeps its own clustering text and dendrogram
        for (String name : new String[]{"summary.txt", "ClusteringImages_Fastest/dendrogram.png", "ClusteringImages_Fastest No Agg/dendrogram.png",
                "agglomerativeClustering_Fastest.txt", "agglomerativeClustering_Fastest No Agg.txt", "dendrogram24_Fastest.py",
                "ClusteringImages_Fastest/sequence[0].png", "correlationHeatMap24.py", "descriptor_timings.py"}) {
            assertTrue(output + name, new File(run, name).isFile());
        }
        assertTrue(lines(new File(run, "summary.txt")).contains("dotPatternStreamLength = 5"));
        // the generated scripts are whole: a square distance matrix is clustered as distances, and
        // the timings interpolate as many points as the rows they keep
        assertTrue(lines(new File(run, "dendrogram27_Fastest.py")).contains("valuesLinkage = hcluster.linkage(distance.squareform(values, checks=False))"));
        for (String name : run.list()) {
            if (name.startsWith("descriptor_timings")) {
                List<String> script = lines(new File(run, name));
                assertTrue(name, script.contains("\tx = np.linspace(0,4,len(range(0,5,step)))"));
                assertTrue(name, script.contains("\tlines.append(pplot.plot(xnew, f(xnew), style, markevery=0))"));
            }
        }
    }

    @Test
    public void patternAnalysisNormalisesUpToEachDescriptorsOwnMaximum() throws Exception {
        File out = temp.newFolder();
        main("-pa", "-pamaxmin", "-d", "examples/streams/spread", "-o", out.getPath(), "-n", "pa", "-q");
        List<String> script = lines(new File(runFolder(out), "correlationHeatMap3.py"));
        List<double[]> rows = new ArrayList<double[]>();
        for (String line : script.subList(3, 8)) {
            String[] values = line.substring(line.lastIndexOf('[') + 1).replaceAll("[\\])]", "").split(",");
            double[] row = new double[values.length];
            for (int v = 0; v < values.length; v++) {
                row[v] = Double.parseDouble(values[v]);
            }
            rows.add(row);
        }
        // ExcessKurtosis is below 0 on every step of this stream, and reaches 1 as well
        for (int d = 0; d < rows.get(0).length; d++) {
            double max = Double.NEGATIVE_INFINITY;
            for (double[] row : rows) {
                max = Math.max(max, row[d]);
            }
            assertEquals(script.get(3), 1.0, max, 1e-9);
        }
    }

    @Test
    public void visualIsNotYetImplemented() throws Exception {
        // Each of the four modes, -fc among them, gets every option the other tests show it needs,
        // so only the -v message can appear; without -q it must still be the sole output.
        for (String mode : new String[]{"-opt", "-pa", "-cia", "-fc"}) {
            File out = temp.newFolder();
            main(mode, "-v", "-optgen", "1", "-optpop", "2", "-opteval", "1", "-d", "examples/streams", "-f", "chihull",
                    "-c", "examples/sets", "-o", out.getPath(), "-n", "visual");
            assertEquals(0, status);
            assertEquals("Not yet implemented visual system", output.trim());
            assertEquals(0, out.list().length);
        }
    }
}
