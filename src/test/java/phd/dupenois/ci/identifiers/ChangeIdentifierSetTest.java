/*
 * Drives ChangeIdentifierSet through its redraw decision using counting identifiers and a
 * recording listener. It checks each way a set can call for a redraw: one identifier over its own
 * threshold with redraw on fail, more fails than maxFails, a failing proportion above its limit,
 * and a total change above the total threshold. It also checks the order in which identifiers are
 * asked, the concurrent mode, time steps, and loading and saving sets as XML. Each decision goes
 * through decide, which clears the recorders and initialises a set only on first use, so a reused
 * set keeps its state.
 */
package phd.dupenois.ci.identifiers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import phd.dupenois.ci.dotpatterns.Dot;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.identifiers.cardinality.PatternDotsCount;
import phd.dupenois.ci.identifiers.exceptions.ChangeIdentifierLoadException;
import phd.dupenois.ci.identifiers.exceptions.ChangeIdentifierSetNotInitialisedException;
import phd.dupenois.ci.identifiers.exceptions.ChangeIdentifierSetNotValidException;

/**
 * The rules by which a set calls for a redraw. Every identifier here counts dots, so going from
 * 10 dots to 15 gives each a change of 0.5 times its multiplier.
 */
public class ChangeIdentifierSetTest {

    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards, so saved and broken
     * set files never outlive a test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** What the set told its listener, in order */
    private List<String> events = new ArrayList<String>();
    /** The identifiers the set asked, in order */
    private List<ChangeIdentifier> asked = new ArrayList<ChangeIdentifier>();

    /**
     * Records only the calls the tests compare: broken-rule calls go into events as text, and
     * started identifiers go into asked; the other calls are ignored.
     */
    private ChangeIdentifierListener listener = new ChangeIdentifierListener() {
        public void exceptionThrown(Exception ex) {}
        public void startedChangeIdentifierSet(long timestamp) {}
        public void finishedChangeIdentifierSet(long timestamp) {}
        // Synchronized so that calls from the threads of a concurrent set add to the ArrayList one
        // at a time.
        public synchronized void startedChangeIdentifier(ChangeIdentifier identifier, long timestamp) { asked.add(identifier); }
        public void finishedChangeIdentifier(ChangeIdentifier identifier, long timestamp) {}
        public void changeIdentifierBrokenMaxFail(ChangeIdentifier identifier, int actual) { events.add("maxfails " + actual); }
        public void changeIdentifierBrokenOwnThreshold(ChangeIdentifier identifier, double change, double threshold, boolean redrawOnFail) {
            // Doubles print as Java formats them, so a change of 0.5 against 0.4 without redraw
            // becomes "own 0.5 0.4 false".
            events.add("own " + change + " " + threshold + " " + redrawOnFail);
        }
        public void changeIdentifierBrokenTotalThreshold(ChangeIdentifier identifier, double change, double threshold, double totalChange) {
            events.add("total " + totalChange);
        }
        public void changeIdentifierBrokenMaxFailProportionate(ChangeIdentifier identifier, double realRate) { events.add("proportion " + realRate); }
    };

    /**
     * Only the dot count matters to the identifiers here; y cycles through 0, 1 and 2, so the dots
     * do not all lie on one line.
     */
    private static DotPattern pattern(int dots) {
        DotPattern pattern = new DotPattern();
        for (int d = 0; d < dots; d++) {
            pattern.addDot(new Dot(d, d % 3));
        }
        pattern.finalise();
        return pattern;
    }

    private static ChangeIdentifierHolder holder(int priority, double threshold, boolean redrawOnFail, double multiplier) throws Exception {
        // Every holder wraps PatternDotsCount, so holders differ only in priority, threshold,
        // redraw on fail and multiplier.
        return new ChangeIdentifierHolder(".", PatternDotsCount.class.getName(), priority, threshold, redrawOnFail, multiplier);
    }

    private static ChangeIdentifierSet set(ChangeIdentifierHolder... holders) {
        // Holders are added in the order given; the tests show that priority, not this order,
        // decides which holder is asked first.
        ChangeIdentifierSet set = new ChangeIdentifierSet();
        set.setName("test");
        for (ChangeIdentifierHolder holder : holders) {
            set.add(holder);
        }
        return set;
    }

