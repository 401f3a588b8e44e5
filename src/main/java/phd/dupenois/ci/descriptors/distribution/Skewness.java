/*
 * Exposes the pattern's skewness as a descriptor by forwarding the value the pattern computes.
 * Static helpers reuse one instance, which is created the first time any of them is called.
 */
package phd.dupenois.ci.descriptors.distribution;

import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.geometry.Coordinate;

public class Skewness extends Descriptor<Double> {

	@Override
	public Double value(DotPattern pattern) {
		// The statistic is computed inside the pattern; this class adds no processing.
		return pattern.getSkewness();
	}

	@Override
	public double asDouble(DotPattern pattern) {
		// No NaN substitution is made, so an undefined value reaches the caller unchanged.
		return value(pattern);
	}

	/**
	 * Created lazily and shared by every static helper.
	 */
	private static Skewness instance;

	public static Double getValue(DotPattern pattern) {
		if (instance == null) {
			instance = new Skewness();
		}
		return instance.value(pattern);
	}

	public static Double getValue(DotPattern pattern, Coordinate centroid) {
		if (instance == null) {
			instance = new Skewness();
		}
		return instance.value(pattern);
	}

	public static double getValueAsDouble(DotPattern pattern) {
		
		if (instance == null) {
			instance = new Skewness();
		}
		return instance.asDouble(pattern);
	}

	public static double getValueAsDouble(DotPattern pattern, Coordinate centroid) {
		if (instance == null) {
			instance = new Skewness();
		}
		return instance.asDouble(pattern);
	}
}
