/*
 * Writes a Python script that scatters time taken against symmetric area difference, one point per
 * entry. It also draws a flat reference line at avgTimeWithout, labelled 'Tnci'. The constructor
 * taking change identifier sets labels the points with set names; the one taking pattern folders
 * labels them with folder names. contents() writes the imports and then dispatches to bySet() or
 * byPattern(). Those two emit the same array, axes and plot code and differ only in the legend
 * labels. Axis limits are computed in Java from the data before the script text is written.
 */
package phd.dupenois.ci.outputfiles;

import java.io.File;
import java.io.IOException;

import phd.dupenois.ci.identifiers.ChangeIdentifierSet;
import phd.dupenois.ci.utilities.StringUtils;

public class TimeVsErrorFile extends OutFile {
	private static enum Type {BySet, ByPattern};
	Type type;
	File dir;
	/**
	 * Each row is one point: index 0 holds its time and index 1 its error, so every row needs at
	 * least two entries.
	 */
	double[][] totalTimesVsError;
	ChangeIdentifierSet[] sets;
	double avgTimeWithout;
	File[] patterns;

	/**
	 * The total flag only changes the file name, to time_vs_error_total.py or
	 * time_vs_error_per_timestep.py; the chart text is the same either way.
	 */
	public TimeVsErrorFile(File dir, double[][] totalTimesVsError, ChangeIdentifierSet[] sets, double avgTimeWithout, boolean total) {
		super(dir, "time_vs_error_"+(total ? "total" : "per_timestep")+".py");
		this.totalTimesVsError = totalTimesVsError;
		this.avgTimeWithout = avgTimeWithout;
		this.sets = sets;
		type = Type.BySet;
	}
	
	/**
	 * Pattern layout: the legend uses each folder's name, and the file is always
	 * time_vs_error_per_timestep.py.
	 */
	public TimeVsErrorFile(File dir, double[][] totalTimesVsError, File[] patterns, double avgTimeWithout) {
		super(dir, "time_vs_error_per_timestep.py");
		this.totalTimesVsError = totalTimesVsError;
		this.avgTimeWithout = avgTimeWithout;
		this.patterns = patterns;
		type = Type.ByPattern;
	}

	@Override
	public void contents() throws IOException {
		append("import matplotlib.pyplot as pplot").append(StringUtils.nl);
		append("import pylab as lab").append(StringUtils.nl);
		append("import numpy as np").append(StringUtils.nl);
		if(type == Type.BySet){
			bySet();
		}
		else{
			byPattern();
		}
	}
	
	private void byPattern() throws IOException{
		// Transposes the rows into a 2 x N array: row 0 lists all times and row 1 all errors, so
		// column d is point d.
		append("values = np.array([").append(StringUtils.nl);
		append("[");
		// maxTime starts at 0 and is raised to avgTimeWithout if needed, so the y range covers the
		// reference line. For example, times 50 and 300 with an average of 400 give maxTime 400
		// and ylim 0 to 500.
		double maxTime = 0;
		for (int i = 0; i < totalTimesVsError.length; i++) {
			if(i != 0){
				append(",");
			}
			append(Double.toString(totalTimesVsError[i][0]));
			if(maxTime < totalTimesVsError[i][0]){maxTime = totalTimesVsError[i][0];}
		}
		if(maxTime < avgTimeWithout){
			maxTime = avgTimeWithout;
		}
		append("],").append(StringUtils.nl);
		append("[");
		// maxError starts at 0, so with no rows the x range becomes 0 to 100.
		double maxError = 0;
		for (int i = 0; i < totalTimesVsError.length; i++) {
			if(i != 0){
				append(",");
			}
			append(Double.toString(totalTimesVsError[i][1]));
			if(maxError < totalTimesVsError[i][1]){maxError = totalTimesVsError[i][1];}
		}
		append("]").append(StringUtils.nl);
		append("])").append(StringUtils.nl);
		append("markerCollections = []").append(StringUtils.nl);
		append("pointMarkers=['o','s','^','>','v','<','d','p','h','8','+', 'x']").append(StringUtils.nl);
		append("colours=['b','g','r','c','m','y','k']").append(StringUtils.nl);
		// Markers and colours cycle by modulo; point 7 gets marker 'p' (7 % 12 = 7) in colour 'b'
		// (7 % 7 = 0).
		append("for d in range(values.shape[1]):").append(StringUtils.nl);
		append("\t").append("m = d % len(pointMarkers)").append(StringUtils.nl);
		append("\t").append("c = d % len(colours)").append(StringUtils.nl);
		// Error goes on x and time on y, the reverse of the row order in values.
		append("\t").append("markerCollections.append(pplot.scatter(values[1,d], values[0,d], s=100, c=colours[c], marker=pointMarkers[m]))").append(StringUtils.nl);
		append("lab.ylabel('Total Time Taken (ns)')").append(StringUtils.nl);
		append("lab.xlabel('Total Symmetric Area Difference (units^2)')").append(StringUtils.nl);		
		// np.arange with the float bound gives x = 0, 1, 2, … below maxError+100, and y repeats
		// avgTimeWithout along it to draw the flat reference line.
		append("x = np.arange(").append(Double.toString(maxError+100)).append(")").append(StringUtils.nl);
		append("y = (0*x) + ").append(Double.toString(avgTimeWithout)).append(StringUtils.nl);
		append("markerCollections.append(lab.plot(x, y, 'b-'))").append(StringUtils.nl);		
		append("lab.xlim(0, ").append(Double.toString(maxError+100)).append(")").append(StringUtils.nl);
		append("lab.ylim(0, ").append(Double.toString(maxTime+100)).append(")").append(StringUtils.nl);
		
		append("lgnd = lab.legend(markerCollections, (");
		boolean first = true;
		// No comma precedes the first name; 'Tnci' closes the tuple, matching the reference line
		// appended last.
		for(File patternFolder : patterns){
			if(!first){
				append(",");
			}
			// Single quotes in folder names are backslash-escaped so the Python string literal
			// stays intact.
			append("'"+patternFolder.getName().replace("'", "\\'")+"'");
			first = false;
		}
		append(", 'Tnci'), bbox_to_anchor=(1.05, 1), loc=2, borderaxespad=0.)").append(StringUtils.nl);		
		append("lab.title('Time taken vs Error')").append(StringUtils.nl);
		append("lab.savefig('timetakenVsError.png', bbox_inches='tight', bbox_extra_artists=[lgnd.legendPatch])").append(StringUtils.nl);
		append("lab.show()");
	}
	
