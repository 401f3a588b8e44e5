package phd.dupenois.ci.geometry;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import phd.dupenois.ci.dotpatterns.Dot;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.dotpatterns.DotPatternNotFinalised;
import phd.dupenois.ci.utilities.QuickGraph;
import phd.dupenois.ci.utilities.StringUtils;

/**
 * <p>
 * CoordinateList is a specialist collection of {@link Coordinate} objects.
 * </p>
 *
 * <p>
 * The class contains a set of {@link TreeSet} objects that provide sorting on the elements with no duplicates.
 * These TreeSet's use custom {@link java.util.Comparator} objects that sort by x and y in different orders.
 * </p>
 *
 * <p>
 * The class can be finalised or not finalised. If not finalised the geometric properties of the set do not
 * necessarily hold true. If the other hand the list is finalised, no further elements may be added to the list.
 * </p>
 *
 * <p>
 * Calculations are cached in internal fields and expensive objects are only ever created on demand.
 * </p>
 *
 * <p>
 * Duplicate {@link Coordinate} objects are counted in their own map, while the TreeSet objects only hold the
 * unique Coordinates. The Coordinates in the order they were added are kept in a separate list.
 * </p>
 *
 * @see TreeSet
 * @see Coordinate
 *
 */
public class CoordinateList<T extends Coordinate> {
    /**
     * All four sets hold the same unique coordinates, each in its own order. Anything added to one
     * must be added to all.
     */
    private TreeSet<T> pointsByX, pointsByY, pointsByXY, pointsByMinXMaxY;
    private HashMap<T, Integer> duplicates;
    private ArrayList<T> originalCoordinatesList;
    private T[] originalCoordinates;
    private StatisticalSummations statSums;
    private DistanceList distanceList;
    private DistanceListSquared distanceListSquared;
    private HashMap<T, T> nearestNeighbours;
    
    private double meanX;
    private double meanY;
    private Coordinate centroid;
    private Line olsLine = null;
    private double[][] covarianceMatrix = null;
    private double[] eigenValues = null;
    private Matrix eigenVectors = null;
    private Matrix principalComponent = null;
    private double principalEigenValue = Double.NaN;
    private double[] principalComponentArray = null;
    /**
     * NaN marks a value not yet computed. A result that is itself NaN, such as a statistic of a
     * list whose points all coincide, is recomputed on every call.
     */
    private double standardDeviationX = Double.NaN, standardDeviationY = Double.NaN, standardDeviation = Double.NaN;
    private double varianceX = Double.NaN, varianceY = Double.NaN, variance = Double.NaN;
    private double excessKurtosisX = Double.NaN, excessKurtosisY = Double.NaN, excessKurtosis = Double.NaN;
    private double skewnessX = Double.NaN, skewnessY = Double.NaN, skewness = Double.NaN;
    private double sampleCoefficentCorrelation = Double.NaN;
    private double pearsonCoefficentCorrelation = Double.NaN;
    private double diameter = Double.NaN, diameterSq = Double.NaN;
    private BoundingBox box = null;
    private boolean finalised = false;

    private T[] dummyTArray;
    
    /**
     * <p>
     * The empty constructor simple initialises the internal objects.
     * </p>
     */
    public CoordinateList() {
        initialiseSets();
    }
    
    /**
     * <p>
     * Creates a fully initialised CoordinateList from the specified Coordinate's and sets the finalised property.
     * </p>
     * <p>
     * Can used old style Java arrays to create a collection to specific template type.
     * </p>
     * @param coordinates an array of Coordinates to add to the CoordinateList.
     */
    public CoordinateList(T[] coordinates) {
        // this() must run first so the sets exist before the adds.
        this();
        for(T c : coordinates) {
            add(c);
        }
        // The caller's array has exactly as many slots as were added, so finalise fills it in
        // place. This list then holds that same array as originalCoordinates.
        finalise(coordinates);
    }
    
    /**
     * <p>
     * Creates a fully initialised CoordinateList from the specified T's and sets the finalised property.
     * </p>
     * @param coordinates a list of Coordinates to add to the CoordinateList.
     * @param arrayToFill an array of the template type used to build the internal array.
     */
    public CoordinateList(ArrayList<T> coordinates, T[] arrayToFill) {
        this();
        for(T c : coordinates) {
            add(c);
        }
        // coordinates.toArray returns an array sized to the list, which finalise then refills from
        // the internal list.
        finalise(coordinates.toArray(arrayToFill));
    }
    
    private void initialiseSets() {
        pointsByX = new TreeSet(Coordinate.MinXMinYComparator);
        pointsByY = new TreeSet(Coordinate.MinYMinXComparator);
        pointsByXY = new TreeSet(Coordinate.XYComparator);
        pointsByMinXMaxY = new TreeSet(Coordinate.MinXMaxYComparator);
        nearestNeighbours = new HashMap();
        distanceList = new DistanceList();
        distanceListSquared = new DistanceListSquared();
        duplicates = new HashMap();
        statSums = new StatisticalSummations();
        originalCoordinatesList = new ArrayList<T>();
        
    }
    
    private void resetObjectsAndValues() {
        meanX = Double.NaN;
        meanY = Double.NaN;
        centroid = null;
        olsLine = null;
        covarianceMatrix = null;
        eigenValues = null;
        eigenVectors = null;
        principalComponent = null;
        principalEigenValue = Double.NaN;
        principalComponentArray = null;
        standardDeviationX = Double.NaN;
        standardDeviationY = Double.NaN;
        standardDeviation = Double.NaN;
        varianceX = Double.NaN;
        varianceY = Double.NaN;
        variance = Double.NaN;
        excessKurtosisX = Double.NaN;
        excessKurtosisY = Double.NaN;
        excessKurtosis = Double.NaN;
        skewnessX = Double.NaN;
        skewnessY = Double.NaN;
        skewness = Double.NaN;
        sampleCoefficentCorrelation = Double.NaN;
        pearsonCoefficentCorrelation = Double.NaN;
        diameter = Double.NaN;
        diameterSq = Double.NaN;
        box = null;
        finalised = false;
    }
    
