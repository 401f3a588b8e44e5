/*
 * Writes a Python script that uses matplotlib, pylab and numpy to chart computation time per time
 * step. Each constructor picks one of three layouts and stores only the data that layout reads.
 * contents() writes the shared imports, then dispatches on that choice to plain(), bySet() or
 * byAlgorithm(). Each layout embeds its numbers as a numpy array literal and draws one line per
 * column. It then adds a legend placed outside the axes to the right, saves a PNG and shows the
 * figure. The script's file name is passed to the OutFile constructor.
 */
package phd.dupenois.ci.outputfiles;

import java.io.File;
import java.io.IOException;

import phd.dupenois.ci.engine.results.Results;
import phd.dupenois.ci.engine.results.TimeStep;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgKeys;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgorithm;
import phd.dupenois.ci.identifiers.ChangeIdentifierSet;
import phd.dupenois.ci.utilities.StringUtils;

public class TimeComparisonFile extends OutFile{
	/**
	 * Selects the script layout; it is set by whichever constructor ran and read only by
	 * contents().
	 */
	private static enum Type {Plain, BySet, ByAlgorithm};
	Type type;
	File dir;
	Results test;
	/**
	 * Rows are time steps and columns are series; bySet and byAlgorithm write it row by row, so
	 * values[:,c] in the script is series c.
	 */
	double[][] timesTaken;
	ChangeIdentifierSet[] sets;
	FootprintAlgorithm[] algorithms;
	
	/**
	 * Plain layout reads both the with and the without timings from one Results, so timesTaken,
	 * sets and algorithms stay null.
	 */
	public TimeComparisonFile(File dir, Results test) {
		super(dir, "time_comparison.py");
		this.test = test;
		type = Type.Plain;
	}
	
	/**
	 * In this layout the legend lists each set name in order and then 'Without Change
	 * Identifiers'. That matches the plotting order: columns 1 onward first, then column 0.
	 */
	public TimeComparisonFile(File dir, double[][] timesTaken, ChangeIdentifierSet[] sets) {
		super(dir, "time_comparison.py");
		this.timesTaken = timesTaken;
		this.sets = sets;
		type = Type.BySet;
	}
	
	
	/**
	 * The with flag only picks the file name: true gives time_comparison_with.py and false gives
	 * time_comparison_without.py.
	 */
	public TimeComparisonFile(File dir, double[][] timesTaken, FootprintAlgorithm[] algorithms, boolean with) {
		super(dir, "time_comparison_"+(with ? "with" : "without")+".py");
		this.timesTaken = timesTaken;
		this.algorithms = algorithms;
		type = Type.ByAlgorithm;
	}

	@Override
	public void contents() throws IOException {
		append("import matplotlib.pyplot as pplot").append(StringUtils.nl);
		append("import pylab as lab").append(StringUtils.nl);
		append("import numpy as np").append(StringUtils.nl);
		if(type == Type.Plain){
			plain();
		}
		else if(type == Type.BySet){
			bySet();
		}
		else{
			byAlgorithm();
		}
	}

	private void plain()throws IOException {
		TimeStep[] timeSteps = test.getTimeSteps();
		// The loop walks timeSteps and reads timeStepsWithout at the same index, so row i pairs
		// both runs for step i.
		TimeStep[] timeStepsWithout = test.getTimeStepsWithoutChangeIdentifiers();
		append("values = np.array([").append(StringUtils.nl);
		for (int i = 0; i < timeSteps.length; i++) {
			// Each row becomes "[with,without],"; Python accepts the trailing comma inside the
			// list literal.
			append("[").append(Long.toString(timeSteps[i].getTimeTaken()));
			append(",").append(Long.toString(timeStepsWithout[i].getTimeTaken())).append("],").append(StringUtils.nl);
		}
		append("])").append(StringUtils.nl);
		append("lines = []").append(StringUtils.nl);
		append("lines.append(pplot.plot(values[:,0], 'o-'))").append(StringUtils.nl);
		// Column 0 (with change identifiers) is drawn as 'o-' and column 1 (without) as '+-.',
		// matching the legend order.
		append("lines.append(pplot.plot(values[:,1], '+-.'))").append(StringUtils.nl);
		append("lab.xlabel('Time Step')").append(StringUtils.nl);
		append("lab.ylabel('Computation Time')").append(StringUtils.nl);
		append("lgnd = lab.legend(lines, ('With Change Identifiers', 'Without Change Identifiers'), bbox_to_anchor=(1.05, 1), loc=2, borderaxespad=0.)").append(StringUtils.nl);
		append("lab.title('Change Identifier Timings')").append(StringUtils.nl);
		append("lab.savefig('ChangeIdentifierTimings.png', bbox_inches='tight')").append(StringUtils.nl);
		append("lab.show()");
	}
	
