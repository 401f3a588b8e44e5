/*
 * Scores change as the relative difference in squared diameter between the last change-causing
 * pattern and the current one; 100 to 121 gives 0.21.
 */
package phd.dupenois.ci.identifiers.extent;

import phd.dupenois.ci.descriptors.extent.DiameterSq;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.identifiers.ChangeIdentifier;

public class DiameterSqIdentifier extends ChangeIdentifier
{
	
	public DiameterSqIdentifier()
	{
		super();
	}
	
	@Override
	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern, DotPattern dotPattern) throws Exception
	{
		double previous = DiameterSq.getValue(previousChangeCausingDotPattern);
		double current = DiameterSq.getValue(dotPattern);
		// A zero earlier value gives Infinity or NaN.
		return Math.abs(current - previous) / previous;
	}
}
