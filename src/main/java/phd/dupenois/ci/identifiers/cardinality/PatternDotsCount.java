/*
 * Measures change in dot count as the difference relative to the previous change-causing pattern.
 * For example, 120 dots against 100 gives 0.2.
 */
package phd.dupenois.ci.identifiers.cardinality;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.identifiers.ChangeIdentifier;

public class PatternDotsCount extends ChangeIdentifier{

	@Override
	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern, DotPattern dotPattern) throws Exception {

		double current = dotPattern.size();
		double previous = previousChangeCausingDotPattern.size();
		
		// If the previous pattern has no dots, the result is Infinity, or NaN when both are empty.
		double change = Math.abs(current - previous) / previous;
		
		return change;

	}

}
