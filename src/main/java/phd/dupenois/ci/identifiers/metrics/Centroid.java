/*
 * Scores change as the distance the centroid has moved since the last change-causing pattern,
 * scaled by that earlier pattern's variance from its centroid.
 */
package phd.dupenois.ci.identifiers.metrics;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.geometry.Coordinate;
import phd.dupenois.ci.identifiers.ChangeIdentifier;
import phd.dupenois.ci.utilities.PropertiesTool;

public class Centroid extends ChangeIdentifier
{
	
	public Centroid()
	{
		super();
	}
	
	@Override
	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern, DotPattern dotPattern) throws Exception
	{
		Coordinate previousCentroid = PropertiesTool.getCentroid(previousChangeCausingDotPattern);
		Coordinate currentCentroid = PropertiesTool.getCentroid(dotPattern);
		double previousExtent = PropertiesTool.getVarianceFromCentroid(previousChangeCausingDotPattern);
		double distance = previousCentroid.getDistance(currentCentroid);
		// A shift of 3 with earlier variance 6 gives 0.5; zero variance gives Infinity, or NaN
		// with no shift.
		double change = distance / previousExtent;
		return change;
	}
	
}