    /**
     * <p>
     * Adds a Coordinate object to the list.
     * </p>
     * <p>
     * Note, the Coordinate is silently ignored if the list is currently finalised.
     * </p>
     * @param c the Coordinate to add to the list.
     */
    public final void add(T c) {
        // Additions after finalise are dropped without notice. clear() sets finalised back to
        // false.
        if(finalised) {
            return;
        }
        originalCoordinatesList.add(c);
        // Duplicates are detected by the x-then-y comparator of pointsByX. A duplicate is still
        // appended to the ordered list and to the running sums below, so it weighs in the means
        // and the OLS line but not in the sorted sets.
        if(pointsByX.contains(c)) {
            foundDuplicate(c);
        } else {
            pointsByX.add(c);
            pointsByY.add(c);
            pointsByXY.add(c);
            pointsByMinXMaxY.add(c);
        }
        statSums.x += c.getX();
        statSums.y += c.getY();
        statSums.xy += c.getX() * c.getY();
        statSums.x_pow2 += Math.pow(c.getX(), 2);
        statSums.y_pow2 += Math.pow(c.getY(), 2);
    }

    public final void finalise(T[] array) {
        if(finalised) {
            return;
        }
        // ArrayList.toArray fills the given array in place when it is long enough, and otherwise
        // allocates a new one of the same runtime type.
        originalCoordinates = originalCoordinatesList.toArray(array);
        // A zero-length copy keeps the runtime component type of the finalised array. Later typed
        // arrays are grown from it, such as the four neighbour slots and the arrays handed to
        // split halves.
        dummyTArray = Arrays.copyOf(originalCoordinates, 0);
        // n here counts every added coordinate, duplicates included, to match the running sums. An
        // empty list gives 0/0, so both means and the centroid are NaN.
        meanX = statSums.x / (double)originalCoordinates.length;
        meanY = statSums.y / (double)originalCoordinates.length;
        centroid = new Coordinate(meanX, meanY);
        finalised = true;
    }

    /**
     * <p>
     * Returns true if the list has been closed to further Coordinate additions.
     * </p>
     * @return true if closed to addition of any further Coordinate objects.
     */
    public boolean isFinalised() {
        return finalised;
    }    

    private void foundDuplicate(T coord) {        
        if(duplicates.containsKey(coord)) {
            duplicates.put(coord, duplicates.get(coord) + 1);
        } else {
            // The first repeat records 2, counting the copy already in the sets; three equal
            // points give 3. Coordinates seen once have no entry, and occurrences() reports them
            // as 1.
            duplicates.put(coord, 2);
        }
    }

    /**
     * <p>
     * Clears all the Coordinate objects from the underlying TreeSet objects and the lists internal cache of results.
     * The list will no longer be finalised.
     * </p>
     */
    public void clear() {
        // initialiseSets also replaces statSums, which clears its initMeanValues flag.
        // resetObjectsAndValues then empties the cached results.
        initialiseSets();
        resetObjectsAndValues();
    }

    /**
     * Estimated from the extreme points in x and y.
     *
     * @return the square of the diameter of a CoordinateList
     */
    public double getDiameterSq() {
        if(Double.isNaN(diameterSq)) {
            // Each cache is derived from the other when present, so getDiameter and getDiameterSq
            // stay consistent. For the example above the diameter is 5.
            if(!Double.isNaN(diameter)) {
                diameterSq = Math.pow(diameter,2);
            } else {
                // Only the smallest and largest points by x and by y are compared, so the result
                // is at most the true squared diameter. Example: for (0,0), (4,0) and (0,3) the
                // extremes are (0,0), (4,0), (0,0) and (0,3). The largest squared distance is 25,
                // between (4,0) and (0,3). An empty list throws from first(), and a single point
                // gives 0.
                ArrayList<T> listing = new ArrayList<T>();
                listing.add(pointsByX.first());
                listing.add(pointsByX.last());
                listing.add(pointsByY.first());
                listing.add(pointsByY.last());
                Iterator<T> outerIter = listing.iterator();
                T outerC;
                T innerC;
                double maxDist = 0;
                double dist = 0;
                while(outerIter.hasNext()) {
                    outerC = outerIter.next();
                    Iterator<T> innerIter = listing.iterator();
                    while(innerIter.hasNext()) {
                        innerC = innerIter.next();
                        // The same extreme can appear twice in the listing. Equal points are
                        // skipped because they add nothing to the maximum.
                        if(innerC.equals(outerC)) {
                            continue;
                        }
                        dist = getDistanceSquared(innerC, outerC);
                        if(dist > maxDist) {
                            maxDist = dist;
                        }
                    }
                    // Removing the outer point after its pass means later inner loops skip pairs
                    // already measured. The inner iterator is exhausted before the removal and a
                    // new one is made each pass, so the list never changes under a live iterator.
                    outerIter.remove();
                }
                diameterSq = maxDist;
            }
        }
        return diameterSq;
    }

    /**
     * Estimated from the extreme points in x and y.
     *
     * @return the diameter of a CoordinateList
     */
    public double getDiameter() {
        if(Double.isNaN(diameter)) {
            if(!Double.isNaN(diameterSq)) {
                diameter = Math.sqrt(diameterSq);
            } else {
                // Same four extremes and pairing as getDiameterSq, comparing plain distances.
                ArrayList<T> listing = new ArrayList<T>();
                listing.add(pointsByX.first());
                listing.add(pointsByX.last());
                listing.add(pointsByY.first());
                listing.add(pointsByY.last());
                Iterator<T> outerIter = listing.iterator();
                T outerC;
                T innerC;
                double maxDist = 0;
                double dist = 0;
                while(outerIter.hasNext()) {
                    outerC = outerIter.next();
                    Iterator<T> innerIter = listing.iterator();
                    while(innerIter.hasNext()) {
                        innerC = innerIter.next();
                        if(innerC.equals(outerC)) {
                            continue;
                        }
                        dist = getDistance(innerC, outerC);
                        if(dist > maxDist) {
                            maxDist = dist;
                        }
                    }
                    outerIter.remove();
                }
                diameter = maxDist;
            }
        }
        return diameter;
    }

