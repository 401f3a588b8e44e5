/*
 * Scores change as how far the bounding-box centre has moved since the last change-causing
 * pattern, scaled by that earlier pattern's bounding-box area; both boxes and the area come from
 * PropertiesTool.
 */
package phd.dupenois.ci.identifiers.metrics;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.geometry.Coordinate;
import phd.dupenois.ci.identifiers.ChangeIdentifier;
import phd.dupenois.ci.utilities.PropertiesTool;

public class BoundingBoxCentroid extends ChangeIdentifier
{
	public BoundingBoxCentroid()
	{
		super();
	}
	
	@Override
	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern, DotPattern dotPattern) throws Exception
	{
		Coordinate previousCentroid = PropertiesTool.getBoundingBox(previousChangeCausingDotPattern).getCenter();
		Coordinate currentCentroid = PropertiesTool.getBoundingBox(dotPattern).getCenter();
		double previousExtent = PropertiesTool.getBoundingBoxArea(previousChangeCausingDotPattern);
		double distance = previousCentroid.getDistance(currentCentroid);
		// A shift of 2 with an earlier area of 8 gives 0.25.
		double change = distance / previousExtent;
		return change;
	}
	
}