	/**
	 * Emits the same script as byPattern; only the legend labels differ, taken here from set
	 * names.
	 */
	private void bySet() throws IOException{
		append("values = np.array([").append(StringUtils.nl);
		append("[");
		double maxTime = 0;
		for (int i = 0; i < totalTimesVsError.length; i++) {
			if(i != 0){
				append(",");
			}
			append(Double.toString(totalTimesVsError[i][0]));
			if(maxTime < totalTimesVsError[i][0]){maxTime = totalTimesVsError[i][0];}
		}
		if(maxTime < avgTimeWithout){
			maxTime = avgTimeWithout;
		}
		append("],").append(StringUtils.nl);
		append("[");
		double maxError = 0;
		for (int i = 0; i < totalTimesVsError.length; i++) {
			if(i != 0){
				append(",");
			}
			append(Double.toString(totalTimesVsError[i][1]));
			if(maxError < totalTimesVsError[i][1]){maxError = totalTimesVsError[i][1];}
		}
		append("]").append(StringUtils.nl);
		append("])").append(StringUtils.nl);
		append("markerCollections = []").append(StringUtils.nl);
		append("pointMarkers=['o','s','^','>','v','<','d','p','h','8','+', 'x']").append(StringUtils.nl);
		append("colours=['b','g','r','c','m','y','k']").append(StringUtils.nl);
		append("for d in range(values.shape[1]):").append(StringUtils.nl);
		append("\t").append("m = d % len(pointMarkers)").append(StringUtils.nl);
		append("\t").append("c = d % len(colours)").append(StringUtils.nl);
		append("\t").append("markerCollections.append(pplot.scatter(values[1,d], values[0,d], s=100, c=colours[c], marker=pointMarkers[m]))").append(StringUtils.nl);
		append("lab.ylabel('Total Time Taken (ns)')").append(StringUtils.nl);
		append("lab.xlabel('Total Symmetric Area Difference (units^2)')").append(StringUtils.nl);		
		append("x = np.arange(").append(Double.toString(maxError+100)).append(")").append(StringUtils.nl);
		append("y = (0*x) + ").append(Double.toString(avgTimeWithout)).append(StringUtils.nl);
		append("markerCollections.append(lab.plot(x, y, 'b-'))").append(StringUtils.nl);		
		append("lab.xlim(0, ").append(Double.toString(maxError+100)).append(")").append(StringUtils.nl);
		append("lab.ylim(0, ").append(Double.toString(maxTime+100)).append(")").append(StringUtils.nl);
		
		append("lgnd = lab.legend(markerCollections, (");
		boolean first = true;
		// Set names are escaped like folder names and written in array order before 'Tnci'.
		for(ChangeIdentifierSet s : sets){
			if(!first){
				append(",");
			}
			append("'"+s.getName().replace("'", "\\'")+"'");
			first = false;
		}
		append(", 'Tnci'), bbox_to_anchor=(1.05, 1), loc=2, borderaxespad=0.)").append(StringUtils.nl);		
		append("lab.title('Time taken vs Error')").append(StringUtils.nl);
		append("lab.savefig('timetakenVsError.png', bbox_inches='tight', bbox_extra_artists=[lgnd.legendPatch])").append(StringUtils.nl);
		append("lab.show()");
	}

}
