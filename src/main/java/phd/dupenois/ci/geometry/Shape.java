package phd.dupenois.ci.geometry;

import java.awt.geom.GeneralPath;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * A set of {@link Line}s which together make up a shape
 * such as a polygon
 */
public class Shape {

    /** The lines which make up this shape */
    private Vector<Line> lines;

    /**
     * Constructor
     */
    public Shape() {
        this.lines = new Vector<Line>();
    }

    /**
     * Adds a line to the shape.
     * Does NOT check if additional line joins up with the shape
     * @param start 
     * @param finish 
     */
    public void addLine(Coordinate start, Coordinate finish) {
        this.addLine(new Line(start, finish, true));        
    }

    /**
     * Adds a line to the shape.
     * Does NOT check if additional line joins up with the shape
     * @param line
     */
    public void addLine(Line line) {
        this.lines.add(line);
    }

    /**
     * @return the lines which make up the shape
     */
    public Line[] getLines() {
        return this.lines.toArray(new Line[this.lines.size()]);
    }

    /**
     * Calculates the coordinates which lines begin or end at
     * @return an array of all coordinates in the shape
     */
    public Coordinate[] getCoordinates() {
        Vector<Coordinate> coords = new Vector<Coordinate>();
        Line[] lineArr = getLines();
        for (Line line : lineArr) {
            // Duplicates are found through contains, so they depend on Coordinate.equals. The
            // order follows first appearance.
            if (!coords.contains(line.getStart())) {                
                coords.add(line.getStart());
            }
            if (!coords.contains(line.getFinish())) {
                coords.add(line.getFinish());
            }
        }
        return coords.toArray(new Coordinate[coords.size()]);
    }

    /**
     * Calculates the area of the polygon by summing trapezoids.
     * Returns 0 if lines number less than 3 (e.g. could not be a polygon)
     * Each line within the shape forms a trapezoid with the horizontal
     * line y=min(all coordinate's y's) - 10, used as the "bottom" of the trapezoid
     * @return the area of the polygon
     */
    public double getArea() {
        // This counts lines, not distinct coordinates.
        if (this.lines.size() < 3) {
            return 0;
        }
        Coordinate[] coords = getCoordinates();
        // Arrays.asList wraps the fresh coordinate array, so sorting reorders that copy and leaves
        // the shape's lines untouched.
        List<Coordinate> cList = Arrays.asList(coords);
        
        Collections.sort(cList, new Comparator<Coordinate>() {
            public int compare(Coordinate arg0, Coordinate arg1) {
                double val = arg0.getY() - arg1.getY();
                if (val < 0) {
                    return -1;
                }
                else if (val > 0) {
                    return 1;
                }
                return 0;
            }
        });

        // Only the smallest y matters. The 10 below it keeps every height positive, and for a
        // closed loop of lines the offset cancels because the widths sum to zero.
        double bottom_line_y = cList.get(0).getY() - 10;
        double area = 0;

        for (Line line : lines) {            
            double width = line.getFinish().getX() - line.getStart().getX();
            double height_to_start = line.getStart().getY() - bottom_line_y;
            double height_to_finish = line.getFinish().getY() - bottom_line_y;            
            // Width is finish minus start, so the sign of the total depends on the direction of
            // travel. For example, (0,0) to (2,0) with the bottom at -10 gives (2/2)*(10+10) = 20.
            double trapezoid_area = (width / 2) * (height_to_start + height_to_finish);

            area = area + trapezoid_area;
        }        
        return area;
    }

    /**
     * Able to be used to plot this shape in a graph to aid the
     * Visualisation of shapes.
     * 
     * @return {@link GeneralPath} to draw this shape
     */
    public GeneralPath constructGeneralPath() {
        GeneralPath path = new GeneralPath();
        Line[] myLines = getLines();
        List<Line> lineList = Arrays.asList(myLines);
        // The helper removes lines as it goes, so it works on a copy rather than the shape's own
        // vector.
        Vector<Line> lineVec = new Vector<Line>();
        lineVec.addAll(lineList);
        return constructGeneralPath(lineVec, path, null);
    }

    /**
     * Helper method for construct general path
     * @param lineVec remaining lines
     * @param path path so far
     * @param currentLocation last location in path
     * @return more complete {@link GeneralPath}
     */
    private GeneralPath constructGeneralPath(
            Vector<Line> lineVec, GeneralPath path, Coordinate currentLocation) {
        
        if (lineVec.size() < 1) {
            return path;
        }
        Line currentLine = lineVec.remove(0);
        Coordinate start = currentLine.getStart();
        Coordinate finish = currentLine.getFinish();

        // The first line, and any line not starting where the last ended, begins a new subpath.
        // Only joined lines are drawn as one stroke.
        if (currentLocation == null || !start.equals(currentLocation)) {
            path.moveTo(start.getX(), start.getY());            
        }
        path.lineTo(finish.getX(), finish.getY());
        currentLocation = finish;

        // Recursion goes one level deeper per line, so depth equals the number of lines.
        return constructGeneralPath(lineVec, path, currentLocation);
    }
    
}
