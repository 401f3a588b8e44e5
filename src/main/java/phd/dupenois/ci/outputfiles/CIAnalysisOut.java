/*
 * Appends one CSV row per analysis run of a change identifier set on a dot pattern folder with a
 * footprint algorithm, writing a header row before the first row each instance writes. Header and
 * row both walk CSVColumn.values(), so declaration order fixes the column order.
 */
package phd.dupenois.ci.outputfiles;

import java.io.File;
import java.io.IOException;

import phd.dupenois.ci.ChangeIdentifierAnalysis;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgKeys;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgorithm;
import phd.dupenois.ci.identifiers.ChangeIdentifierSet;
import phd.dupenois.ci.utilities.StringUtils;

public class CIAnalysisOut extends OutFile
{
	/**
	 * Column definition for the csv file. These are the headers of the file.
	 */
	public enum CSVColumn
	{
		Set(0),
		Pattern(1),
		Algorithm(2),
		TimeTaken(3),
		TimeTakenWithout(4),
		TimeTakenPerStep(5),
		TimeTakenWithoutPerStep(6),
		ErrorPerStep(7),
		ErrorTotal(8);
		
		public final int index;
		
		CSVColumn(int  index)
		{
			this.index = index;
		}
	}
	
	/**
	 * Cleared after the header is written, so a new instance writes the header again before its
	 * first row.
	 */
	boolean first = true;
	
	public CIAnalysisOut(File directory)
	{
		super(directory, "CIAnalysis.csv", true);
	}
	
	@Override
	void contents() throws IOException
	{
	
	}
	
	public void addLine(ChangeIdentifierSet set, File dotPatternFolder, FootprintAlgorithm alg,
								  ChangeIdentifierAnalysis.RunResult result) throws IOException
	{
		// Suppresses the comma before the first cell of each line.
		boolean f = true;
		if (first)
		{
			for (CIAnalysisOut.CSVColumn col : CIAnalysisOut.CSVColumn.values())
			{
				if (!f)
				{
					append(",");
				}
				f = false;
				append(col.toString());
			}
			append(StringUtils.nl);
			first = false;
		}
		// Reset so the data row also starts without a comma.
		f = true;
		
		for (CIAnalysisOut.CSVColumn col : CIAnalysisOut.CSVColumn.values())
		{
			if (!f)
			{
				append(",");
			}
			f = false;
			// Each column maps to one source: set name, pattern folder name, algorithm key name,
			// then the run's timing and error figures.
			if (col == CIAnalysisOut.CSVColumn.Set)
			{
				append(set.getName());
			}
			else if (col == CIAnalysisOut.CSVColumn.Pattern)
			{
				append(dotPatternFolder.getName());
			}
			else if (col == CIAnalysisOut.CSVColumn.Algorithm)
			{
				append(FootprintAlgKeys.getKey(alg).name);
			}
			else if (col == CIAnalysisOut.CSVColumn.TimeTaken)
			{
				append(result.timeWith);
			}
			else if (col == CIAnalysisOut.CSVColumn.TimeTakenWithout)
			{
				append(result.timeWithout);
			}
			else if (col == CIAnalysisOut.CSVColumn.TimeTakenPerStep)
			{
				append(result.timeWithPerTimestep);
			}
			else if (col == CIAnalysisOut.CSVColumn.TimeTakenWithoutPerStep)
			{
				append(result.timeWithoutPerTimestep);
			}
			else if (col == CIAnalysisOut.CSVColumn.ErrorPerStep)
			{
				append(result.errorPerTimeStep);
			}
			else if (col == CIAnalysisOut.CSVColumn.ErrorTotal)
			{
				append(result.errorTotal);
			}
		}
		append(StringUtils.nl);
		close();
	}
	
}
