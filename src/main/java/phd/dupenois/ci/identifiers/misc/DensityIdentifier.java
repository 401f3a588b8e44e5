/*
 * Scores change as the relative difference in bounding-box density between the last change-causing
 * pattern and the current one.
 */
package phd.dupenois.ci.identifiers.misc;

import phd.dupenois.ci.descriptors.distribution.BoundingBoxDensity;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.identifiers.ChangeIdentifier;

public class DensityIdentifier extends ChangeIdentifier
{
	
	public DensityIdentifier()
	{
		super();
	}
	
	@Override
	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern, DotPattern dotPattern) throws Exception
	{
		double previous = BoundingBoxDensity.getValue(previousChangeCausingDotPattern);
		double current = BoundingBoxDensity.getValue(dotPattern);
		// Density 4 then 3 gives 0.25; a zero earlier density gives Infinity or NaN.
		return Math.abs(current - previous) / previous;
	}
}
