/*
 * Computes the relative change in the scaled nearest-neighbour distance variance between the
 * previous change-causing pattern and the current one. Each pattern's value is cached in its
 * properties holder.
 */
package phd.dupenois.ci.identifiers.connectedness;

import phd.dupenois.ci.descriptors.connectedness.NearestNeighbourDistScaledVariance;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.dotpatterns.DotPatternNotFinalised;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.identifiers.ChangeIdentifier;

public class NearestNeighbourDistVarianceIdentifier extends ChangeIdentifier {

	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern,
			DotPattern dotPattern) throws Exception {
		
		double previous = this.getNearestNeighbourDistVarScaled(previousChangeCausingDotPattern);
		double current = this.getNearestNeighbourDistVarScaled(dotPattern);


		// For example, previous 2.0 and current 2.5 give 0.25; a previous value of 0 gives
		// Infinity or NaN.
		double change = Math.abs(current - previous) / previous;
		
		return change;
	}

	/**
	 * The first call on a pattern computes the descriptor and stores it under the key, and later
	 * calls read the stored value. This means the previous pattern's value is usually reused
	 * rather than recomputed each time.
	 */
	public double getNearestNeighbourDistVarScaled(DotPattern pattern) throws DotPatternNotFinalised{
		double nndvs;
		
		if(pattern.getPropertiesHolder().has("nearest_neighbour_dist_variance_scaled")){
			nndvs = pattern.getPropertiesHolder().get("nearest_neighbour_dist_variance_scaled", double.class);
		}else{
			nndvs = NearestNeighbourDistScaledVariance.getValue(pattern);
			pattern.getPropertiesHolder().set("nearest_neighbour_dist_variance_scaled", nndvs);
		}

		
		return nndvs;
		
	}

	
}