    private boolean decide(ChangeIdentifierSet set) throws Exception {
        events.clear();
        asked.clear();
        // Initialising only once lets a test call decide on the same set again and see the time
        // steps carry over.
        if (!set.isInitialised()) {
            set.initialise(listener);
        }
        // Compares the pattern of the last redraw, with 10 dots, against the current pattern, with
        // 15 dots.
        return set.redraw(null, pattern(10), pattern(15));
    }

    @Test
    public void aSetWithoutIdentifiersIsNotValid() throws Exception {
        try {
            set().initialise(listener);
            fail();
        } catch (ChangeIdentifierSetNotValidException expected) {
        }
    }

    @Test
    public void aSetMustBeInitialisedBeforeItDecides() throws Exception {
        try {
            set(holder(0, 1, true, 1)).redraw(null, pattern(10), pattern(15));
            fail();
        } catch (ChangeIdentifierSetNotInitialisedException expected) {
        }
    }

    @Test
    public void anIdentifierFailsAboveItsThresholdAndRedrawsWhenItRedrawsOnFail() throws Exception {
        // A change of 0.5 against a threshold of 0.6 does not fail, so no listener call is made.
        assertFalse(decide(set(holder(0, 0.6, true, 1))));
        assertEquals(Arrays.asList(), events);

        // 0.5 is above 0.4, so the identifier fails and is reported, but without redraw on fail
        // the set does not redraw.
        assertFalse(decide(set(holder(0, 0.4, false, 1))));
        assertEquals(Arrays.asList("own 0.5 0.4 false"), events);

        assertTrue(decide(set(holder(0, 0.4, true, 1))));

        // the multiplier scales the change before it is compared
        assertTrue(decide(set(holder(0, 0.6, true, 2))));
        // 0.5 times 2 is 1.0, which is above 0.6.
        assertEquals(Arrays.asList("own 1.0 0.6 true"), events);
    }

    @Test
    public void moreFailsThanMaxFailsRedraw() throws Exception {
        // Both holders fail, with 0.5 above 0.4, and neither redraws on its own, so only the fail
        // count can call for a redraw.
        ChangeIdentifierSet set = set(holder(0, 0.4, false, 1), holder(1, 0.4, false, 1));
        set.setMaxFails(1);
        assertTrue(decide(set));
        // The two own-threshold events come first, then the fail count of 2, which is above the
        // limit of 1.
        assertEquals("maxfails 2", events.get(2));

        set.setMaxFails(2);
        // 2 fails are not more than a limit of 2.
        assertFalse(decide(set));
        // A limit of 0 turns the rule off rather than redrawing on any fail.
        set.setMaxFails(0);
        assertFalse(decide(set));
    }

    @Test
    public void aProportionOfFailsAboveTheLimitRedraws() throws Exception {
        // The middle holder, with a threshold of 1, passes, so 2 of 3 fail.
        ChangeIdentifierSet set = set(holder(0, 0.4, false, 1), holder(1, 1, false, 1), holder(2, 0.4, false, 1));
        set.setMaxFailsProportionate(0.5);
        assertTrue(decide(set));
        // 2 of 3 is about 0.667, which is above 0.5, so the rule breaks; a limit of 0.7 is not
        // reached, and 0 turns the rule off.
        assertEquals("proportion " + 2d / 3, events.get(2));

        set.setMaxFailsProportionate(0.7);
        assertFalse(decide(set));
        set.setMaxFailsProportionate(0);
        assertFalse(decide(set));
    }

    @Test
    public void aTotalChangeAboveTheTotalThresholdRedraws() throws Exception {
        // With thresholds of 1, neither holder fails, so only the total change, 0.5 + 0.5 = 1.0,
        // can call for a redraw.
        ChangeIdentifierSet set = set(holder(0, 1, false, 1), holder(1, 1, false, 1));
        set.setTotalThreshold(0.8);
        assertTrue(decide(set));
        assertEquals(Arrays.asList("total 1.0"), events);

        // A total of 1.0 is not above a threshold of 1, and a threshold of 0 turns the rule off.
        set.setTotalThreshold(1);
        assertFalse(decide(set));
        set.setTotalThreshold(0);
        assertFalse(decide(set));
    }

