/*
 * Computes the relative change in the agglomerative-clustering greatest-jump descriptor between
 * the previous change-causing pattern and the current one. Both values are recomputed on every
 * call; nothing is cached.
 */
package phd.dupenois.ci.identifiers.connectedness;

import phd.dupenois.ci.descriptors.connectedness.AgglomerativeClusteringGreatestJump;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.identifiers.ChangeIdentifier;

public class AggClusteringIdentifier extends ChangeIdentifier {

	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern,
			DotPattern dotPattern) throws Exception {
		
		double previous = AgglomerativeClusteringGreatestJump.getValue(previousChangeCausingDotPattern);
		double current = AgglomerativeClusteringGreatestJump.getValue(dotPattern);


		// The absolute value drops the sign, so a fall from 4 to 3 and a rise from 4 to 5 both
		// give 0.25.
		double change = Math.abs(current - previous) / previous;
		
		return change;
	}

}
