package phd.dupenois.ci.identifiers.orientation;

import phd.dupenois.ci.descriptors.orientation.LinearRegressionByOLSGradient;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.identifiers.ChangeIdentifier;

public class OLSGradientIdentifier extends ChangeIdentifier
{
	
	public OLSGradientIdentifier()
	{
		super();
	}
	
	@Override
	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern, DotPattern dotPattern) throws Exception
	{
		double previous = LinearRegressionByOLSGradient.getValue(previousChangeCausingDotPattern);
		double current = LinearRegressionByOLSGradient.getValue(dotPattern);
		// Gradients may be negative, so the change is relative to the previous gradient's size. A
		// zero previous gradient gives Infinity or NaN.
		return Math.abs(current - previous) / Math.abs(previous);
	}
	
}
