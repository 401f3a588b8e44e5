package phd.dupenois.ci.footprints.algorithms.chihull;

import java.util.ArrayList;
import java.util.Collections;

import phd.dupenois.ci.geometry.Coordinate;

/**
 * Divide and conquer Delaunay triangulation.
 * <br><br>
 * This algorithm is currently <b>UNFINISHED</b>.
 *
 */
public class DivideConquerDelaunayTri {
	/**
	 * Must be ordered by min X then Y, so split yields a left half and a right half.
	 */
	private ArrayList<Coordinate> xSortedCoordinateList;
	private ArrayList<DelaunayTriangle> finishedTriangulation;
	
	/**
	 * Constructor.<br>
	 * Assumes that the coordinates passed in are Minimum X then Y first sorted.
	 * @param xSortedCoordinateList
	 */
	public DivideConquerDelaunayTri(ArrayList<Coordinate> xSortedCoordinateList){
		this(xSortedCoordinateList,false);
	}
	
	/**
	 * Constructor.<br>
	 * If sort is <b>TRUE</b> then the coordinates will be sorted on their X then Y ordinates using the Minimum X then Y comparator.
	 * If sort is <b>FALSE</b> then the coordinates are assumed to be already sorted.
	 * @param coordinateList
	 * @param sort 
	 */
	public DivideConquerDelaunayTri(ArrayList<Coordinate> coordinateList, boolean sort){
		
		// Sorting is in place, so the caller's list is reordered too.
		if(sort){
			Collections.sort(coordinateList, Coordinate.MinXMinYComparator);
		}
		// The list is kept by reference, not copied.
		this.xSortedCoordinateList = coordinateList;
	}
	
	/**
	 * Triangulates the coordinate list and stores the result.
	 * @return
	 */
	public ArrayList<DelaunayTriangle> triangulate(){
		finishedTriangulation = constructTriangulation(xSortedCoordinateList);
		return finishedTriangulation;
	}
	
	public ArrayList<DelaunayTriangle> constructTriangulation(ArrayList<Coordinate> list){
		ArrayList<DelaunayTriangle> triangulation;
		// Recursion stops at two or three points. Lists of zero or one point give an empty
		// triangulation.
		if(list.size() > 3){
			ArrayList<ArrayList<Coordinate>> lists    = split(list);
			ArrayList<Coordinate> left                = lists.get(0);
			ArrayList<Coordinate> right               = lists.get(1);
			ArrayList<DelaunayTriangle> triangulationLeft  = constructTriangulation(left);
			ArrayList<DelaunayTriangle> triangulationRight = constructTriangulation(right);
			triangulation=mergeTriangulations(triangulationLeft, triangulationRight);
		}
		else
		{
			triangulation = new ArrayList<DelaunayTriangle>();
			DelaunayTriangle triangle=null;
			if(list.size() == 3){
				triangle=new DelaunayTriangle(list.get(0), list.get(1), list.get(2),true);
			}
			else if(list.size() == 2){
				triangle=new DelaunayTriangle(list.get(0), list.get(1),true);
			}
			if(triangle!=null){
				triangulation.add(triangle);
			}
		}
		return triangulation;
	}
	
	private ArrayList<ArrayList<Coordinate>> split(ArrayList<Coordinate> list){
		int size = list.size();
		// Size 5 gives half 2, so left gets 2 and right gets 3. Right is never smaller than left,
		// and above 3 points each side has at least 2.
		int half = (int) Math.floor(size / 2.0);
		ArrayList<Coordinate> left  = new ArrayList<Coordinate>();
		ArrayList<Coordinate> right = new ArrayList<Coordinate>();

		// The sublists are copied so the halves do not view the parent list.
		left.addAll(list.subList(0, half));
		right.addAll(list.subList(half, size));
		
		ArrayList<ArrayList<Coordinate>> result = new ArrayList<ArrayList<Coordinate>>();
		result.add(left);
		result.add(right);
		return result;
	}
	
	public ArrayList<DelaunayTriangle> mergeTriangulations(ArrayList<DelaunayTriangle> left,ArrayList<DelaunayTriangle> right){
		ArrayList<DelaunayTriangle> triangulation = new ArrayList<DelaunayTriangle>();
		
		return triangulation;
	}
}