	private void bySet() throws IOException{
		append("values = np.array([").append(StringUtils.nl);
		for (int i = 0; i < timesTaken.length; i++) {
			// Commas go only between rows, so none follows the last row.
			if(i != 0){
				append(",").append(StringUtils.nl);
			}
			append("[");
			for (int j = 0; j < timesTaken[i].length; j++) {
				if(j != 0){
					append(",");
				}
				append(timesTaken[i][j]);
			}
			append("]");
		}
		append(StringUtils.nl).append("])").append(StringUtils.nl);
		append("lines = []").append(StringUtils.nl);
		append("lineStyles =['-','--','-.',':']").append(StringUtils.nl);
		append("lineMarkers=['.','o','1','2','3','s','*','H','+','x','D','|']").append(StringUtils.nl);
		// Columns 1 onward are drawn here, with style index d = column - 1; with three columns,
		// column 1 gets '.-' and column 2 gets 'o--'.
		append("for d in range(values.shape[1]-1):").append(StringUtils.nl);
		append("\t").append("l = d % len(lineStyles)").append(StringUtils.nl);
		append("\t").append("m = d % len(lineMarkers)").append(StringUtils.nl);
		append("\t").append("style = lineMarkers[m]+lineStyles[l]").append(StringUtils.nl);
		append("\t").append("lines.append(pplot.plot(values[:,d+1], style))").append(StringUtils.nl);
		// Column 0 is drawn last with style index shape[1]; with three columns that is
		// lineMarkers[3]+lineStyles[3] = '2:'.
		append("l = values.shape[1] % len(lineStyles)").append(StringUtils.nl);
		append("m = values.shape[1] % len(lineMarkers)").append(StringUtils.nl);
		append("style = lineMarkers[m]+lineStyles[l]").append(StringUtils.nl);
		append("lines.append(pplot.plot(values[:,0], style))").append(StringUtils.nl);
		append("lab.xlabel('Time Step')").append(StringUtils.nl);
		append("lab.ylabel('Computation Time (ns)')").append(StringUtils.nl);
		// semilogy makes the time axis logarithmic, so timings of very different size fit on one
		// chart.
		append("lab.semilogy()").append(StringUtils.nl);
		append("lgnd = lab.legend(lines, (");
		for (ChangeIdentifierSet s : sets) {
			// Single quotes in set names are backslash-escaped to keep the Python string literal
			// intact.
			append("'"+s.getName().replace("'", "\\'")+"'").append(',');
		}
		append("'Without Change Identifiers'), bbox_to_anchor=(1.05, 1), loc=2, borderaxespad=0.)").append(StringUtils.nl);
		append("lab.title('Change Identifier Timings')").append(StringUtils.nl);
		// Passing the legend patch as an extra artist lets the tight bounding box include the
		// legend drawn outside the axes.
		append("lab.savefig('EveryChangeIdentifierSetTimings.png', bbox_inches='tight', bbox_extra_artists=[lgnd.legendPatch])").append(StringUtils.nl);
		append("lab.show()");
	}
	
	private void byAlgorithm() throws IOException{
		append("values = np.array([").append(StringUtils.nl);
		for (int i = 0; i < timesTaken.length; i++) {
			if(i != 0){
				append(",").append(StringUtils.nl);
			}
			append("[");
			for (int j = 0; j < timesTaken[i].length; j++) {
				if(j != 0){
					append(",");
				}
				append(timesTaken[i][j]);
			}
			append("]");
		}
		append(StringUtils.nl).append("])").append(StringUtils.nl);
		append("lines = []").append(StringUtils.nl);
		append("lineStyles =['-','--','-.',':']").append(StringUtils.nl);
		append("lineMarkers=['.','o','1','2','3','s','*','H','+','x','D','|']").append(StringUtils.nl);
		// Unlike bySet, this loop draws every column from 0 onward.
		append("for d in range(values.shape[1]):").append(StringUtils.nl);
		append("\t").append("l = d % len(lineStyles)").append(StringUtils.nl);
		append("\t").append("m = d % len(lineMarkers)").append(StringUtils.nl);
		append("\t").append("style = lineMarkers[m]+lineStyles[l]").append(StringUtils.nl);
		append("\t").append("lines.append(pplot.plot(values[:,d], style))").append(StringUtils.nl);
		append("l = values.shape[1] % len(lineStyles)").append(StringUtils.nl);
		append("m = values.shape[1] % len(lineMarkers)").append(StringUtils.nl);
		append("style = lineMarkers[m]+lineStyles[l]").append(StringUtils.nl);
		append("lines.append(pplot.plot(values[:,0], style))").append(StringUtils.nl);
		append("lab.xlabel('Time Step')").append(StringUtils.nl);
		append("lab.ylabel('Computation Time (ns)')").append(StringUtils.nl);
		append("lab.semilogy()").append(StringUtils.nl);
		append("lgnd = lab.legend(lines, (");
		// Labels come from FootprintAlgKeys for each algorithm, in array order.
		for (FootprintAlgorithm alg : algorithms) {
			append("'"+FootprintAlgKeys.getKey(alg).name+"'").append(',');
		}
		append("), bbox_to_anchor=(1.05, 1), loc=2, borderaxespad=0.)").append(StringUtils.nl);
		append("lab.title('Algorithm Timings')").append(StringUtils.nl);
		append("lab.savefig('EveryAlgorithmTimings.png', bbox_inches='tight', bbox_extra_artists=[lgnd.legendPatch])").append(StringUtils.nl);
		append("lab.show()");
	}

}
