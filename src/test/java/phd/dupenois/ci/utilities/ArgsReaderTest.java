/*
 * Checks that ArgsReader reads a property's value from the argument after its key, treats flags as
 * standing alone, passes over an argument matching no key, and prints what it has read.
 */
package phd.dupenois.ci.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArgsReaderTest {

    @Test
    public void propertiesTakeTheNextArgumentAndFlagsStandAlone() {
        ArgsReader reader = new ArgsReader();
        reader.addProperty("-d", "Folder", "Input folder");
        reader.addFlag("-q", "Quiet", "Run quiet");
        reader.addProperty("-n", "Count", "How many");
        reader.addFlag("-v", "Visual", "Show it");
        // "stray" matches no key, and "-n" comes last with no value after it.
        reader.loadArgs(new String[]{"-q", "-d", "a folder", "stray", "-n"});

        assertTrue(reader.hasFlag("Quiet"));
        assertFalse(reader.hasFlag("Visual"));
        assertEquals("a folder", reader.getString("Folder"));
        // a property key with nothing after it stays unset
        assertFalse(reader.hasProperty("Count"));
        assertNull(reader.getString("Count"));
        // The value with a space comes back in quotes; the unset Count and the unused Visual do
        // not appear.
        assertEquals("-d \"a folder\" -q", reader.toString());

        // Loading again sets Count, which getInt reads as the number 12.
        reader.loadArgs(new String[]{"-n", "12"});
        assertEquals(12, reader.getInt("Count"));
    }
}
