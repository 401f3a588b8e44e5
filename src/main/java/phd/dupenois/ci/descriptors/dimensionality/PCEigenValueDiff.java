/*
 * Measures how elongated a dot pattern is from its two eigenvalues, as their absolute difference
 * over their sum. Static helpers reuse one lazily created instance, and main prints this measure
 * beside the Pearson descriptor for a sample pattern.
 */
package phd.dupenois.ci.descriptors.dimensionality;

import java.io.IOException;

import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.dotpatterns.Dot;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.dotpatterns.DotPatternNotFinalised;

/**
 * Introduce a metric using the Eigen values to get some idea of how much an
 * ellipse approximation fits the data.
 * 
 * The value is the absolute difference of the two Eigen values divided by
 * their sum.
 */
public class PCEigenValueDiff extends Descriptor<Double> {

	public static void out(String out) {
		System.out.println(out);
	}

	/**
	 * Builds five dots lying almost on one horizontal line and finalises the pattern before either
	 * descriptor reads it.
	 */
	public static void main(String[] args) throws IOException, DotPatternNotFinalised {
		out("Trial PCEigenValueProportion");
		DotPattern pattern = new DotPattern();
		pattern.addDot(new Dot(100, 100));
		pattern.addDot(new Dot(200, 100));
		pattern.addDot(new Dot(300, 100));
		pattern.addDot(new Dot(400, 100));
		pattern.addDot(new Dot(500, 105));
		pattern.finalise();

		PCEigenValueDiff prop = new PCEigenValueDiff();
		out("EigValue Diff: " + prop.value(pattern));

		PearsonCoefficentCorrelation corr = new PearsonCoefficentCorrelation();
		out("Pearson: " + corr.value(pattern));
	}

	@Override
	public Double value(DotPattern pattern) {
		// Only the first two entries are read, so the array must hold at least two.
		double[] eigenValues = pattern.getEigenValues();
		double sum = eigenValues[0] + eigenValues[1];
		double diff = Math.abs(eigenValues[1] - eigenValues[0]);

		// With eigenvalues 9 and 1 this gives 8 / 10 = 0.8, and equal values give 0. If both are
		// zero, the division is 0 / 0 and yields NaN.
		double ratio = diff / sum;
		return ratio;
	}
	
	@Override
	public double asDouble(DotPattern pattern){
		double value=value(pattern);
		// A NaN from a zero eigenvalue sum becomes positive infinity, so callers always get an
		// ordered number.
		if(Double.isNaN(value))return Double.POSITIVE_INFINITY;
		return value;
	}

	/**
	 * Created on the first call to either static helper and reused by both afterwards.
	 */
	private static PCEigenValueDiff instance;

	public static Double getValue(DotPattern pattern) {
		if (instance == null) {
			instance = new PCEigenValueDiff();
		}
		return instance.value(pattern);
	}
	
	public static double getValueAsDouble(DotPattern pattern) {
		if (instance == null) {
			instance = new PCEigenValueDiff();
		}
		return instance.asDouble(pattern);
	}

}
