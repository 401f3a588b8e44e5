/*
 * Computes the relative change in the principal-component eigenvalue-difference descriptor between
 * two patterns, caching each pattern's value in its properties holder.
 */
package phd.dupenois.ci.identifiers.dimensionality;

import phd.dupenois.ci.descriptors.dimensionality.PCEigenValueDiff;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.identifiers.ChangeIdentifier;

public class PCEigenValueDiffIdentifier extends ChangeIdentifier {
	
	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern,
			DotPattern dotPattern) throws Exception {
		
		double previous = getPCEigenValueDiff(previousChangeCausingDotPattern);
		double current = getPCEigenValueDiff(dotPattern);
		

		// For example, previous 8 and current 6 give 0.25.
		return Math.abs(current - previous) / previous;
	}

	/**
	 * Reads the cached value if the key is present; otherwise it computes the value once and
	 * stores it on the pattern, so every later identifier sharing that pattern reuses it.
	 */
	private double getPCEigenValueDiff(DotPattern pattern) {
		
		double value;
		
		if(pattern.getPropertiesHolder().has("principal_eigen_value_diff")){
			value = pattern.getPropertiesHolder().get("principal_eigen_value_diff", double.class);
		}else{
			value = PCEigenValueDiff.getValue(pattern);
			pattern.getPropertiesHolder().set("principal_eigen_value_diff", value);
		}
		
		return value;
	}
	
}
