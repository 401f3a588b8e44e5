/*
 * Computes the relative change in the sample correlation descriptor between the previous
 * change-causing pattern and the current one, recomputing both values on every call.
 */
package phd.dupenois.ci.identifiers.dimensionality;

import phd.dupenois.ci.descriptors.dimensionality.SampleCoefficentCorrelation;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.identifiers.ChangeIdentifier;

public class SampleCoeffIdentifier extends ChangeIdentifier {
	
	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern,
			DotPattern dotPattern) throws Exception {
		
		double previous = SampleCoefficentCorrelation.getValue(previousChangeCausingDotPattern);
		double current = SampleCoefficentCorrelation.getValue(dotPattern);
		

		// Only the numerator is made absolute, so a negative previous value gives a negative
		// result: previous -0.5 and current -0.6 give -0.2.
		return Math.abs(current - previous) / previous;
	}
	
}
