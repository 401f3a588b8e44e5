/*
 * Generates a Python script that loads a matrix of per-pattern normalised descriptor values, one
 * row per pattern and one column per descriptor, then draws the correlation matrix of the
 * descriptors as a heat map. contents() writes the imports and matrix, calls python24 or python3
 * for the plot and tick labels, then saves and shows the figure. The python24 flag also picks the
 * file name suffix.
 */
package phd.dupenois.ci.outputfiles;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import phd.dupenois.ci.DotPatternAnalysis;
import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.utilities.StringUtils;

public class CorrelationMapFile extends OutFile
{
	
	private boolean python24;
	/**
	 * Map key iteration order fixes both the column order and the label order; each entry's
	 * perPatternNormalised needs at least patternCount values.
	 */
	HashMap<Class<? extends Descriptor> , DotPatternAnalysis.DescriptorValues> descriptorValues;
	
	private int patternCount;
	
	public CorrelationMapFile(File dir, boolean python24, int patterncount,
									 HashMap<Class<? extends Descriptor> ,
													 DotPatternAnalysis.DescriptorValues> descriptorValues)
	{
		super(dir, "correlationHeatMap" + (python24 ? "24" : "3") + ".py");
		this.python24 = python24;
		this.descriptorValues = descriptorValues;
		this.patternCount = patterncount;
	}
	
	@Override
	void contents() throws IOException
	{
		append("import matplotlib.pyplot as pplot").append(StringUtils.nl);
		append("import pylab as lab").append(StringUtils.nl);
		append("import numpy as np").append(StringUtils.nl);
		append("values = np.array([");
		// A pattern row is kept only if every value is finite. A row's comma and "[" are written
		// only once it is kept, so a dropped row leaves nothing behind.
		boolean rowWritten = false;
		
		StringBuilder descnames = new StringBuilder();
		boolean builtDescNames = false;
		
		for (int p = 0; p < patternCount; p++)
		{
			StringBuilder dummyCorrelationNormLinePy = new StringBuilder();
			boolean correlationNormValid = true;
			
			int d = 0;
			Iterator<Class<? extends Descriptor>> iter = descriptorValues.keySet().iterator();
			while (iter.hasNext())
			{
				Class<? extends Descriptor> descKey = iter.next();
				// Labels are gathered on the first pattern only, in the same key order as the
				// values; with patternCount 0 none are gathered and the matrix is empty.
				if(!builtDescNames)
				{
					if(d!=0)
						descnames.append(",");
					descnames.append("'").append(descKey.getSimpleName()).append("'");
				}
				
				if (d != 0 && correlationNormValid)
				{
					dummyCorrelationNormLinePy.append(",");
				}
				if (correlationNormValid)
				{
					double val = descriptorValues.get(descKey).perPatternNormalised[p];
					dummyCorrelationNormLinePy.append(val);
					// Values 0.2, NaN, 0.5 append 0.2 and NaN, fail at NaN, never read 0.5, and
					// drop the row.
					correlationNormValid = (!Double.isNaN(val) && !Double.isInfinite(val));
				}
				d++;
			}
			builtDescNames = true;
			
			if (correlationNormValid)
			{
				if (rowWritten)
				{
					append(",").append(StringUtils.nl);
				}
				append("[").append(dummyCorrelationNormLinePy.toString()).append("]");
				rowWritten = true;
			}
		}
		append("])").append(StringUtils.nl);
		if (python24)
			python24(descnames.toString());
		else
			python3(descnames.toString());
		// The same figure is saved with the grey colormap and then with jet before it is shown.
		append("lab.gray()").append(StringUtils.nl);
		append("lab.savefig('DescriptorCorrelationHeatMapGray.png', bbox_inches='tight')")
						 .append(StringUtils.nl);
		append("lab.jet()").append(StringUtils.nl);
		append("lab.savefig('DescriptorCorrelationHeatMap.png', bbox_inches='tight')")
						 .append(StringUtils.nl);
		
		append("lab.show()");
	}
	
	void python24(String descnames) throws IOException
	{
		// np.corrcoef treats rows as variables, so the transpose gives a descriptor-by-descriptor
		// matrix.
		append("axim = pplot.imshow(np.corrcoef(values.transpose()), interpolation='nearest')").append(StringUtils.nl);
		append("lab.title('Descriptors Correlation')").append(StringUtils.nl);
		append("lab.colorbar()").append(StringUtils.nl);
		append("lab.xticks(np.arange(")
						 .append(descriptorValues.keySet().size()+"")
						 .append("), [");
		append(descnames)
						 .append("], rotation=20, ha='right')")
						 .append(StringUtils.nl);
		// size()+1 is added as numbers before the empty string converts it, so 3 descriptors write
		// 4; the tick labels start with a blank entry.
		append("lab.yticks(np.arange(-1,").append(descriptorValues.keySet().size()+1+"").append("), [")
						 .append("'',");
		append(descnames).append("])").append(StringUtils.nl);
	}
	
	void python3(String descnames) throws IOException
	{
		append("axim = pplot.imshow(np.corrcoef(values.transpose()), interpolation='nearest')").append(StringUtils.nl);
		append("lab.title('Descriptors Correlation')").append(StringUtils.nl);
		append("lab.colorbar()").append(StringUtils.nl);
		append("lab.xticks(np.arange(")
						 .append(descriptorValues.keySet().size()+"")
						 .append("), [");
		append(descnames.toString())
						 .append("], rotation=20, ha='right')")
						 .append(StringUtils.nl);
		// One tick per descriptor from 0, each labelled with its name.
		append("lab.yticks(np.arange(0,")
						 .append(descriptorValues.keySet().size()+"")
						 .append("), [");
		append(descnames.toString())
						 .append("])")
						 .append(StringUtils.nl);
	}
	
}
