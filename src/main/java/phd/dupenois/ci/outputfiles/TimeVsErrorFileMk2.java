/*
 * Writes one time-versus-error scatter script and takes ready-made legend names rather than sets
 * or folders. contents() emits a 2 x N array of times and errors with one scatter point per
 * column. It adds a flat line at avgTimeWithout labelled 'Tnci' and sets axis limits from the data
 * maxima. perStep switches the axis wording, and together with bySet it picks the script and image
 * names.
 */
package phd.dupenois.ci.outputfiles;

import java.io.File;
import java.io.IOException;

import phd.dupenois.ci.utilities.StringUtils;

public class TimeVsErrorFileMk2 extends OutFile {
	private static enum Type {BySet, ByPattern};
	Type type;
	File dir;
	double[][] timesVsError;
	/**
	 * Legend labels, written in array order before 'Tnci'.
	 */
	String[] names;
	boolean perStep;
	double avgTimeWithout;
	File[] patterns;

	public TimeVsErrorFileMk2(File dir, double[][] timesVsError, String[] names, double avgTimeWithout, boolean perStep, boolean bySet) {
		// For example, bySet true and perStep false give BySet-time_vs_error_total.py.
		super(dir, (bySet ? "BySet" : "ByPattern")+"-time_vs_error_"+(!perStep ? "total" : "per_timestep")+".py");
		this.timesVsError = timesVsError;
		this.names = names;
		this.avgTimeWithout = avgTimeWithout;
		this.perStep = perStep;
		// Type only feeds the image name, through the enum's toString, which gives BySet or
		// ByPattern.
		type = bySet ? Type.BySet : Type.ByPattern;
	}

	@Override
	public void contents() throws IOException {
		append("import matplotlib.pyplot as pplot").append(StringUtils.nl);
		append("import pylab as lab").append(StringUtils.nl);
		append("import numpy as np").append(StringUtils.nl);
		append("values = np.array([").append(StringUtils.nl);
		append("[");
		// maxTime also takes avgTimeWithout, so the reference line stays inside the y range: times
		// 50 and 300 with an average of 400 give ylim 0 to 500.
		double maxTime = 0;
		for (int i = 0; i < timesVsError.length; i++) {
			if(i != 0){
				append(",");
			}
			append(Double.toString(timesVsError[i][0]));
			if(maxTime < timesVsError[i][0]){maxTime = timesVsError[i][0];}
		}
		if(maxTime < avgTimeWithout){
			maxTime = avgTimeWithout;
		}
		append("],").append(StringUtils.nl);
		append("[");
		// maxError starts at 0, so negative errors never lower the x limit below 100.
		double maxError = 0;
		for (int i = 0; i < timesVsError.length; i++) {
			if(i != 0){
				append(",");
			}
			append(Double.toString(timesVsError[i][1]));
			if(maxError < timesVsError[i][1]){maxError = timesVsError[i][1];}
		}
		append("]").append(StringUtils.nl);
		append("])").append(StringUtils.nl);
		append("markerCollections = []").append(StringUtils.nl);
		append("pointMarkers=['o','s','^','>','v','<','d','p','h','8','+', 'x']").append(StringUtils.nl);
		append("colours=['b','g','r','c','m','y','k']").append(StringUtils.nl);
		append("for d in range(values.shape[1]):").append(StringUtils.nl);
		append("\t").append("m = d % len(pointMarkers)").append(StringUtils.nl);
		append("\t").append("c = d % len(colours)").append(StringUtils.nl);
		// Each column d becomes one point with error on x and time on y; markers and colours cycle
		// by modulo.
		append("\t").append("markerCollections.append(pplot.scatter(values[1,d], values[0,d], s=100, c=colours[c], marker=pointMarkers[m]))").append(StringUtils.nl);
		
		append("lab.ylabel('").append(perStep ? "Time Taken Per Step (ns)" : "Total Time Taken (ns)").append("')").append(StringUtils.nl);
		append("lab.xlabel('").append(perStep ? "Symmetric Area Diff. Per Step (units^2)" : "Total Symmetric Area Diff. (units^2)").append("')").append(StringUtils.nl);		
		
		// np.arange gives x = 0, 1, 2, … below maxError+100, and y holds avgTimeWithout at each x,
		// drawing the reference line.
		append("x = np.arange(").append(Double.toString(maxError+100)).append(")").append(StringUtils.nl);
		append("y = (0*x) + ").append(Double.toString(avgTimeWithout)).append(StringUtils.nl);
		append("markerCollections.append(lab.plot(x, y, 'b-'))").append(StringUtils.nl);		
		append("lab.xlim(0, ").append(Double.toString(maxError+100)).append(")").append(StringUtils.nl);
		append("lab.ylim(0, ").append(Double.toString(maxTime+100)).append(")").append(StringUtils.nl);
		
		append("lgnd = lab.legend(markerCollections, (");
		boolean first = true;
		for(String s : names){
			if(!first){
				append(",");
			}
			// Single quotes are backslash-escaped so each name stays a valid Python string
			// literal.
			append("'").append(s.replace("'", "\\'")).append("'");
			first = false;
		}
		// Anchored at (.5, -.05) with loc 9, the matplotlib upper-centre code, the legend sits
		// centred below the axes.
		append(", 'Tnci'), bbox_to_anchor=(.5, -.05), loc=9, borderaxespad=0.)").append(StringUtils.nl);		
		append("lab.title('Time taken vs Error')").append(StringUtils.nl);
		// For example, perStep with ByPattern gives "timetakenVsError_PerStepByPattern.png".
		append("lab.savefig('timetakenVsError_").append(perStep ? "PerStep" : "Total").append(type.toString()).append(".png', bbox_inches='tight', bbox_extra_artists=[lgnd.legendPatch])").append(StringUtils.nl);
		append("lab.show()");
	}

}
