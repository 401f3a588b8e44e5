/*
 * Scores change as the difference in skewness between the last change-causing pattern and the
 * current one, divided by the earlier skewness.
 */
package phd.dupenois.ci.identifiers.misc;

import phd.dupenois.ci.descriptors.distribution.Skewness;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.identifiers.ChangeIdentifier;

public class SkewnessIdentifier extends ChangeIdentifier
{
	
	public SkewnessIdentifier()
	{
		super();
	}
	
	@Override
	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern, DotPattern dotPattern) throws Exception
	{
		double previous = Skewness.getValue(previousChangeCausingDotPattern);
		double current = Skewness.getValue(dotPattern);
		// Skewness 2 then 3 gives 0.5; a zero earlier skewness gives Infinity or NaN.
		return Math.abs(current - previous) / previous;
	}
	
	
}
