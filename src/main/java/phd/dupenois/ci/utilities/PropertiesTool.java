/*
 * Computes geometric descriptors of a dot pattern and caches each in the pattern's properties
 * holder under a fixed string key. Every getter first checks the holder and returns the stored
 * value; otherwise it computes the value, stores it and returns it, so once a key is stored it is
 * not recomputed here even if the dots change. The getters build on each other: the box area and
 * diagonal reuse the cached bounding box, density reuses the area, and density by variance reuses
 * the variance, which reuses the centroid.
 */
package phd.dupenois.ci.utilities;

import java.util.ArrayList;
import java.util.Iterator;

import phd.dupenois.ci.descriptors.Centroid;
import phd.dupenois.ci.descriptors.dimensionality.SampleCoefficentCorrelation;
import phd.dupenois.ci.descriptors.extent.BoundingBoxArea;
import phd.dupenois.ci.descriptors.extent.VarianceFromCentroid;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.dotpatterns.DotPatternNotFinalised;
import phd.dupenois.ci.geometry.BoundingBox;
import phd.dupenois.ci.geometry.Coordinate;
import phd.dupenois.ci.geometry.CoordinateList;
import phd.dupenois.ci.geometry.Line;

public class PropertiesTool {

	/**
	 * Builds the box from the pattern's four corner coordinates; if a corner getter throws
	 * DotPatternNotFinalised, nothing is cached.
	 */
	public static BoundingBox getBoundingBox(DotPattern pattern) throws DotPatternNotFinalised
	{
		BoundingBox box;
		if(pattern.getPropertiesHolder().has("bounding_box"))
		{
			box = pattern.getPropertiesHolder().get("bounding_box", BoundingBox.class);
		}
		else
		{
			Coordinate bottomLeft = pattern.getBoxBottomLeft();
			Coordinate topLeft = pattern.getBoxTopLeft();
			Coordinate topRight = pattern.getBoxTopRight();
			Coordinate bottomRight = pattern.getBoxBottomRight();
			
			box = new BoundingBox(bottomLeft, topLeft, topRight, bottomRight);
			
			pattern.getPropertiesHolder().set("bounding_box", box);
		}
		
		return box;
	}
	
	public static double getBoundingBoxArea(DotPattern pattern) throws DotPatternNotFinalised
	{
		double area;
		
		if(pattern.getPropertiesHolder().has("bounding_box_area"))
		{
			area = pattern.getPropertiesHolder().get("bounding_box_area", Double.TYPE);
		}
		else
		{
			BoundingBox box = getBoundingBox(pattern);
			
			// Area is delegated to BoundingBoxArea with the cached box, so the box is built at
			// most once for area, diagonal and density.
			area = BoundingBoxArea.getValue(pattern, box);
			
			pattern.getPropertiesHolder().set("bounding_box_area", area);
		}
		
		return area;
	}

	public static double getBoundingBoxDiagonal(DotPattern pattern) throws DotPatternNotFinalised
	{
		double diagonal;
		
		if(pattern.getPropertiesHolder().has("bounding_box_diagonal"))
		{
			diagonal = pattern.getPropertiesHolder().get("bounding_box_diagonal", Double.TYPE);
		}
		else
		{
			BoundingBox box = getBoundingBox(pattern);
			
			// The diagonal is the corner-to-corner distance, e.g. a 3 by 4 box gives 5.
			diagonal = box.getBottomLeft().getDistance(box.getTopRight());
			
			pattern.getPropertiesHolder().set("bounding_box_diagonal", diagonal);
		}
		
		return diagonal;
	}
	
	public static Coordinate getCentroid(DotPattern pattern)
	{
		Coordinate centroid;
		
		if(pattern.getPropertiesHolder().has("centroid"))
		{
			centroid = pattern.getPropertiesHolder().get("centroid", Coordinate.class);
		}
		else
		{		
			centroid = Centroid.getValue(pattern);
			pattern.getPropertiesHolder().set("centroid", centroid);
		}
		
		return centroid;
	}
	
	
	public static Line getLineOfBestFit(DotPattern pattern)
	{
		Line line = null;
		
		if(pattern.getPropertiesHolder().has("line_of_best_fit"))
		{
			line = pattern.getPropertiesHolder().get("line_of_best_fit", Line.class);
		}
		else
		{
			line = pattern.getOLSLine();
			pattern.getPropertiesHolder().set("line_of_best_fit", line);
		}
		
		return line;
	}
	
	public static double getCoefficentCorrelation(DotPattern pattern)
	{
		double coefficentCorrelation;
		
		if(pattern.getPropertiesHolder().has("coefficent_correlation"))
		{
			coefficentCorrelation = pattern.getPropertiesHolder().get("coefficent_correlation", Double.TYPE);
		}
		else
		{
			coefficentCorrelation = SampleCoefficentCorrelation.getValue(pattern);
			
			pattern.getPropertiesHolder().set("coefficent_correlation", coefficentCorrelation);
		}
		
		return coefficentCorrelation;
	}
	
