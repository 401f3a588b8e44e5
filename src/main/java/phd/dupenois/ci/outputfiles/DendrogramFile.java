/*
 * Generates a Python script that draws a hierarchical-clustering dendrogram for one named set, in
 * one of two forms chosen by the constructor. Given a distance matrix, it writes the matrix as a
 * literal and clusters it with scipy; given descriptor values, it writes one row of normalised
 * values per pattern, leaving out rows with a non-finite value, and clusters the rows with the
 * hcluster module. contents() dispatches on python24, so only the field set by the chosen
 * constructor is read.
 */
package phd.dupenois.ci.outputfiles;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import phd.dupenois.ci.DotPatternAnalysis;
import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.utilities.StringUtils;

public class DendrogramFile extends OutFile
{
	
	/**
	 * Set only by the descriptor-values constructor; contents() uses it to choose the script, and
	 * so which field is read.
	 */
	private boolean python24 = false;
	double[][] distanceMatrix;
	HashMap<Class<? extends Descriptor> , DotPatternAnalysis.DescriptorValues> descriptorValues;
	
	
	
	/**
	 * The generated script needs a square matrix for squareform.
	 */
	public DendrogramFile(File dir, String setName, double[][] distanceMatrix)
	{
		super(dir, "dendrogram27_" + setName + ".py");
		this.distanceMatrix = distanceMatrix;
	}
	
	public DendrogramFile(File dir, String setName, HashMap<Class<? extends Descriptor> ,
            				DotPatternAnalysis.DescriptorValues> descriptorValues)
	{
		super(dir, "dendrogram24_" + setName + ".py");
		this.python24 = true;
		this.descriptorValues = descriptorValues;
	}
	
	@Override
	void contents() throws IOException
	{
		if(python24)
			python24();
		else
			python3();
		
	}
	
	void python3() throws IOException
	{
		append("import scipy.cluster.hierarchy as hcluster").append(StringUtils.nl);
		append("import scipy.spatial.distance as distance").append(StringUtils.nl);
		append("import pylab as lab").append(StringUtils.nl);
		append("import numpy as np").append(StringUtils.nl);
		append("values = np.array([");
		// [[0,2],[2,0]] is written as [[0.0,2.0],[2.0,0.0]].
		for (int i = 0; i < distanceMatrix.length; i++)
		{
			if (i != 0)
			{
				append(",");
			}
			append("[");
			for (int j = 0; j < distanceMatrix[i].length; j++)
			{
				if (j != 0)
				{
					append(",");
				}
				append("" + distanceMatrix[i][j]);
			}
			append("]");
		}
		append("])").append(StringUtils.nl);
		// scipy treats a 2-D array as rows of observations, so the square matrix is handed on in
		// its condensed form, as distances.
		append("valuesLinkage = hcluster.linkage(distance.squareform(values, checks=False))").append(StringUtils.nl);
		append("hcluster.dendrogram(valuesLinkage)").append(StringUtils.nl);
		append("lab.show()").append(StringUtils.nl);
	}
	
	void python24() throws IOException
	{
		append("import hcluster as hc").append(StringUtils.nl);
		append("import matplotlib.pyplot as pplot").append(StringUtils.nl);
		append("import pylab as lab").append(StringUtils.nl);
		append("import numpy as np").append(StringUtils.nl);
		append("values = np.array([").append(StringUtils.nl);
		
		boolean previousValuesValid = true;
		boolean  valuesValid = true;
		// Row count comes from the first entry's perPattern length; an empty map throws
		// NoSuchElementException here.
		int patternCount = descriptorValues.values().iterator().next().perPattern.length;
		for(int p = 0; p< patternCount; p++)
		{
			// A comma follows only a written row: for valid, invalid, valid rows, the comma
			// written before row 1 separates rows 0 and 2.
			if(previousValuesValid && p!=0)
			{
				append(",").append(StringUtils.nl);
			}
			
			StringBuilder valuesLine = new StringBuilder();
			valuesLine.append("[");
			valuesValid = true;
			Iterator<DotPatternAnalysis.DescriptorValues> iter = descriptorValues.values().iterator();
			int d =0;
			// Stops at the first NaN or infinite value; the partial line is then not written.
			while(iter.hasNext() && valuesValid)
			{
				if(d !=0)
				{
					valuesLine.append(",");
				}
				DotPatternAnalysis.DescriptorValues values = iter.next();
				valuesValid = (!Double.isNaN(values.perPatternNormalised[p]) &&
									  !Double.isInfinite(values.perPatternNormalised[p]));
				if(valuesValid)
					valuesLine.append(values.perPatternNormalised[p]);
				
				d++;
			}
			valuesLine.append("]");
			if(valuesValid)
			{
				append(valuesLine.toString());
			}
			previousValuesValid=valuesValid;
		}
		
		append(StringUtils.nl).append("])").append(StringUtils.nl);
		// Pairwise distances between pattern rows feed the linkage that the dendrogram draws.
		append("dist = hc.pdist(values)").append(StringUtils.nl);
		append("clusters = hc.linkage(dist)").append(StringUtils.nl);
		append("hc.dendrogram(clusters)").append(StringUtils.nl);
		append("lab.show()");
	}
}
