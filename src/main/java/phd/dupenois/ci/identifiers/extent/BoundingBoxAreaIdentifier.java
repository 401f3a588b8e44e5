/*
 * Scores change in bounding-box area relative to the last change-causing dot pattern, caching each
 * pattern's area in its properties for reuse.
 */
package phd.dupenois.ci.identifiers.extent;

import phd.dupenois.ci.descriptors.extent.BoundingBoxArea;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.dotpatterns.DotPatternNotFinalised;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.geometry.BoundingBox;
import phd.dupenois.ci.identifiers.ChangeIdentifier;

public class BoundingBoxAreaIdentifier extends ChangeIdentifier
{
	public BoundingBoxAreaIdentifier()
	{
		super();
	}
	
	@Override
	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern, DotPattern dotPattern) throws Exception
	{
		double previous = getBoundingBoxArea(previousChangeCausingDotPattern);
		double current = getBoundingBoxArea(dotPattern);
		// 4 to 6 and 4 to 2 both give 0.5; a zero earlier area gives Infinity, or NaN when both
		// are zero.
		double change = Math.abs(current - previous) / previous;
		return change;
		
	}
	
	/**
	 * Reads the cached area when present, else derives it from the bounding box and stores it
	 * under the same key.
	 */
	public double getBoundingBoxArea(DotPattern pattern) throws DotPatternNotFinalised
	{
		double area;
		if (pattern.getPropertiesHolder().has("bounding_box_area"))
		{
			area = pattern.getPropertiesHolder().get("bounding_box_area", double.class);
		}
		else
		{
			BoundingBox box = pattern.getBoundingBox();
			area = BoundingBoxArea.getValue(pattern, box);
			pattern.getPropertiesHolder().set("bounding_box_area", area);
		}
		return area;
	}
}
