/*
 * Computes the relative change in the Pearson correlation descriptor between the previous
 * change-causing pattern and the current one, recomputing both values on every call.
 */
package phd.dupenois.ci.identifiers.dimensionality;

import phd.dupenois.ci.descriptors.dimensionality.PearsonCoefficentCorrelation;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.identifiers.ChangeIdentifier;

public class PearsonCoeffCorrIdentifier extends ChangeIdentifier {

	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern,
			DotPattern dotPattern) throws Exception {
		
		double previous = PearsonCoefficentCorrelation.getValue(previousChangeCausingDotPattern);
		double current = PearsonCoefficentCorrelation.getValue(dotPattern);
		

		// Only the numerator is made absolute, so a negative previous correlation gives a negative
		// result: previous -0.5 and current -0.4 give -0.2.
		return Math.abs(current - previous) / previous;
	}

}
