/*
 * Scores change as the symmetric area difference between the current and last change-causing
 * patterns' bounding boxes, relative to the earlier box's area.
 */
package phd.dupenois.ci.identifiers.metrics;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.geometry.BoundingBox;
import phd.dupenois.ci.identifiers.ChangeIdentifier;
import phd.dupenois.ci.utilities.PropertiesTool;
import phd.dupenois.ci.utilities.SymmetricAreaDifference;

public class SymmAreaDiffBoundingBox extends ChangeIdentifier
{
	
	@Override
	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern, DotPattern dotPattern) throws Exception
	{
		BoundingBox current = PropertiesTool.getBoundingBox(dotPattern);
		BoundingBox previous = PropertiesTool.getBoundingBox(previousChangeCausingDotPattern);
		double previousArea = PropertiesTool.getBoundingBoxArea(previousChangeCausingDotPattern);
		// Both boxes are turned into footprints because the difference is computed between
		// footprints.
		double diff = SymmetricAreaDifference.getDifference(current.toFootprint(), previous.toFootprint());
		// A difference of 5 against an earlier area of 20 gives 0.25.
		double change = diff / previousArea;
		return change;
	}
}
