package phd.dupenois.ci.utilities;

/**
 * Holds things like line separators and tabs.
 */
public class StringUtils {
    /**
     * Shortcut to the line separator for the platform.
     */
    public static final String nl = System.getProperty("line.separator");
    /**
     * Shortcut to a tab character (for readability)
     */
    public static final String tab = "\t";
}