    @Test
    public void identifiersAreAskedByPriorityUntilOneCallsForARedraw() throws Exception {
        // Priorities 2, 0 and 1 are added out of order. first passes with 0.5 against 1, and
        // second fails with 0.5 times 3 = 1.5 against 0.4 and redraws on fail, so last is never
        // asked.
        ChangeIdentifierHolder last = holder(2, 0.4, true, 1);
        ChangeIdentifierHolder first = holder(0, 1, true, 1);
        ChangeIdentifierHolder second = holder(1, 0.4, true, 3);
        ChangeIdentifierSet set = set(last, first, second);

        assertTrue(decide(set));
        assertEquals(Arrays.asList(first.getInstance(), second.getInstance()), asked);
        // The snapshot keeps only the changes of the two identifiers asked, in the order they were
        // asked.
        assertArrayEquals(new double[]{0.5, 1.5}, set.getSnapshot().changes, 0);
        assertTrue(set.getSnapshot().redraw);

        // every holder's time step goes up, asked or not, and initialise starts them again
        decide(set);
        for (ChangeIdentifierHolder holder : set.getChangeIdentifierHolders()) {
            assertEquals(2, holder.getTimeStep());
        }
        set.initialise(listener);
        assertEquals(0, last.getTimeStep());
    }

    @Test
    public void aConcurrentSetComputesEveryChangeAndDecidesTheSame() throws Exception {
        // The same holders as above, but a concurrent set asks all three, while its snapshot and
        // decision match the sequential run.
        ChangeIdentifierSet set = set(holder(2, 0.4, true, 1), holder(0, 1, true, 1), holder(1, 0.4, true, 3));
        set.setConcurrent(true);
        assertTrue(decide(set));
        assertEquals(3, asked.size());
        assertArrayEquals(new double[]{0.5, 1.5}, set.getSnapshot().changes, 0);
    }

    @Test
    public void aSavedSetLoadsBackTheSame() throws Exception {
        ChangeIdentifierSet set = new ChangeIdentifierSet();
        // The path is resolved against the working directory, so the test must run from the
        // project root.
        set.loadFromXML("examples/sets/extent.cis");
        assertEquals("Extent", set.getName());
        assertEquals(1, set.getMaxFails());
        assertEquals(0.5, set.getTotalThreshold(), 0);
        ChangeIdentifierHolder[] holders = set.getChangeIdentifierHolders();
        assertEquals(2, holders.length);
        // The second holder of the example set is a Centroid identifier with a threshold of 0.02.
        assertEquals("phd.dupenois.ci.identifiers.metrics.Centroid", holders[1].getClassname());
        assertEquals(0.02, holders[1].getThreshold(), 0);

        File saved = temp.newFile("saved.cis");
        // The written XML is loaded into a new set and written again; matching strings show that
        // saving and loading keep everything toXMLString writes.
        Files.write(saved.toPath(), set.toXMLString().getBytes());
        ChangeIdentifierSet loaded = new ChangeIdentifierSet();
        loaded.loadFromXML(saved.getPath());
        assertEquals(set.toXMLString(), loaded.toXMLString());
    }

    @Test
    public void aSetThatCanNotBeReadFailsToLoad() throws Exception {
        File badXml = temp.newFile("bad.cis");
        // The file is cut off inside an attribute, so the XML cannot be parsed.
        Files.write(badXml.toPath(), "<changeidentifierset name=".getBytes());
        File unknownClass = temp.newFile("unknown.cis");
        // A copy of the cardinality example naming a class that does not exist, so the XML parses
        // but the identifier cannot be loaded.
        Files.write(unknownClass.toPath(), Files.readString(new File("examples/sets/cardinality.cis").toPath())
                .replace("PatternDotsCount", "NoSuchIdentifier").getBytes());
        // A missing file, broken XML and an unknown class must all surface as
        // ChangeIdentifierLoadException; fail names the file that loaded anyway.
        for (File file : new File[]{new File(temp.getRoot(), "missing.cis"), badXml, unknownClass}) {
            try {
                new ChangeIdentifierSet().loadFromXML(file.getPath());
                fail(file.getName());
            } catch (ChangeIdentifierLoadException expected) {
            }
        }
    }
}