    /**
     * <p>
     * Finds the nearest neighbour for a T by looking at x and y ranges and
     * comparing distances returning the neighbour with the shortest distance.  Special
     * case of there being no neighbours is handled.
     * </p>
     *
     * The search takes place around the ranges of x and around the ranges of y.
     * A duplicated Coordinate is its own nearest neighbour.
     *
     * @param coordinate the Coordinate to find the nearest neighbour for
     * @return the nearest neighbouring T, or null if there is none
     */
    public T getNearestNeighbour(T coordinate) {
        // Pairs are cached in both directions. A coordinate may therefore be answered from the
        // cache with the point that chose it, without a search of its own.
        if(nearestNeighbours.containsKey(coordinate)) {
            return nearestNeighbours.get(coordinate);
        }
        // A coordinate added more than once is its own neighbour at distance zero. This answer is
        // not cached.
        if(duplicates.containsKey(coordinate)) {
            return coordinate;
        }
        T neighbour = null;
        // Any finite distance beats the start value. Strict less-than keeps the earliest candidate
        // on a tie, in the order higher x, lower x, higher y, lower y.
        double shortestDistance = Double.MAX_VALUE;
        double distance;

        // dummyTArray is only set by finalise, so this lookup needs a finalised list. Copying it
        // to length 4 gives a null-filled array whose runtime type matches T, which a plain new
        // T[4] cannot do.
        T[] surrounding = Arrays.copyOf(dummyTArray, 4);
        // higher and lower are strict, so the coordinate itself is never a candidate, and it need
        // not be in the list. Only these four adjacent points in x and y order are tried. A point
        // that is closer but not adjacent in either order is not found.
        surrounding[0] = pointsByX.higher(coordinate);
        surrounding[1] = pointsByX.lower(coordinate);
        surrounding[2] = pointsByY.higher(coordinate);
        surrounding[3] = pointsByY.lower(coordinate);
        for(int i = 0; i < surrounding.length; i++) {
            if(surrounding[i] != null) {
                distance = getDistanceSquared(coordinate, surrounding[i]);
                if(distance < shortestDistance) {
                    shortestDistance = distance;
                    neighbour = surrounding[i];
                }
            }
        }

        // A single-point list has no candidates and returns null without caching.
        if(neighbour != null) {
            // Only this coordinate's own answer is cached: its neighbour may have a nearer one.
            nearestNeighbours.put(coordinate, neighbour);
        }

        return neighbour;
    }

    /**
     * <p>
     * Returns the distance between the two specified coordinates, as given by
     * {@link Coordinate#getDistance(Coordinate)}.
     * </p>
     * @param from Coordinate to find distance from
     * @param to Coordinate to find distance to
     * @return the distance between the two specified coordinates.
     */
    public double getDistance(T from, T to) {
        return distanceList.getDistance(from, to);
    }

    /**
     * <p>
     * Returns the square of the distance between the two specified coordinates, as given by
     * {@link Coordinate#getDistanceSquared(Coordinate)}.
     * </p>
     * @param from Coordinate to find distance from
     * @param to Coordinate to find distance to
     * @return the square of the distance between the two specified coordinates.
     */    
    public double getDistanceSquared(T from, T to) {
        return distanceListSquared.getDistance(from, to);
    }

    /**
     *
     * @return the size of the CoordinateList
     */
    public int size() {
        // originalCoordinates is set by finalise, so size() needs a finalised list. It counts
        // duplicates; sizeUnique() does not.
        return originalCoordinates.length;
    }

    /**
     *
     * @return the size of the unique Coordinates in the CoordinateList
     */
    public int sizeUnique() {
        return pointsByX.size();
    }

    /**
     *
     * @return an Iterator sorted by x-value on the unique Coordinate objects of the CoordinateList
     */
    public synchronized Iterator<T> xIterator() {
        // The lock covers only creating the iterator, not walking it.
        return pointsByX.iterator();
    }

    /**
     *
     * @return an Iterator sorted by y-value on the unique Coordinate objects of the CoordinateList
     */
    public synchronized Iterator<T> yIterator() {
        return pointsByY.iterator();
    }

    public synchronized Iterator<T> xyIterator() {
        return pointsByXY.iterator();
    }

    public synchronized Iterator<T> minXMaxYIterator() {
        return pointsByMinXMaxY.iterator();
    }
    
    /**
     *
     * @return the topleft corner Coordinate of the bounding box around the CoordinateList
     */
    public Coordinate getBoxTopLeft() {
        // Top is the largest y. Each corner combines extremes from different points and need not
        // be a point of the list.
        return new Coordinate(getFirstFromX().getX(), getLastFromY().getY());
    }

    /**
     *
     * @return the topright corner Coordinate of the bounding box around the CoordinateList
     */
    public Coordinate getBoxTopRight() {
        return new Coordinate(getLastFromX().getX(), getLastFromY().getY());
    }

    /**
     *
     * @return the bottomright corner Coordinate of the bounding box around the CoordinateList
     */
    public Coordinate getBoxBottomRight() {
        return new Coordinate(getLastFromX().getX(), getFirstFromY().getY());
    }

    /**
     *
     * @return the bottomleft corner Coordinate of the bounding box around the CoordinateList
     */
    public Coordinate getBoxBottomLeft() {
        return new Coordinate(getFirstFromX().getX(), getFirstFromY().getY());
    }

    /**
     *
     * @return the BoundingBox object around the CoordinateList
     */
    public BoundingBox getBoundingBox() {
        // Cached until clear().
        if(box == null) {
            box = new BoundingBox(getBoxBottomLeft(), getBoxTopLeft(), getBoxTopRight(), getBoxBottomRight());
        }
        return box;
    }
    
    /**
     *
     * @return the x-value of the lower limit of the bounding box of the CoordinateList
     */
    public double getMinXValue() {
        return getFirstFromX().getX();
    }
    
    /**
     *
     * @return the y-value of the upper limit of the bounding box of the CoordinateList
     */
    public double getMaxYValue() {
        return getLastFromY().getY();
    }
    
    /**
     *
     * @return the x-value of the upper limit of the bounding box of the CoordinateList
     */
    public double getMaxXValue() {
        return getLastFromX().getX();
    }
    
    /**
     *
     * @return the y-value of the lower limit of the bounding box of the CoordinateList
     */
    public double getMinYValue() {
        return getFirstFromY().getY();
    }

    /**
     * @return the point with the smallest x, and then smallest y value.
     */
    public synchronized T getFirstFromX() {
        return pointsByX.first();
    }
    
    /**
     * @return the point with the smallest y, and then smallest x value.
     */
    public synchronized T getFirstFromY() {
        return pointsByY.first();
    }

    /**
     * @return the point with the largest x, and then largest y value.
     */    
    public synchronized T getLastFromX() {
        return pointsByX.last();
    }
    
    /**
     * @return the point with the largest y, and then largest x value.
     */    
    public synchronized T getLastFromY() {
        return pointsByY.last();
    }

    /**
     *
     * @return the internal TreeSet storing the unique points sorted by x
     */    
    public synchronized TreeSet<T> getByX() {
        // The live internal set is returned. Changes made through it bypass the other sets, the
        // duplicate counts and the running sums.
        return pointsByX;
    }

