/*
 * Scores change as the difference in PCVectorGradient value between the last change-causing
 * pattern and the current one, relative to the earlier value's magnitude.
 */
package phd.dupenois.ci.identifiers.orientation;

import phd.dupenois.ci.descriptors.orientation.PCVectorGradient;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.identifiers.ChangeIdentifier;

public class PCVectorGradientIdentifier extends ChangeIdentifier
{
	
	public PCVectorGradientIdentifier()
	{
		super();
	}
	
	@Override
	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern, DotPattern dotPattern) throws Exception
	{
		double previous = PCVectorGradient.getValue(previousChangeCausingDotPattern);
		double current = PCVectorGradient.getValue(dotPattern);
		// -2 then -1 gives 0.5; a zero earlier gradient gives Infinity or NaN.
		return Math.abs(current - previous) / Math.abs(previous);
	}
	
}
