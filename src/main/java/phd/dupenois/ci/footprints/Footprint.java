/*
 * Holds directed line segments together with an index from each start coordinate to the lines that
 * leave it. addLine keeps the list and the index in step. The nested iterator walks the lines by
 * jumping from each line's finish to a line starting there, splits them into components, and flags
 * whether a coordinate was left more than once or a walk stopped early. Other methods compute a
 * signed area by trapezoids, detect crossings, list distinct coordinates, build a GeneralPath in
 * insertion order and cache a type label from FootprintClassifier.
 */
package phd.dupenois.ci.footprints;

import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import phd.dupenois.ci.footprints.classifier.FootprintClassifier;
import phd.dupenois.ci.geometry.Coordinate;
import phd.dupenois.ci.geometry.Line;

/**
 * <P>
 * The Footprint is a collection of (potentially attached) Line objects, along with an Iterator, making it easier
 * to navigate the organisation of the line collection inside the Footprint.
 */

public class Footprint
{
    
    /**
     * Single-use walker: finished is never reset, so each new pass needs a fresh instance from
     * iterator().
     */
    public class FootprintIterator
    {
        private ArrayList<Footprint> components;
        /**
         * Copy of the lines still to visit; each returned line is removed, and once it is empty
         * when a component ends the walk is finished.
         */
        private ArrayList<Line> lines;
        private Footprint currentComponent;
        private Footprint footprint;
        private Coordinate firstCoord;
        private Coordinate currentCoord;
        private boolean finished;
        private boolean regular;
        private boolean jordan;
        private int componentCount;
        /**
         * Counts, per coordinate, how many lines have been taken from it; the count doubles as the
         * index into that coordinate's outgoing list on the next visit.
         */
        private HashMap<Coordinate, Integer> timesCoordinateHasStarted;
        private FootprintIterator(Footprint source)
        {
            footprint = source;
            currentComponent = new Footprint();
            components = new ArrayList<Footprint>();
            lines = (ArrayList<Line>) footprint.lines.clone();
            // With no lines the walk is finished at once, so hasNext is false before any call.
            finished = lines.isEmpty();
            // Both flags start true and are only cleared: jordan when a coordinate is left again,
            // regular when a component ends without closing.
            jordan = true;
            regular = true;
            // Grows each time a component ends with lines still left, so it counts components
            // begun, including the one in progress.
            componentCount = 1;
            timesCoordinateHasStarted = new HashMap<Coordinate, Integer>();
        }
        public boolean hasNext()
        {
            return !finished;
        }
        public int componentCount()
        {
            return componentCount;
        }
        /**
         * Returns null when a component ends at a dead end or at an exhausted coordinate, so
         * callers must skip nulls while hasNext is true. A footprint with no lines has no next.
         */
        public Line next()
        {
            Line line = null;
            
            if (currentCoord == null)
            {
                // A new component starts at the first unvisited line; its start is kept so the
                // walk can recognise closing back on it.
                firstCoord = lines.get(0).getStart();
                currentCoord = firstCoord;
            }
            
            ArrayList<Line> linesAtCoord = startCoordToLine.get(currentCoord);
            
            // No line leaves this coordinate, so the component is stored as it stands and the walk
            // is marked irregular.
            if (linesAtCoord == null)
            {
                currentCoord = null;
                firstCoord = null;
                getComponents().add(currentComponent);
                currentComponent = new Footprint();
                if (lines.isEmpty()) finished = true;
                else componentCount++;
                regular = false;
            }
            else
            {
                
                int index = 0;
                if (timesCoordinateHasStarted.containsKey(currentCoord))
                {
                    // Example: coordinate A has two outgoing lines; the first visit takes index 0
                    // and stores 1, the second takes index 1, stores 2 and clears jordan, and a
                    // third finds 2 >= size 2 and ends the component.
                    index = timesCoordinateHasStarted.get(currentCoord).intValue();
                    if (linesAtCoord.size() <= index)
                    {
                        currentCoord = null;
                        firstCoord = null;
                        getComponents().add(currentComponent);
                        currentComponent = new Footprint();
                        if (lines.isEmpty()) finished = true;
                        else componentCount++;
                        regular = false;
                        return null;
                    }
                    timesCoordinateHasStarted.put(currentCoord, index+1);
                    jordan = false;
                }
                else
                {
                    timesCoordinateHasStarted.put(currentCoord, 1);
                }
                
                line = linesAtCoord.get(index);
                
                lines.remove(line);
                currentComponent.addLine(line);
                
                // Reaching the component's first coordinate closes it; otherwise the walk
                // continues from this line's finish.
                if (line.getFinish().equals(firstCoord))
                {
                    currentCoord = null;
                    firstCoord = null;
                    getComponents().add(currentComponent);
                    currentComponent = new Footprint();
                    if (lines.isEmpty()) finished = true;
                    else componentCount++;
                }
                else
                {
                    currentCoord = line.getFinish();
                }
            }
            
            return line;
        }
        public boolean isRegular()
        {
            return regular;
        }
        public boolean isJordan()
        {
            return jordan;
        }
        public ArrayList<Footprint> getComponents()
        {
            return components;
        }
    }

    private HashMap<Coordinate, ArrayList<Line>> startCoordToLine;
    private ArrayList<Line> lines = new ArrayList<Line>();
    private String footprintClassifier;

    public Footprint()
    {
        this.startCoordToLine = new HashMap<Coordinate, ArrayList<Line>>();
    }
    
    public String getFootprintType()
    {
        if(footprintClassifier == null)
        {
            // Computed on first request and cached, so lines added afterwards leave the returned
            // label unchanged.
            footprintClassifier = FootprintClassifier.getFootprintType(this);
        }
        return footprintClassifier;
    }