    public synchronized TreeSet<T> getByMinXMaxY() {
        return pointsByMinXMaxY;
    }
    
    
    /**
     *
     * @return the internal TreeSet storing the unique points sorted by y
     */    
    public synchronized TreeSet<T> getByY() {
        return pointsByY;
    }
    
    private int occurrences(T coord) {
        if(duplicates.containsKey(coord)) {
            return duplicates.get(coord);
        }
        return 1;
    }

    /**
     *
     * @return a newly created array of all the Coordinates used to create the CoordinateList sorted by X
     */
    public T[] toArrayByX() {
        // A shallow copy of the finalised array, duplicates included, so sorting leaves the
        // insertion order untouched.
        T[] clone = originalCoordinates.clone();
        Arrays.sort(clone, Coordinate.MinXMinYComparator);
        return clone;
    }

    /**
     *
     * @return each Coordinate of the CoordinateList as an element of a two-dimensional array sorted by x-value
     */
    public double[][] toArrayDoubleByX() {
        // The cast holds because the array's runtime type is T's, a subtype of Coordinate.
        Coordinate[] clone = (Coordinate[])originalCoordinates.clone();
        Arrays.sort(clone, Coordinate.MinXMinYComparator);
        double[][] array = new double[clone.length][2];
        for(int i = 0; i < clone.length; i++) {
            array[i] = new double[]{clone[i].getX(),clone[i].getY()};
        }
        return array;
    }

    /**
     *
     * @return the internal list of all the Coordinates added to this CoordinateList, in the order they were added
     */
    public ArrayList<T> toList() {
        // The live internal list is returned, in insertion order with duplicates. Adding to it
        // bypasses the sets and sums.
        return originalCoordinatesList;
    }
    
    /**
     * <p>
     * OLS Method of Estimation for Planes (and Hyper-Planes)
     * The General Algorithm for OLS Estimation for Planes (and Hyper-Planes) can be specified as follows:
     * </p>
     * <pre>
     *              Slope      Intersect
     *                SUM(XiYi) - 1/N ( SUM(Xi) * SUM(Yi) )
     *      Bij  =    ------------------------------------        a  =  YBar - Bij * XBar
     *                SUM(Xi^2) - 1/N ( SUM(Xi)^2 )
     * </pre>
     * 
     * <p>
     * For points that all share the same x-value the slope cannot be estimated, so the line is
     * estimated using the formula for a vertical line, i.e. <i>X = a</i>, where <i>a</i> is the mean
     * of the x-values.
     * </p>
     * <p>
     * Note, Sum from 1 to i
     * </p>
     * @return  the OLS line for this pattern.     
     */
    public Line getOLSLine() {
        if(olsLine == null) {            
            synchronized(this) {
                // meanX and meanY are set by finalise, and size() needs the finalised array, so
                // the line needs a finalised list.
                double mean_x = meanX;//Arithmetic mean of the X-values
                double mean_y = meanY;//Arithmetic mean of the Y-values
                double sq_sum_x = Math.pow(statSums.x, 2);//Square of sum of X-values

                // n counts duplicates, matching the running sums filled by add(). Example (0,0),
                // (1,2), (2,4): the sums of x, y, xy and x squared are 3, 6, 10 and 5. The slope
                // is (10-6)/(5-3)=2 and the intercept is 2-2*1=0.
                double oneOverN = 1.0d / (double)this.size();
                //Workings:
                /**
                 * group 2
                 *      (1 / N) * ((SUM(xi)) * (SUM(yi)))
                 *
                 * group 3
                 *      (1 / N) * (SUM(xi))^2
                 */          
                double slope = (statSums.xy - (oneOverN * statSums.x * statSums.y)) / (statSums.x_pow2 - (oneOverN * sq_sum_x));
                double yIntersect = mean_y - (slope*mean_x);

                // When every x is equal, numerator and denominator are both 0, or rounding leaves
                // them near it, so that case takes the vertical form. For (2,1) and (2,5): the sum
                // of xy is 12, the sum of x is 4, the sum of y is 6, the sum of x squared is 8 and
                // n is 2. The numerator is 12-12=0 and the denominator is 8-8=0, giving x = 2.
                if(Double.isNaN(slope) || getMinXValue() == getMaxXValue()) {
                    olsLine = new Line(mean_x); //x-plane is fit with xIntersect of the mean x value
                } else {                    
                    olsLine = new Line(slope, yIntersect);
                }
            }
        }
        return olsLine;
    }
    
    /**
     * <p>
     * Finds and returns the Euclidean split point based on the number of Coordinates in the TreeSet.
     * </p>
     * <p>
     * Starting from the first point, if the number of Coordinates in the TreeSet is even then, the
     * median is located at size/2.  If the number of points are odd then the median is located at
     * (size / 2) + 0.5, i.e. size / 2 rounded up. Which is the same as n/2 + 1/2 = (n+1)/2.
     * </p>
     * @param set the TreeSet to find the the median index of.
     * @return the split point, or null if the set is empty
     */
    public synchronized T getSplitPoint(TreeSet<T> set) {
        boolean even = set.size() % 2 == 0;
        // The index counts from the first point as 1: 4 points give index 2 (the second point) and
        // 5 points give index 3 (the third). An empty set has no element, so it returns null.
        int halfIndex = even ? set.size()/2 : (int)Math.ceil(set.size()/2.0);
        Iterator<T> iter = set.iterator();
        T mid = null;
        T current = null;
        int count = 1;
        while((mid == null) && (iter.hasNext())) {
            current = iter.next();
            if(count == halfIndex) {
                mid = current;
            }
            count++;
        }
        return mid;
    }
    
    /**
     * <p>
     * Splits this CoordinateList object into two parts by the x-value of the split point.
     * </p>
     * <p>
     * Returns new CoordinateList objects in the first and second part of the array.
     * </p>
     * @return a CoordinateList in the first floor and a CoordinateList in the second floor in the array.
     */
    @SuppressWarnings("unchecked")
    public synchronized CoordinateList[] splitByX() {

        CoordinateList[] arr = new CoordinateList[2];
        // Only unique points come from the set, so duplicates are not carried into the halves.
        ArrayList<T> c1 = new ArrayList<T>();
        ArrayList<T> c2 = new ArrayList<T>();
                
        // The split point and every point before it go to the first half. With 5 unique points the
        // halves hold 3 and 2; with 4 they hold 2 and 2.
        T splitpoint = getSplitPoint(pointsByX);
        
        //Add all to the head set, including the median value if the X-plane median.
        c1.addAll(pointsByX.headSet(splitpoint, true));
        c2.addAll(pointsByX.tailSet(splitpoint,false));
        
        // The new lists are finalised by their constructor. A zero-length copy of dummyTArray
        // makes toArray allocate a fresh array of T's runtime type, so the halves share no array
        // with this list.
        arr[0] = new CoordinateList(c1, Arrays.copyOf(dummyTArray, 0));
        arr[1] = new CoordinateList(c2, Arrays.copyOf(dummyTArray, 0));
        return arr;
    }
    
