/*
 * Reports the absolute value of the pattern's sample correlation coefficient. The double form maps
 * an undefined result to 1, and static helpers share one lazily created instance.
 */
package phd.dupenois.ci.descriptors.dimensionality;

import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.dotpatterns.DotPattern;

/**
 * This may be more suited to bands and streams than clusters
 */
public class SampleCoefficentCorrelation extends Descriptor<Double> {

	
	@Override
	public Double value(DotPattern pattern) {
		// Taking the absolute value makes negative and positive correlation of equal strength give
		// the same result.
		return Math.abs(pattern.getSampleCoefficientCorrelation());
	}
	
	@Override
	public double asDouble(DotPattern pattern){
		double value=value(pattern);
		// NaN is replaced by 1, so callers always receive a number.
		if(Double.isNaN(value))return 1;
		return value;
	}

	/**
	 * Lazily created on the first static call and reused.
	 */
	private static SampleCoefficentCorrelation instance;

	public static Double getValue(DotPattern pattern) {
		if (instance == null) {
			instance = new SampleCoefficentCorrelation();
		}
		return instance.value(pattern);
	}
public static double getValueAsDouble(DotPattern pattern) {
		
		if (instance == null) {
			instance = new SampleCoefficentCorrelation();
		}
		return instance.asDouble(pattern);
	}
	
	
	

}