    public boolean hasDifferentClassifierType(Footprint other)
    {
        return !this.getFootprintType().equals(other.getFootprintType());
    }
    
    public FootprintIterator iterator()
    {
        return new FootprintIterator(this);
    }
    
    public boolean hasLineIntersections()
    {
        //disregard any identical or conjunction lines
        ArrayList<Line> clone = (ArrayList<Line>)lines.clone();
        
        Iterator<Line> outer = clone.iterator();
        boolean linesCross = false;
        // Each outer line is compared with the lines still in the copy and then removed from it,
        // so every unordered pair is checked once; both loops stop at the first crossing.
        while(outer.hasNext() && !linesCross)
        {
            Line line = outer.next();
            Iterator<Line> inner = clone.iterator();
            Coordinate intersect;
            while(inner.hasNext() && !linesCross)
            {
                Line comparison = inner.next();
                if(!line.equals(comparison))
                {
                    // A non-null result is taken as the meeting point; a meeting at an endpoint of
                    // the outer line counts as touching, not crossing.
                    intersect = line.coincides(comparison, false);
                    linesCross = intersect != null &&
                        !line.getStart().equalsCheck(intersect) &&
                        !line.getFinish().equalsCheck(intersect);
                }
            }
            outer.remove();
        }
    
        return linesCross;
    }

    public void addLine(Coordinate start, Coordinate finish)
    {
        this.addLine(new Line(start, finish, true));
    }
    
    public void addLine(Line line)
    {
        this.lines.add(line);
        ArrayList<Line> listing;
        // Lines are grouped by start coordinate, so several lines leaving one point share a list
        // in insertion order; adding the same line twice stores it twice in both structures.
        if (!this.startCoordToLine.containsKey(line.getStart()))
            listing = new ArrayList<Line>();
        else
            listing = this.startCoordToLine.get(line.getStart());
        listing.add(line);
        this.startCoordToLine.put(line.getStart(), listing);
    }

    public Line[] getLines()
    {
        return lines.toArray(new Line[this.lines.size()]);
    }
    
    public Coordinate[] getCoordinates()
    {
    	ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
    	Line[] lineArr = getLines();
    	for (Line line: lineArr)
    	{
    		// Keeps each distinct coordinate once, by equals, in first-seen order; a closed ring
    		// of n lines yields n coordinates.
    		if (!coords.contains(line.getStart()))
    				coords.add(line.getStart());
    		if (!coords.contains(line.getFinish()))
    			coords.add(line.getFinish());
    	}
    	return coords.toArray(new Coordinate[coords.size()]);
    }
    
    
    public double getArea()
    {
    	if (lines.size() < 3) return 0.0;
    	
    	Coordinate[] coords = getCoordinates();
    	// The list is backed by coords, so sorting by y puts the lowest point first; only that
    	// minimum is used.
    	List<Coordinate> cList = Arrays.asList(coords);
    	Collections.sort(cList, new Comparator<Coordinate>() {
    		public int compare(Coordinate first, Coordinate second)
    		{
    			double val = first.getY() - second.getY();
    			if (val < 0) return -1;
    			if (val > 0) return 1;
    			return 0;
    		}
    	});
    	
    	// For a closed ring the signed widths sum to zero, so the baseline terms cancel and any
    	// baseline gives the same area; 10 below the lowest point keeps every height positive.
    	double bottom_line_y = cList.get(0).getY() - 10.0;
    	
    	
    	double area = 0.0;
    	
    	for (Line line: lines)
    	{
    		//width of the trapezoid is the domain of the line widhin the x-axis
    		double width = line.getFinish().getX() - line.getStart().getX();
    		// heights of the trapezoid are cartesian distances between our supposed x line and the two end points of the linear function.
    		double height_to_start = line.getStart().getY() - bottom_line_y;
    		double height_to_finish = line.getFinish().getY() - bottom_line_y;
    		// the formula is  A = 0.5*width*(h1 + h2)
    		double trapezoid_area = 0.5 * width * (height_to_start + height_to_finish);
    		// Widths are signed, so the sign of the result follows the walk direction; the square
    		// (0,0)->(1,0)->(1,1)->(0,1)->(0,0) with baseline -10 gives edges 10, 0, -11 and 0,
    		// totalling -1.
    		area += trapezoid_area;
    	}
    	
    	return area;
    }
    
    
    
    public GeneralPath constructGeneralPath()
    {
        return constructGeneralPath(false);
    }
    /** Builds a path from the lines, moving instead of drawing where consecutive lines are disconnected.
     * 
     * @param includeDegenerates currently ignored
     * @return a GeneralPath
     */
    public GeneralPath constructGeneralPath(boolean includeDegenerates)
    {
        GeneralPath path = new GeneralPath();
        ArrayList<Line> lineVec = new ArrayList<Line>();
        // Works on a copy so removing lines during the build leaves this footprint's list intact.
        lineVec.addAll(this.lines);
        return constructGeneralPath(lineVec, path, (Coordinate)null);
    }
    
    /**
     * Recurses once per line, so call depth equals the number of lines.
     */
    private GeneralPath constructGeneralPath(ArrayList<Line> lineVec, GeneralPath path, Coordinate currentLocation)
    {
        if (lineVec.size() < 1) return path;
        
        Line currentLine = lineVec.remove(0);
        Coordinate start = currentLine.getStart();
        Coordinate finish = currentLine.getFinish();
        
        // The first line always starts with a move, since no location is known yet.
        if ((currentLocation == null) || (!start.equals(currentLocation)))
            path.moveTo(start.getX(), start.getY());
        
        path.lineTo(finish.getX(), finish.getY());
        currentLocation = finish;
        return constructGeneralPath(lineVec, path, currentLocation);
    }
}