    /**
     * <p>
     * Splits this CoordinateList object into two parts by the y-value of the split point.
     * </p>
     * <p>
     * Returns new CoordinateList objects in the first and second part of the array.
     * </p>
     * @return a CoordinateList in the first floor and a CoordinateList in the second floor in the array.
     */
    @SuppressWarnings("unchecked")
    public synchronized CoordinateList[] splitByY() {

        CoordinateList[] arr = new CoordinateList[2];
        ArrayList<T> c1 = new ArrayList<T>();
        ArrayList<T> c2 = new ArrayList<T>();
                
        T splitpoint = getSplitPoint(pointsByY);
        
        //Add all to the head set, including the median value of the Y-plane.
        c1.addAll(pointsByY.headSet(splitpoint, true));
        c2.addAll(pointsByY.tailSet(splitpoint,false));
        
        arr[0] = new CoordinateList(c1, Arrays.copyOf(dummyTArray, 0));
        arr[1] = new CoordinateList(c2, Arrays.copyOf(dummyTArray, 0));
        return arr;
    }

    /**
     *
     * @return the mean average of the x-coordinates for the CoordinateList
     */
    public double getMeanX() {
        return meanX;
    }

    /**
     *
     * @return the mean average of the y-coordinates for the CoordinateList
     */
    public double getMeanY() {
        return meanY;
    }

    /**
     *
     * @return the eigenvalue of the principal component
     * @see getPrincipalComponentVector
     */
    public double getPrincipalComponentEigenValue() {
        // principalEigenValue is filled in the same pass as eigenValues, so testing eigenValues is
        // enough.
        if(eigenValues == null) {
            initPCA();
        }
        return principalEigenValue;
    }

    /**
     *
     * @return the principal component eigenvector as a column matrix
     */
    public Matrix getPrincipalComponentVector() {
        if(principalComponent == null) {
            initPCA();
        }
        return principalComponent;
    }

    public double[] getPrincipalComponentVectorAsArray() {
        if(principalComponentArray == null) {
            initPCA();
        }
        return principalComponentArray;
    }

    public double[] getEigenValues() {
        if(eigenValues == null) {
            initPCA();
        }
        return eigenValues;
    }

    public Matrix getEigenVectors() {
        if(eigenVectors == null) {
            initPCA();
        }
        return eigenVectors;
    }

    /**
     * All five PCA fields are filled together here, so each getter may test whichever field it
     * returns.
     */
    private void initPCA() {
        synchronized(this) {
            Matrix COV = new Matrix(getCovarianceMatrix());
            // The covariance matrix is symmetric, so Jama returns real eigenvalues in ascending
            // order, with the matching eigenvectors as the columns of V. That is why the principal
            // component is the last eigenvalue and the last column. For 2x2 input the packed copy
            // is the [x, y] of that vector.
            EigenvalueDecomposition eig = COV.eig();
            //[V,D] = eig(COV)

            eigenValues = eig.getRealEigenvalues();
            //diag(D)               

            principalEigenValue = eigenValues[eigenValues.length-1];
            //PC = last entry of diag(D)

            eigenVectors = eig.getV();
            //V

            principalComponent = eigenVectors.getMatrix(0, eigenVectors.getRowDimension()-1,new int[]{eigenVectors.getColumnDimension()-1});
            //last column of V

            principalComponentArray = principalComponent.getColumnPackedCopy();
        }
    }
    
    /**
     * <p>
     * The skewness for all x-values
     * is the third standardized moment, defined as:
     * </p>
     * <pre>
     *      1       i=n               3
     *     --- SUM (x_i - mean)
     *      n      i=1
     * </pre>
     * <p>
     * where n is the size of the CoordinateList,
     *       mean is the average of the x values and
     *      s  is the standard deviation
     * </p>
     * <p>
     * A positive skew indicates a distribution with a heavier tail to the right. A negative skew indicates
     * a distribution with a heavier tail to the left.
     * </p>
     * @return the skweness for all the Coordinates in this list for the x-values.
     */
    public double getSkewnessX() {
        if(Double.isNaN(skewnessX)) {
            if(!statSums.initMeanValues) {
                initStatisticalSummations();
            }
            // If every x is equal, both the summed cubes and the standard deviation are 0, so the
            // result is 0/0, which is NaN.
            skewnessX = statSums.xMinusMean_pow3 / (this.size() * Math.pow(getStandardDeviationX(), 3));
        }
        return skewnessX;
    }

    /**
     * <p>
     * The skewness for all y-values
     * is the third standardized moment, defined as:
     * </p>
     * <pre>
     *      1       i=n               3
     *     --- SUM (y_i - mean)
     *      n      i=1
     * </pre>
     * <p>
     * where n is the size of the CoordinateList,
     *       mean is the average of the y values and
     *      s  is the standard deviation
     * </p>
     * <p>
     * A positive skew indicates a distribution with a heavier tail to the right. A negative skew indicates
     * a distribution with a heavier tail to the left.
     * </p>
     * @return the skweness for all the Coordinates in this list for the y-values.
     */
    public double getSkewnessY() {
        if(Double.isNaN(skewnessY)) {
            if(!statSums.initMeanValues) {
                initStatisticalSummations();
            }
            skewnessY = statSums.yMinusMean_pow3 / (this.size() * Math.pow(getStandardDeviationY(), 3));
        }
        return skewnessY;
    }
    
    /**
     * <p>
     * The skewness for the sample, based on the distances Di from each Coordinate
     * to the centroid, defined as:
     * </p>
     * <pre>
     *      1       i=n
     *     --- SUM (Di)^3  /  s^3
     *      n      i=1
     * </pre>
     * <p>
     * where n is the size of the CoordinateList and
     *      s  is the standard deviation
     * </p>
     * <p>
     * A positive skew indicates a distribution with a heavier tail to the right. A negative skew indicates
     * a distribution with a heavier tail to the left.
     * </p>
     * @return the skweness for all the Coordinates in this list.
     */
    public double getSkewness() {        
        if(Double.isNaN(skewness)) {
            initSkewness();
        }
        return skewness;
    }

