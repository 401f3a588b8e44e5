/*
 * Computes dot density as the pattern's cardinality divided by its bounding box area. The area
 * comes either from the pattern or from a caller-supplied box. Normalisation pins the lower bound
 * at 0 and sends infinite densities to 1. Static helpers share one lazily created instance.
 */
package phd.dupenois.ci.descriptors.distribution;

import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.descriptors.extent.BoundingBoxArea;
import phd.dupenois.ci.descriptors.extent.Cardinality;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.geometry.BoundingBox;

/**
 * Density in respect to it's MER Area
 *
 */
public class BoundingBoxDensity extends Descriptor<Double> {

	@Override
	public double asDouble(DotPattern pattern) {
		return value(pattern);
	}

	/**
	 * Double form of the density measured against the given box rather than one derived from the
	 * pattern.
	 */
	public double asDouble(DotPattern pattern, BoundingBox boundingBox) {
		return value(pattern, boundingBox);
	}

	/**
	 * The count comes from the pattern, while the area comes from the supplied box, so 20 dots in
	 * a box of area 4 give 5.
	 */
	public Double value(DotPattern pattern, BoundingBox boundingBox) {
		return Cardinality.getValue(pattern)
				/ BoundingBoxArea.getValue(pattern, boundingBox);

	}

	@Override
	public Double value(DotPattern pattern) {
		// A zero area with a nonzero count can make this quotient infinite, which normalise
		// handles.
		return Cardinality.getValue(pattern)
				/ BoundingBoxArea.getValue(pattern);
	}



	/**
	 * Shared by all four static helpers and created on the first call to any of them.
	 */
	private static BoundingBoxDensity instance;

	public static Double getValue(DotPattern pattern, BoundingBox boundingBox) {
		if (instance == null) {
			instance = new BoundingBoxDensity();
		}
		return instance.value(pattern, boundingBox);
	}

	public static Double getValue(DotPattern pattern) {
		if (instance == null) {
			instance = new BoundingBoxDensity();
		}
		return instance.value(pattern);
	}

	public static double getValueAsDouble(DotPattern pattern) {
		
		if (instance == null) {
			instance = new BoundingBoxDensity();
		}
		return instance.asDouble(pattern);
	}

	public static double getValueAsDouble(DotPattern pattern, BoundingBox boundingBox) {
		if (instance == null) {
			instance = new BoundingBoxDensity();
		}
		return instance.asDouble(pattern, boundingBox);
	}
	
	@Override
	public double normalise(double value, double minValue, double maxValue){
		// An infinite density, as from a zero-area box, is treated as the maximum normalised
		// value.
		if(Double.isInfinite(value)){
			return 1;		
		}
		// The passed minimum is ignored and 0 is used as the lower bound, since density cannot be
		// negative.
		return super.normalise(value, 0, maxValue);
	}
}
