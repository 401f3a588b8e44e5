/*
 * Exposes the skewness of the pattern's y coordinates as a descriptor. Static helpers reuse one
 * lazily created instance.
 */
package phd.dupenois.ci.descriptors.distribution;

import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.dotpatterns.DotPattern;

public class SkewnessY extends Descriptor<Double> {

	@Override
	public Double value(DotPattern pattern) {
		// Only the y component contributes, so asymmetry along x is not reflected.
		return pattern.getSkewnessY();
	}

	@Override
	public double asDouble(DotPattern pattern) {
		// Any NaN from the pattern is passed through unchanged.
		return value(pattern);
	}

	/**
	 * Created on the first static call and reused afterwards.
	 */
	private static SkewnessY instance;

	public static Double getValue(DotPattern pattern) {
		if (instance == null) {
			instance = new SkewnessY();
		}
		return instance.value(pattern);
	}

	public static double getValueAsDouble(DotPattern pattern) {
		
		if (instance == null) {
			instance = new SkewnessY();
		}
		return instance.asDouble(pattern);
	}

}