	public static Line getLineBetweenFurthestCharactersticDots(DotPattern pattern)
	{
		Line line = null;
		
		if(pattern.getPropertiesHolder().has("line_between_characteristic"))
		{
			line = pattern.getPropertiesHolder().get("line_between_characteristic", Line.class);
		}
		else
		{
			// The cast requires the DotPattern passed here to also be a CoordinateList, otherwise
			// a ClassCastException is thrown.
			CoordinateList list = (CoordinateList)pattern;
			
			//We want to get the two points that are the most 'distant' from one another,
			//chosen from the extreme dots in x and y
			ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
			
			// One dot can be extreme in more than one direction, so the list may hold the same
			// coordinate twice.
			coords.add(list.getFirstFromX());
			coords.add(list.getLastFromX());
			coords.add(list.getFirstFromY());
			coords.add(list.getLastFromY());
			
			//Now find the two furthest dots from one another and place a line between them
			
			Iterator<Coordinate> iter = coords.iterator();
			
			Coordinate start = null, end = null;
			
			double maxDistance = 0,
			       distance = 0;
			
			Coordinate coord;
			Coordinate compare;
			while(iter.hasNext())
			{
				coord = iter.next();
				
				Iterator<Coordinate> iter2 = coords.iterator();
				
				while(iter2.hasNext())
				{
					compare = iter2.next();
					
					// Equal coordinates are skipped, which excludes both a dot paired with itself
					// and a duplicated extreme.
					if(!compare.equals(coord))
					{
						// Squared distances keep the same ordering as real distances and avoid a
						// square root.
						distance = compare.getDistanceSquared(coord);
						
						// The strict comparison keeps the first pair found when distances tie.
						if(distance > maxDistance)
						{
							//We have found a new max distance
							
							maxDistance = distance;
							
							start = coord;
							end = compare;
						}
					}
				}
				
				// Removing each outer coordinate after its scan means later passes only compare
				// coordinates not yet visited, so each unordered pair is checked once; iter.remove
				// keeps the outer iterator valid.
				iter.remove();
			}
			
			// start stays null when all four extremes are equal, e.g. a one-dot pattern, since no
			// distance exceeds 0.
			if(start != null && end != null)
			{
				line = new Line(start, end, true);
			}
			else
			{
				// The fallback is a horizontal line of length 10 from the origin, so callers
				// always receive a line.
				line = new Line(new Coordinate(0.0, 0.0), new Coordinate(10.0, 0.0), true);
			}
			
			pattern.getPropertiesHolder().set("line_between_characteristic", line);
		}
		
		return line;
	}
	
	public static double getDensityByVariance(DotPattern pattern) throws DotPatternNotFinalised
    {
        double density;
		
        if(pattern.getPropertiesHolder().has("density_by_variance"))
        {
        	density = pattern.getPropertiesHolder().get("density_by_variance", Double.TYPE);
        }
        else
        {	
	        double cardinality = pattern.size();	
	        double variance = getVarianceFromCentroid(pattern);
	        
	        // Dividing by 1d changes nothing; e.g. 20 dots with variance 2.5 give 8.0, while a
	        // zero variance gives Infinity under double division.
	        density = (cardinality)/(variance/1d);
	        
	        pattern.getPropertiesHolder().set("density_by_variance", density);
        }
        
        return density;
    }
	
    public static double getDensity(DotPattern pattern) throws DotPatternNotFinalised
    {
    	double density;
		
        if(pattern.getPropertiesHolder().has("density"))
        {
        	density = pattern.getPropertiesHolder().get("density", Double.TYPE);
        }
        else
        {	
	        double boundingBoxArea = getBoundingBoxArea(pattern);
	        
	        // e.g. 20 dots in a box of area 4.0 give 5.0; a zero area gives Infinity because the
	        // division is done in double.
	        density = (pattern.size())/(boundingBoxArea/1d);
	        
	        pattern.getPropertiesHolder().set("density", density);
        }
        
        return density;
    }
    
    public static double getVarianceFromCentroid(DotPattern pattern)
    {
    	double variance;
		
        if(pattern.getPropertiesHolder().has("variance_from_centroid"))
        {
        	variance = pattern.getPropertiesHolder().get("variance_from_centroid", Double.TYPE);
        }
        else
        {
        	// The centroid comes from its own cached getter, so it is computed once and shared
        	// with getCentroid callers.
        	variance = VarianceFromCentroid.getValue(pattern, getCentroid(pattern));
        	
        	pattern.getPropertiesHolder().set("variance_from_centroid", variance);
        }
        
        return variance;
    }
	
}
