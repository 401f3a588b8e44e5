/*
 * Builds a fixed catalogue of change-identifier sets from a list of thresholds. For each threshold
 * there is one set per listed identifier, and one combined set that holds every listed identifier.
 * The CIS enum ties each constant to an identifier class. getSets passes that class's canonical
 * name into each ChangeIdentifierHolder, so identifiers are referred to by class name, not by
 * instance. Results come in enum order with thresholds inner, followed by the combined sets.
 */
package phd.dupenois.ci.identifiers;

import java.util.ArrayList;

import phd.dupenois.ci.identifiers.cardinality.PatternDotsCount;
import phd.dupenois.ci.identifiers.connectedness.NearestNeighbourDistVarianceIdentifier;
import phd.dupenois.ci.identifiers.dimensionality.PCEigenValueDiffIdentifier;
import phd.dupenois.ci.identifiers.dimensionality.PearsonCoeffCorrIdentifier;
import phd.dupenois.ci.identifiers.dimensionality.SampleCoeffIdentifier;
import phd.dupenois.ci.identifiers.exceptions.ChangeIdentifierLoadException;
import phd.dupenois.ci.identifiers.extent.BoundingBoxAreaIdentifier;
import phd.dupenois.ci.identifiers.extent.DiameterSqIdentifier;
import phd.dupenois.ci.identifiers.extent.VarianceIdentifier;
import phd.dupenois.ci.identifiers.metrics.BoundingBoxCentroid;
import phd.dupenois.ci.identifiers.metrics.Centroid;
import phd.dupenois.ci.identifiers.metrics.SymmAreaDiffBoundingBox;
import phd.dupenois.ci.identifiers.misc.DensityIdentifier;
import phd.dupenois.ci.identifiers.misc.KurtosisIdentifier;
import phd.dupenois.ci.identifiers.misc.SkewnessIdentifier;
import phd.dupenois.ci.identifiers.misc.TimeStepCount;
import phd.dupenois.ci.identifiers.orientation.OLSGradientIdentifier;
import phd.dupenois.ci.identifiers.orientation.PCVectorGradientIdentifier;

public class ChangeIdentifierSets {

	/**
	 * The order of these constants fixes the order of the generated sets. Adding a constant adds
	 * one single-identifier set per threshold and one holder to every combined set.
	 */
	public enum CIS {
		CARDINALITY(PatternDotsCount.class),
		NEARESTNEIGHBOURDIST(NearestNeighbourDistVarianceIdentifier.class),
		PCEIGENVALUEDIFF(PCEigenValueDiffIdentifier.class),
		PEARSONCOEFF(PearsonCoeffCorrIdentifier.class),
		SAMPLECOEFF(SampleCoeffIdentifier.class),
		BOUNDINGBOXAREA(BoundingBoxAreaIdentifier.class),
		DIAMETERSQ(DiameterSqIdentifier.class),
		VARIANCE(VarianceIdentifier.class),
		BOUNDINGBOXCENT(BoundingBoxCentroid.class),
		CENTROID(Centroid.class),
		SYMMAREADIFFBOUNDINGBOX(SymmAreaDiffBoundingBox.class),
		DENSITY(DensityIdentifier.class),
		KURTOSIS(KurtosisIdentifier.class),
		SKEWNESS(SkewnessIdentifier.class),
		TIMESTEP(TimeStepCount.class),
		OLSGRADIENT(OLSGradientIdentifier.class), 
		PCVECTORGRADIENT(PCVectorGradientIdentifier.class),
		;
		public Class<? extends ChangeIdentifier> clasz;

		private CIS(Class<? extends phd.dupenois.ci.identifiers.ChangeIdentifier> clasz) {
			this.clasz = clasz;
		}
		
		
	}
	
	
	/**
	 * With n thresholds and the 17 constants, this returns 17n + n sets; for example, thresholds
	 * {0.1, 0.2} give 36. An empty array gives an empty result.
	 */
	public static ChangeIdentifierSet[] getSets(double[] thresholds) throws ChangeIdentifierLoadException{
		ArrayList<ChangeIdentifierSet> sets = new ArrayList<>();
		
		CIS[] identifiers = CIS.values();
		
		for (CIS ident : identifiers) {
			for(int t = 0; t < thresholds.length; t++){
				ChangeIdentifierSet set = new ChangeIdentifierSet();
				set.setConcurrent(false);
				// Names are built with Double's string form, e.g. "CENTROID-0.25", so a repeated
				// threshold yields sets with identical names.
				set.setName(ident.toString()+ "-"+ thresholds[t]);
				set.setVersion("0.1");
				set.setDescription("Generated Set For: " + ident.toString() +" Threshold: " + thresholds[t]);
				// A single-identifier set allows a fail proportion of 1. The threshold is applied
				// through its one holder instead.
				set.setMaxFailsProportionate(1);
				
				
				set.setTotalThreshold(0);
				// The threshold is passed as the holder's fourth argument, with true as the fifth.
				// The combined sets below pass a fixed 0.25 and false instead.
				ChangeIdentifierHolder holder = new ChangeIdentifierHolder(".", ident.clasz.getCanonicalName(), 0,thresholds[t], true, 1);
				set.add(holder);
				
				sets.add(set);
			}
		}
		
		for(int t = 0; t < thresholds.length; t++){
			ChangeIdentifierSet set = new ChangeIdentifierSet();
			set.setConcurrent(false);
			set.setName("All-"+ thresholds[t]);
			set.setVersion("0.1");
			set.setDescription("Generated Set For: " + "All"+" Threshold: " + thresholds[t]);
			// In a combined set the threshold becomes the allowed fail proportion, while every
			// holder gets the same fixed 0.25.
			set.setMaxFailsProportionate(thresholds[t]);
			
			
			set.setTotalThreshold(0);
			for (CIS ident : identifiers) {
				ChangeIdentifierHolder holder = new ChangeIdentifierHolder(".", ident.clasz.getCanonicalName(), 0,0.25, false, 1);
				set.add(holder);
			}
			sets.add(set);
		}
		
		
		return sets.toArray(new ChangeIdentifierSet[sets.size()]);
	}
	
	
}
