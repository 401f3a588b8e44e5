/*
 * Writes a Python script that uses matplotlib, pylab and numpy to scatter-plot timing values
 * against dot patterns, then saves and shows the chart. The constructor picks the script name from
 * perStep and stores the data, and contents() appends the imports, the value matrix, the plotting
 * loop, the axis settings, the legend and the save call, in that order. Row 0 of the matrix is
 * drawn as red diamonds and labelled as the run without change identifiers, each later row is
 * coloured and labelled from sets, and column i is plotted at x = i.
 */
package phd.dupenois.ci.outputfiles;

import java.io.File;
import java.io.IOException;

import phd.dupenois.ci.utilities.StringUtils;

public class TimeVsPatternFile extends OutFile
{
	File dir;
	double[][] timesVsPattern;
	String[] sets;
	String[] patterns;
	boolean perStep;
	
	public TimeVsPatternFile(File dir, double[][] timesVsPattern, String[] sets, String[] patterns, boolean perStep) 
	{
		// The script is named time_vs_pattern_per_timestep.py when perStep is true, otherwise
		// time_vs_pattern_total.py.
		super(dir, "time_vs_pattern_" + (!perStep ? "total" : "per_timestep") +".py");
		
		this.timesVsPattern = timesVsPattern;
		this.sets = sets;
		this.patterns = patterns;
		this.perStep = perStep;
	}

	@Override
	public void contents() throws IOException {
		
		this.append("import matplotlib.pyplot as pplot").append(StringUtils.nl)
		.append("import pylab as lab").append(StringUtils.nl)
		.append("import numpy as np").append(StringUtils.nl);
		
		this.append("values = np.array([").append(StringUtils.nl);
		
		// Tracks the largest value written, for the y-axis limit; because it starts at 0, a matrix
		// of only negative values gives a limit of 0.
		double maxTime = 0.0;
		
		for (int i=0;i<timesVsPattern.length; i++)
		{
			// A comma goes before every row and every value except the first, so the output is a
			// valid nested Python list.
			if(i != 0)
				this.append(",");
			
			this.append("[");
			
			for (int j=0;j<timesVsPattern[i].length; j++)
			{
				if(j!=0)
					this.append(",");
				
				this.append(Double.toString(this.timesVsPattern[i][j]));
				
				if(maxTime < timesVsPattern[i][j])
					maxTime = timesVsPattern[i][j];
			}
			
			this.append("]").append(StringUtils.nl);
		}
		
		this.append("])").append(StringUtils.nl);
		
		this.append("markerCollections = []").append(StringUtils.nl);
		
		
		this.append("pointMarkers=['o','s','^','>','v','<','d','p','h','+', 'x']").append(StringUtils.nl);
     	this.append("colours=['b','g','c','m','y','k']").append(StringUtils.nl);
		
		this.append("first = True").append(StringUtils.nl);
		// Only the first column's scatter handles are kept, one per row, so markerCollections
		// lines up with the legend labels in row order.
		this.append("for i in range(values.shape[1]):").append(StringUtils.nl)
		.append("\t").append("mark = pplot.scatter(i, values[0,i], s=100, c='r', marker='d')").append(StringUtils.nl)
		.append("\t").append("if first:").append(StringUtils.nl)
		.append("\t" + "\t").append("markerCollections.append(mark)").append(StringUtils.nl)
		.append("\t").append("for j in range(1,values.shape[0]):").append(StringUtils.nl)
		.append("\t" + "\t").append("m = j % len(pointMarkers)").append(StringUtils.nl)
		.append("\t" + "\t").append("c = j % len(colours)").append(StringUtils.nl)
		.append("\t" + "\t").append("mark = pplot.scatter(i, values[j,i], s=100, c=colours[c], marker=pointMarkers[m])").append(StringUtils.nl)
		.append("\t" + "\t").append("if first:").append(StringUtils.nl)
		.append("\t" + "\t"+"\t").append("markerCollections.append(mark)").append(StringUtils.nl)
		.append("\t").append("first = False").append(StringUtils.nl);
		
		this.append("lab.ylabel('").append(this.perStep ? "Time Taken Per Step (ns)" : "Total Time Taken (ns)").append("')").append(StringUtils.nl);
		this.append("lab.xlabel('").append("Pattern").append("')").append(StringUtils.nl);
		this.append("lab.xlim(0, ").append(this.patterns.length).append(")").append(StringUtils.nl);
		// The upper limit is written as an expression for Python to evaluate, so a maximum of 10.0
		// gives 10.0+((1.0/5.0)*10.0), i.e. 12.0, leaving headroom above the highest point.
		this.append("lab.ylim(0, ").append(Double.toString(maxTime)+"+((1.0/5.0)*"+Double.toString(maxTime)+")").append(")").append(StringUtils.nl);
		// Ticks run from -1 to patterns.length-1 with a blank first label, so pattern k is
		// labelled at x = k.
		this.append("lab.xticks(np.arange(-1,").append(""+this.patterns.length).append("), [").append("''");
		
		for (String p : patterns)
		{
			// Single quotes are escaped so a label cannot end the Python string literal early.
			this.append(",'").append(p.replace("'", "\\'")).append("'");
		}
		this.append("])").append(StringUtils.nl);
		
		// The fixed first label names row 0, so sets needs one label per remaining row for the
		// legend entries to match the rows.
		this.append("lgnd = lab.legend(markerCollections, ('W/o Change Identifiers'");
		for (String s : sets)
		{
			this.append(",'").append(s.replace("'", "\\'")).append("'");
		}
		this.append("), bbox_to_anchor=(1.05, 1), loc=2, borderaxespad=0.)").append(StringUtils.nl);
		
		
		this.append("lab.title('Time taken vs Pattern')").append(StringUtils.nl);
		
		// The image name follows perStep, and the legend patch is passed so the tight bounding box
		// includes the legend drawn outside the axes.
		this.append("lab.savefig('timetakenVsPattern_").append(this.perStep ? "PerStep": "Total").append(".png', bbox_inches='tight', bbox_extra_artists=[lgnd.legendPatch])").append(StringUtils.nl);
		this.append("lab.show()");
	}

}
