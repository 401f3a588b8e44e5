/*
 * Base for output files extended one string per call at the end of the existing file.
 */
package phd.dupenois.ci.outputfiles;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Wrapper for an append only file.
 */
public abstract class AppendFile extends OutFile
{
	public AppendFile(File directory, String name)
	{
		super(directory, name, true);
	}
	
	@Override
	void contents() throws IOException
	{
	
	}
	
	@Override
	public AppendFile append(String string) throws IOException
	{
		if (writer == null)
			writer = new BufferedWriter(new FileWriter(new File(directory, name), true));
		writer.append(string);
		// Closing after each write flushes it and lets the next call reopen in append mode.
		writer.close();
		writer = null;
		return this;
	}
}