    /**
     * <p>
     * The covariance matrix for a pattern consists of the variances along the diagonal,
     * and the covariances in the off-diagonal elements, computed as follows.
     * </p>
     * <code>Var[x] = Sum for i -> n ((xi - meanX)^2) / n</code>
     * <br />
     * <center>and</center>
     * <code> Cov[x,y] = Sum for i -> n ((xi - meanX)(yi - meanY)) / n</code>
     *
     * @return the covariance matrix for all the Coordinates in this CoordinateList
     */
     public double[][] getCovarianceMatrix() {
        // Covariances divide by n, not n-1. The cached array itself is returned, so a caller
        // writing into it alters later PCA and correlation results.
        synchronized(this) {
            if(covarianceMatrix == null) {
                if(!statSums.initMeanValues) {
                    initStatisticalSummations();
                }

                covarianceMatrix = new double[2][2];

                double covarXX = 0, covarYY = 0, covarXY = 0;
                
                covarXY = statSums.xMinusMean_x_yMinusMean / (double)size();
                covarXX = statSums.xMinusMean_pow2 / (double)size();
                covarYY = statSums.yMinusMean_pow2 / (double)size();
                
                covarianceMatrix[0][0] = covarXX;
                covarianceMatrix[1][1] = covarYY;
                covarianceMatrix[0][1] = covarianceMatrix[1][0] = covarXY;
            }
        }
        return covarianceMatrix;
    }

    /**
     * <p>
     * Pearson's coefficent of correlation for a pattern is defined as the covariance divided by the product
     * of the standard deviations of the x and y variables. This statistic is always between -1 and +1 and
     * measures the extent to which the dot distribution resembles a straight line. Values near 0 suggest the
     * distribution is more circular, or that its shape does not vary in any consistent way.
     * </p>
     * @return Pearson's coefficent of correlation
     */
    public double getPearsonCoefficientCorrelation() {
        synchronized(this) {
            if(Double.isNaN(pearsonCoefficentCorrelation)) {
                double covXY = getCovarianceMatrix()[0][1];
                double sdX = getStandardDeviationX();
                double sdY = getStandardDeviationY();
                // Both standard deviations divide by n, like the covariance, so the factors of n
                // cancel. If either deviation is 0 the covariance is 0 too, and the result is NaN.
                pearsonCoefficentCorrelation = covXY / (sdX * sdY);
            }
        }
        return pearsonCoefficentCorrelation;
    }

    /**
     * <p>
     * The sample coefficent of correlation is defined as the sum of products of the deviations of X and Y
     * divided by (n - 1) times the product of the standard deviations.
     * </p>
     * @return the sample coefficent of correlation
     */
    public double getSampleCoefficientCorrelation() {
        synchronized(this) {
            if(Double.isNaN(sampleCoefficentCorrelation)) {
                if(!statSums.initMeanValues) {
                    initStatisticalSummations();
                }
                double sdX = getStandardDeviationX();
                double sdY = getStandardDeviationY();

                // These deviations divide by n, not n - 1, so the product of the sample deviations
                // times (n - 1) is theirs times n.
                sampleCoefficentCorrelation = statSums.xMinusMean_x_yMinusMean / (size() * sdX * sdY);
            }
        }
        return sampleCoefficentCorrelation;
    }

    /**
     * <p>
     * The excess kurtosis of a distribution for all the x-values, defined in terms of the mean
     * and standard deviation s as:
     * </p>
     * <pre>
     *      1       i=n              4
     *     --- SUM (xi - mean)  / s^4  - 3
     *      n      i=1
     * </pre>
     * <p>
     * The -3 term makes the kurtosis zero for a normal distribution.
     * </p>
     * @return the excess kurtosis for the x-values
     */
    public double getExcessKurtosisX() {
        synchronized(this) {
            if(Double.isNaN(excessKurtosisX)) {
                if(!statSums.initMeanValues) {
                    initStatisticalSummations();
                }
                excessKurtosisX = (statSums.xMinusMean_pow4 / (size() * Math.pow(getStandardDeviationX(), 4))) - 3;
            }
        }
        return excessKurtosisX;
    }

    /**
     * <p>
     * The excess kurtosis of a distribution for all the y-values, defined in terms of the mean
     * and standard deviation s as:
     * </p>
     * <pre>
     *      1       i=n              4
     *     --- SUM (yi - mean)  / s^4  - 3
     *      n      i=1
     * </pre>
     * <p>
     * The -3 term makes the kurtosis zero for a normal distribution.
     * </p>
     * @return the excess kurtosis for the y-values
     */
    public double getExcessKurtosisY() {
        synchronized(this) {
            if(Double.isNaN(excessKurtosisY)) {
                if(!statSums.initMeanValues) {
                    initStatisticalSummations();
                }
                excessKurtosisY = (statSums.yMinusMean_pow4 / (size() * Math.pow(getStandardDeviationY(), 4))) - 3;
            }
        }
        return excessKurtosisY;
    }

    /**
     * <p>
     * The excess kurtosis of a distribution, based on the distances Di from each Coordinate
     * to the centroid and the standard deviation s, defined as:
     * </p>
     * <pre>
     *      1       i=n     4
     *     --- SUM (Di)  / s^4  - 3
     *      n      i=1
     * </pre>
     * <p>
     * The -3 term makes the kurtosis zero for a normal distribution.
     * </p>
     * @return the excess kurtosis.
     */
    public double getExcessKurtosis() {
        synchronized(this) {
            if(Double.isNaN(excessKurtosis)) {
                if(!statSums.initMeanValues) {
                    initStatisticalSummations();
                }
                // distanceCentroid_pow4 sums squared distances squared, which is D^4. s squared is
                // the mean squared distance.
                excessKurtosis = (statSums.distanceCentroid_pow4 / (size() * Math.pow(getStandardDeviation(), 4))) - 3;
            }
        }
        return excessKurtosis;
    }

    /**
     * <p>
     * Returns the standard deviation of all the x-values.
     * </p>
     * <p>
     * The amount of times that each coordinate value for x occurs in the sample set is not counted.
     * </p>
     * @return the standard deviation for the specified x-values of the CoordinateList
     */
    public double getStandardDeviationX() {
        if(Double.isNaN(standardDeviationX)) {
            if(!statSums.initMeanValues) {
                initStatisticalSummations();
            }
            standardDeviationX = Math.sqrt(statSums.xMinusMean_pow2 / size());
        }
        return standardDeviationX;
    }

