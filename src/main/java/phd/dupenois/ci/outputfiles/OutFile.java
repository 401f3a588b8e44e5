/*
 * Base for the generated output files: subclasses write through the append overloads inside
 * contents(), and write() runs contents() and then closes the writer even if contents() throws.
 * The writer opens on the first append, so nothing is created or truncated until text is written.
 */
package phd.dupenois.ci.outputfiles;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Purpose: Base class for all output files
 */
public abstract class OutFile {

    File directory;
    String name;
    /**
     * When true, the file is opened for appending instead of being overwritten.
     */
    boolean append;

    protected BufferedWriter writer = null;

    static final SimpleDateFormat dir_dateformatter = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.UK);
    static final SimpleDateFormat pretty_dateformatter = new SimpleDateFormat("HH:mm dd/MMM/yyyy", Locale.UK);

    public OutFile(File directory, String name, boolean append) {
        this.directory = directory;
        this.name = name;
        this.append = append;
    }

    public OutFile(File directory, String name) {
        this(directory, name, false);
    }

    abstract void contents() throws IOException;

    public void write() throws IOException {
        try {
            contents();
        } finally {
            close();
        }
    }

    protected OutFile append(char c) throws IOException {
        return append(Character.toString(c));
    }

    protected OutFile append(int i) throws IOException {
        return append(Integer.toString(i));
    }

    protected OutFile append(double d) throws IOException {
        return append(Double.toString(d));
    }

    protected OutFile append(float f) throws IOException {
        return append(Float.toString(f));
    }

    protected OutFile append(long l) throws IOException {
        return append(Long.toString(l));
    }

    protected OutFile append(String string) throws IOException {
        if (writer == null)
            writer = new BufferedWriter(new FileWriter(new File(directory, name), append));
        writer.append(string);
        return this;
    }

    /**
     * Resets writer to null, so a later append reopens the file, truncating it again unless append
     * is true.
     */
    public void close() throws IOException {
        if (writer != null)
            writer.close();
        writer = null;
    }

    /**
     * Builds the same path the writer uses; it does not check that the file exists.
     */
    public File getFile() {
        return new File(directory, name);
    }
}
