/*
 * Builds a convex-hull footprint from a dot pattern. The points, in the order getByX gives, are
 * swept forward into an upper chain and backward into a lower chain. Each chain drops its middle
 * point while its last three points fail to make a right turn. The two chains are then joined, and
 * each pair of neighbouring points becomes a footprint line. A null pattern, or one with fewer
 * than three points, gives an empty footprint.
 */
package phd.dupenois.ci.footprints.algorithms.upperlowerconvex;

import java.util.ArrayList;
import java.util.Iterator;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgorithm;
import phd.dupenois.ci.geometry.Coordinate;
import phd.dupenois.ci.geometry.CoordinateList;
import phd.dupenois.ci.geometry.Line;

public class UpperAndLower extends FootprintAlgorithm
{

	public UpperAndLower()
	{

	}

	@Override
	public void initialise()
	{

	}

	@Override
	public Footprint generateFootprint(DotPattern pattern) throws Exception
	{
		if (pattern == null)
		{
			return new Footprint();
		}
		if (!pattern.isFinalised())
		{
			pattern.finalise();
		}
		// The pattern must be finalised before it is cast and sorted by x.
		CoordinateList list = (CoordinateList) pattern;

		Footprint footprint = new Footprint();
		if (list.size() < 3)
		{
			return footprint;
		}

		ArrayList<Coordinate> xList = new ArrayList<Coordinate>();
		xList.addAll(list.getByX());
		// Convex hull.
		ArrayList<Coordinate> lUpper = new ArrayList<Coordinate>(),
				lLower = new ArrayList<Coordinate>();
		int i, xSize = xList.size();

		lUpper.add(xList.get(0));
		lUpper.add(xList.get(1));
		for (i = 2; i < xSize; i++)
		{
			// A point equal to one already in the chain is skipped.
			if (!lUpper.contains(xList.get(i)))
			{
				lUpper.add(xList.get(i));
				// For a chain A,B,C where C is not right of A→B, B is removed and A,C are tested
				// again against the point before A.
				while (lUpper.size() > 2 && !lastThreeIsRightTurn(lUpper))
				{
					lUpper.remove(lUpper.size() - 2);

				}
			}
		}
		lLower.add(xList.get(xSize - 1));
		lLower.add(xList.get(xSize - 2));
		for (i = xSize - 3; i >= 0; i--)
		{
			if (!lLower.contains(xList.get(i)))
			{
				lLower.add(xList.get(i));
				while (lLower.size() > 2 && !lastThreeIsRightTurn(lLower))
				{
					lLower.remove(lLower.size() - 2);
				}
			}
		}
		// The lower chain's ends, the last and first points by x, already end the upper chain, so
		// they are removed.
		lLower.remove(0);
		lLower.remove(lLower.size() - 1);

		lUpper.addAll(lLower);

		Iterator<Coordinate> iter = lUpper.iterator();
		Coordinate last, current;
		last = iter.next();
		while (iter.hasNext())
		{
			current = iter.next();
			footprint.addLine(last, current);
			last = current;
		}
		// The lower chain's last point closes the hull back on the first.
		footprint.addLine(last, lUpper.get(0));

		return footprint;
	}

	private boolean lastThreeIsRightTurn(ArrayList<Coordinate> list)
	{
		if (list.size() < 3)
		{
			throw new IllegalArgumentException(
					"List must have at least 3 elements");
		}

		Coordinate last = list.get(list.size() - 1), last_1 = list.get(list
				.size() - 2), last_2 = list.get(list.size() - 3);
		Line line = new Line(last_2, last_1, true);

		return line.isCoordinateRightOfLine(last);
	}

}