    /**
     * <p>
     * Returns the standard deviation of all the y-values.
     * </p>
     * <p>
     * The amount of times that each coordinate value for y occurs in the sample set is not counted.
     * </p>
     * @return the standard deviation for the specified y-values of the CoordinateList
     */
    public double getStandardDeviationY() {
        if(Double.isNaN(standardDeviationY)) {
            if(!statSums.initMeanValues) {
                initStatisticalSummations();
            }
            standardDeviationY = Math.sqrt(statSums.yMinusMean_pow2 / size());
        }
        return standardDeviationY;
    }

    /**
     * <p>
     * Returns the standard deviation of all the distances from each Coordiante in the CoordinateList
     * to the centroid.
     * </p>
     * <p>
     * The amount of times that each coordinate value occurs in the sample set is not counted.
     * </p>
     * @return the standard deviation of the Coordinates to the centroid of the CoordinateList
     * @see CoordinateList.getCentroid()
     */
    public double getStandardDeviation() {
        if(Double.isNaN(standardDeviation)) {
            if(!statSums.initMeanValues) {
                initStatisticalSummations();
            }
            standardDeviation = Math.sqrt(statSums.distanceCentroid_pow2 / size());
        }
        return standardDeviation;
    }

    /**
     * <p>
     * Returns the variance of all the x-values
     * </p>
     * <p>
     * The amount of times that each coordinate value for x occurs in the sample set is not counted.
     * </p>
     * @return the variance of the x-values of all the Coordinates in this pattern
     */
    public double getVarianceX() {
        if(Double.isNaN(varianceX)) {
            if(!statSums.initMeanValues) {
                initStatisticalSummations();
            }
            varianceX = statSums.xMinusMean_pow2 / size();
        }
        return varianceX;
    }

    /**
     * <p>
     * Returns the variance of all the y-values
     * </p>
     * <p>
     * The amount of times that each coordinate value for y occurs in the sample set is not counted.
     * </p>
     * @return the variance of the y-values of all the Coordinates in this pattern
     */
    public double getVarianceY() {
        if(Double.isNaN(varianceY)) {
            if(!statSums.initMeanValues) {
                initStatisticalSummations();
            }
            varianceY = statSums.yMinusMean_pow2 / size();
        }
        return varianceY;
    }
    
    /**
     * <p>
     * Returns the variance of all the distances from each Coordinate in the CoordinateList to the centroid.
     * </p>
     * <p>
     * The amount of times that each coordinate value occurs in the sample set is not counted.
     * </p>
     * @return the variance of the Coordinates to the centroid in this CoordinateList
     */
    public double getVariance() {
        if(Double.isNaN(variance)) {
            if(!statSums.initMeanValues) {
                initStatisticalSummations();
            }
            variance = statSums.distanceCentroid_pow2 / size();
        }
        return variance;
    }
    
    /**
     * The first five sums are kept up to date by add(). The centred sums are filled on demand by
     * initStatisticalSummations.
     */
    private class StatisticalSummations {
        /**
         * Sum of x coordinates
         */
        public double x = 0;

        /**
         * Sum of y coordinates
         */
        public double y = 0;

        /**
         * Sum of x coordinates multiplied by y coordinates
         */
        public double xy = 0;

        /**
         * Sum of xi ^ 2
         */
        public double x_pow2 = 0;

        /**
         * Sum of yi ^ 2
         */
        public double y_pow2 = 0;

        /**
         * <p>
         * Whether the mean values have been initialised
         * </p>
         */
        public boolean initMeanValues = false;

        /**
         * Sum of xi - meanX
         */
        public double xMinusMean = 0;

        /**
         * Sum of yi - meanY
         */
        public double yMinusMean = 0;

        /**
         * Sum of (xi - meanX) * (yi - meanY)
         */
        public double xMinusMean_x_yMinusMean = 0;

        /**
         * Sum of (xi - meanX)^2
         */
        public double xMinusMean_pow2 = 0;

        /**
         * Sum of (yi - meanY)^2
         */
        public double yMinusMean_pow2 = 0;

        /**
         * Sum of (xi - meanX)^3
         */
        public double xMinusMean_pow3 = 0;

        /**
         * Sum of (yi - meanY)^3
         */
        public double yMinusMean_pow3 = 0;

        /**
         * Sum of (xi - meanX)^4
         */
        public double xMinusMean_pow4 = 0;

        /**
         * Sum of (yi - meanY)^4
         */
        public double yMinusMean_pow4 = 0;

        /**
         * Sum of the square distances from the Coordinate to the centroid
         */
        public double distanceCentroid_pow2 = 0;

        /**
         * Sum of the fourth power of the distances from the Coordinate to the centroid
         */
        public double distanceCentroid_pow4 = 0;

    }

    /**
     * Deviations are summed once per coordinate, duplicates included, as meanX, meanY and the
     * divisor size() count them: for x values 0, 0 and 3 the mean is 1, and the deviations -1, -1
     * and 2 sum to 0.
     */
    private void initStatisticalSummations() {
        synchronized(this) {
            double sum_xMinusMean = 0;
            double sum_yMinusMean = 0;
            double sum_xMinusMean_x_yMinusMean = 0;
            double sum_xMinusMean_pow2 = 0;
            double sum_yMinusMean_pow2 = 0;
            double sum_xMinusMean_pow3 = 0;
            double sum_yMinusMean_pow3 = 0;
            double sum_xMinusMean_pow4 = 0;
            double sum_yMinusMean_pow4 = 0;
            double sum_distanceCentroid_pow2 = 0;
            double sum_distanceCentroid_pow4 = 0;

            //Get statistics values
            Iterator<T> iter = Arrays.asList(originalCoordinates).iterator();
            T coord;
            while(iter.hasNext()) {
                coord = iter.next();
                double xMinusMean = coord.getX() - meanX;
                double yMinusMean = coord.getY() - meanY;
                // The squared distance avoids a square root, and squaring it gives the D^4 term
                // below.
                double distanceCentroidSq = distanceListSquared.getDistance(coord, centroid);
                sum_xMinusMean += xMinusMean;
                sum_yMinusMean += yMinusMean;
                sum_xMinusMean_x_yMinusMean += xMinusMean * yMinusMean;
                sum_xMinusMean_pow2 += Math.pow(xMinusMean, 2);
                sum_yMinusMean_pow2 += Math.pow(yMinusMean, 2);
                sum_xMinusMean_pow3 += Math.pow(xMinusMean, 3);
                sum_yMinusMean_pow3 += Math.pow(yMinusMean, 3);
                sum_xMinusMean_pow4 += Math.pow(xMinusMean, 4);
                sum_yMinusMean_pow4 += Math.pow(yMinusMean, 4);                
                sum_distanceCentroid_pow2 += distanceCentroidSq;
                sum_distanceCentroid_pow4 += Math.pow(distanceCentroidSq, 2);
            }
            statSums.xMinusMean = sum_xMinusMean;
            statSums.yMinusMean = sum_yMinusMean;
            statSums.xMinusMean_x_yMinusMean = sum_xMinusMean_x_yMinusMean;
            statSums.xMinusMean_pow2 = sum_xMinusMean_pow2;
            statSums.yMinusMean_pow2 = sum_yMinusMean_pow2;
            statSums.xMinusMean_pow3 = sum_xMinusMean_pow3;
            statSums.yMinusMean_pow3 = sum_yMinusMean_pow3;
            statSums.xMinusMean_pow4 = sum_xMinusMean_pow4;
            statSums.yMinusMean_pow4 = sum_yMinusMean_pow4;
            statSums.distanceCentroid_pow2 = sum_distanceCentroid_pow2;
            statSums.distanceCentroid_pow4 = sum_distanceCentroid_pow4;

            // Set only after every sum is written. Only clear() resets it, by replacing statSums,
            // so these sums are computed at most once per filling of the list.
            statSums.initMeanValues = true;
        }
    }

