/*
 * Scores change as the relative difference in variance from the centroid between the last
 * change-causing pattern and the current one.
 */
package phd.dupenois.ci.identifiers.extent;

import phd.dupenois.ci.descriptors.extent.VarianceFromCentroid;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.identifiers.ChangeIdentifier;

public class VarianceIdentifier extends ChangeIdentifier
{
	public VarianceIdentifier()
	{
		super();
	}
	
	@Override
	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern, DotPattern dotPattern) throws Exception
	{
		double previous = VarianceFromCentroid.getValue(previousChangeCausingDotPattern);
		double current = VarianceFromCentroid.getValue(dotPattern);
		// Variance 2 then 3 gives 0.5; a zero earlier variance gives Infinity or NaN.
		double change = Math.abs(current - previous) / previous;
		return change;
	}
}
