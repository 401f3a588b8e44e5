/*
 * Scores change as the relative shift in excess kurtosis between the last change-causing pattern
 * and the current one, dividing by the earlier value's magnitude so the score is never negative; a
 * zero earlier value gives Infinity or NaN.
 */
package phd.dupenois.ci.identifiers.misc;

import phd.dupenois.ci.descriptors.distribution.ExcessKurtosis;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.identifiers.ChangeIdentifier;

public class KurtosisIdentifier extends ChangeIdentifier
{
	
	public KurtosisIdentifier()
	{
		super();
	}
	
	@Override
	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern, DotPattern dotPattern) throws Exception
	{
		double previous = ExcessKurtosis.getValue(previousChangeCausingDotPattern);
		double current = ExcessKurtosis.getValue(dotPattern);
		// A negative previous excess kurtosis counts by its size: -2 to -1 gives 0.5.
		return Math.abs(current - previous) / Math.abs(previous);
	}
	
}