    private void initSkewness() {
        synchronized(this) {
            skewness = 0;
            //Get Skewness values for Sampled set (needs centroid)
            Iterator<T> iter = pointsByX.iterator();
            T coord;
            while(iter.hasNext()) {
                coord = iter.next();
                // These are plain distances to the centroid, not deviations from a mean distance
                // as in the per-axis skewness.
                double distance = distanceList.getDistance(coord, centroid);
                skewness += Math.pow(distance,3);
            }
            double n = (double)this.size();
            // Distances are never negative, so this result is never negative. If every point sits
            // on the centroid it is 0/0, which is NaN.
            skewness = skewness / (n * Math.pow(getStandardDeviation(),3));
        }        
    }

    /**
     *
     * @return the centroid of this CoordinateList
     */
    public Coordinate getCentroid() {
        return centroid;
    }


    private class DistanceList {
        HashMap<Coordinate, HashMap<Coordinate, Double>> distances;
        DistanceList() {
            distances = new HashMap();
        }
        /**
         * Each call computes the distance afresh from Coordinate.
         */
        double getDistance(Coordinate from, Coordinate to) {
            return from.getDistance(to);
        }
    }
    
    private class DistanceListSquared {
        HashMap<Coordinate, HashMap<Coordinate, Double>> distancesSq;
        DistanceListSquared() {
            distancesSq = new HashMap();
        }

        double getDistance(Coordinate from, Coordinate to) {
            return from.getDistanceSquared(to);
        }
    }
    
    private void printSquaredDistances() {        
        StringBuilder sqDistOut = new StringBuilder();
        
        boolean firstRow = true;
        boolean firstOfLine;        
        synchronized(this) {
            for(Coordinate coord : distanceListSquared.distancesSq.keySet()) {
                if(!firstRow) {
                    sqDistOut.append(StringUtils.nl);
                }
                firstOfLine = true;
                for(Coordinate coordOther : distanceListSquared.distancesSq.get(coord).keySet()) {
                    if(!firstOfLine) {
                        sqDistOut.append(", ");
                    }
                    sqDistOut.append((int)Math.round((distanceListSquared.distancesSq.get(coord).get(coordOther)*100/100)));
                    firstOfLine = false;
                }
                firstRow = false;
            }
        }
        System.out.println("Squared Distances" + StringUtils.nl + "-------------");
        System.out.println(sqDistOut.toString() + StringUtils.nl);
    }

    public static void out(Matrix out) {
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < out.getRowDimension(); i++) {
            if(i != 0) {
                builder.append(StringUtils.nl);
            }
            for(int j = 0; j < out.getColumnDimension(); j++) {
                if(j != 0) {
                    builder.append(",\t");
                }
                builder.append(out.get(i, j));
            }
        }
        out(builder.toString());
    }

    public static void out(String out) {
        System.out.println(out);
    }
    
    /**
     * <p>
     * Compares the OLS line and the principal component of a sample pattern and shows both in a graph.
     * </p>
     * @param args the command line arguments
     */
    public static void main(String[] args) throws IOException, DotPatternNotFinalised {
        out("Trial OLS vs PCA");
        DotPattern pattern = new DotPattern();
        pattern.load("C:\\Users\\user\\Documents\\dot_patterns\\ReallyLargeStream\\random[00005].csv");
        pattern.finalise();
        Line ols = pattern.getOLSLine();
        out("OLS equation (slope intersect): " + ols.toString(false));
        out("OLS equation (general): " + ols.toString());

        out("OLS y-intersect: " + ols.getYIntersect());
        out("OLS x-intersect: " + ols.getXIntersect());

        //PCA
        double[] pcv = pattern.getPrincipalComponentVectorAsArray();
        out("Principal Component vector: [" + pcv[0] + ", " + pcv[1] + "]");
        // A zero x component gives an infinite gradient.
        out("Principal Component vector gradient: " + pcv[1]/pcv[0]);
        // This line runs through the origin, not the centroid, so only its direction is comparable
        // with the OLS line.
        Line pc = new Line(new Coordinate(0,0), new Coordinate(pcv[0],pcv[1]), false);
        out("Principal Component equation (slope intersect): " + pc.toString(false));
        out("Principal Component equation (general): " + pc.toString());
        out("Principal Component y-intersect: " + pc.getYIntersect());
        out("Principal Component x-intersect: " + pc.getXIntersect());

        QuickGraph quickGraph = new QuickGraph("OLS VS PCA", true);
        for(Dot d : pattern.getDots()) {
            quickGraph.addPoint(d);
        }
        quickGraph.addLine(ols);
        QuickGraph.LineStyle pcStyle = new QuickGraph.LineStyle();
        pcStyle.colour = Color.green.darker();
        // The dash pattern is 10 on and 5 off. BasicStroke requires a miter limit of at least 1.
        pcStyle.stroke = new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[]{10,5}, 0);
        quickGraph.addLine(pc, pcStyle);
        quickGraph.show();
    }
    
}
