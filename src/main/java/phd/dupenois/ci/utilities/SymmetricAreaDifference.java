/*
 * Measures how far two footprints differ: getDifference turns both into java.awt.geom.Area
 * objects, takes their exclusive-or, rebuilds that region as a Footprint through areaToFootprint,
 * and reports its area as a percentage of the wanted footprint's area. areaToFootprint and getArea
 * both walk a flattened outline of straight segments.
 */
package phd.dupenois.ci.utilities;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.geometry.Coordinate;

public class SymmetricAreaDifference {
 /**
  * Both null gives 0; exactly one null gives the maximum of 100.
  */
 public static double getDifference(Footprint wantedFootprint, Footprint actualFootprint){
		if (wantedFootprint == null && actualFootprint == null) {
			return 0;
		} else if (wantedFootprint != null && actualFootprint!= null) {
			// The wanted area is the divisor; for example, an exclusive-or area of 5 against a
			// wanted area of 20 gives 25.
			double scalingArea = wantedFootprint.getArea();
		
			GeneralPath gp1 = actualFootprint.constructGeneralPath();
			GeneralPath gp2 = wantedFootprint.constructGeneralPath();
	    		    
			Area area1 = new Area(gp1);
			Area area2 = new Area(gp2);

			// area1 now holds only the region covered by one footprint but not the other.
			area1.exclusiveOr(area2);
			Footprint footprintOfArea  = areaToFootprint(area1);
			    
			double areaDiff = footprintOfArea.getArea();			
			areaDiff = areaDiff/ scalingArea;
			areaDiff = areaDiff * 100;
			areaDiff = Math.abs(areaDiff);
			return areaDiff;
		} else {
			return 100;
		}
	}

	public static Footprint areaToFootprint(Area area) {
		// Passing a flatness makes the iterator yield only MOVETO, LINETO and CLOSE, so curves
		// arrive as short lines.
		PathIterator pit = area.getPathIterator(null, 0.00001);
		Footprint footprint = new Footprint();

		Coordinate currentLocation = null;
		Coordinate previousLocation = null;
		Coordinate movedToLocation = null;
		
		double[] seg = new double[6];

		while (!pit.isDone()) {
			int retVal = pit.currentSegment(seg);

			if (retVal == PathIterator.SEG_MOVETO) {
				currentLocation = new Coordinate(seg[0], seg[1]);
				movedToLocation = currentLocation;
			} else if (retVal == PathIterator.SEG_LINETO) {
				currentLocation = new Coordinate(seg[0], seg[1]);
				// Zero-length segments are skipped; a MOVETO adds no line and only sets the start
				// point for the next one.
				if (previousLocation != null
						&& !previousLocation.equals(currentLocation)) {
					footprint.addLine(previousLocation, currentLocation);
				}
			} else { // SEG_CLOSE: back to the last moved-to location
				currentLocation = movedToLocation;
				if (previousLocation != null
						&& !previousLocation.equals(currentLocation)) {
					footprint.addLine(previousLocation, currentLocation);
				}
			}

			previousLocation = currentLocation;
			pit.next();
		}

		return footprint;
	}

	public static double getArea(Shape r) {
		PathIterator pit = r.getPathIterator(null, 0.00001);
		double totalAreaX2 = 0;
		double areaTmp = 0;
		double[] seg = new double[6];

		// Shoelace formula; seg[2..3] hold the previous point, seg[4..5] the subpath start
		while (!pit.isDone()) {
			int retVal = pit.currentSegment(seg);

			if (retVal == PathIterator.SEG_MOVETO) {
				seg[4] = seg[0];
				seg[5] = seg[1];
			} else if (retVal == PathIterator.SEG_LINETO) {
				// Adds prevX*curY - curX*prevY; for the unit square (0,0),(1,0),(1,1),(0,1) the
				// terms are 0, 1, 1 and 0 at the close, totalling 2.
				areaTmp += seg[2] * seg[1] - seg[0] * seg[3];
			}

			else {
				areaTmp += seg[2] * seg[5] - seg[4] * seg[3];
				// Each closed subpath adds its signed area. A hole winds the other way, so it is
				// taken off; the sign of the whole is dropped at the end.
				totalAreaX2 += areaTmp;
				areaTmp = 0;
			}

			seg[2] = seg[0];
			seg[3] = seg[1];
			pit.next();
		}

		// Halving the doubled sum gives the area, so the square above yields 1.
		return Math.abs(totalAreaX2) / 2;
	}
}
