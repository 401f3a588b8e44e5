package phd.dupenois.ci.footprints.algorithms.swingingarm;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import phd.dupenois.ci.dotpatterns.Dot;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.footprints.algorithms.FootprintAlgorithm;
import phd.dupenois.ci.geometry.Coordinate;
import phd.dupenois.ci.geometry.Line;
import phd.dupenois.ci.geometry.QuadrantCheck;
import phd.dupenois.ci.utilities.QuickGraph;

/**
 * Traces a footprint dot by dot. Each step takes the reachable dot with the smallest clockwise
 * turn from the previous edge, with no edge longer than a set length. descending picks whether
 * that length shrinks from the pattern diameter or grows from a nearest-neighbour estimate.
 */
public class SwingingArmAlgorithm extends FootprintAlgorithm
{
	private boolean descending = false;

	public SwingingArmAlgorithm(boolean descending)
	{
		this.descending = descending;
	}

	@Override
	public void initialise()
	{

	}

	@Override
	public Footprint generateFootprint(DotPattern pattern) throws Exception
	{

		if (descending)
		{
			return descending(pattern);
		}
		else
		{
			return ascending(pattern);
		}
	}

	/**
	 * Starts at the pattern diameter and shrinks the allowed length after every run that leaves no
	 * dot outside. Returns the last such footprint, or null if a run fails before any has enclosed
	 * every dot.
	 */
	public Footprint descending(DotPattern pattern) throws Exception
	{
		if (pattern.size() < 3)
		{
			return new Footprint();
		}
		double length = pattern.getDiameter(), lengthSq;
		Footprint fp = null;
		Footprint lastFootprint = null;
		boolean haveValidFootprint = true, renewFootprint = true;
		DotPattern original = pattern;

		double longestSide = 0;

		// The loop also continues while renewFootprint is false, so a run that leaves more than
		// two dots outside is followed by a run over just those dots. That run adds to the same
		// footprint. The loop stops at the first run that does not close.
		main: while (haveValidFootprint || !renewFootprint)
		{
			if (renewFootprint)
			{
				fp = new Footprint();
			}
			lengthSq = Math.pow(length, 2);

			haveValidFootprint = runAlgorithm(pattern, lengthSq, fp);
			DotPattern invalid = null;
			if (haveValidFootprint)
			{
				// If the algorithm run in its entirety, then either it is a
				// footprint or two or more unconnected clusters of dots.

				// Get dots outside of the found footprint.
				invalid = new DotPattern();
				for (Dot d : pattern.getByMinXMaxY())
				{
					if (!QuadrantCheck.pointInFootprint(fp, d))
					{
						invalid.add(d);
					}
				}
				invalid.finalise();

				// More than two dots outside: trace them as another cluster at the same length,
				// keeping the lines found so far.
				if (invalid.size() > 2)
				{
					// Then this is not the convex footprint.
					pattern = invalid;
					haveValidFootprint = false;
					renewFootprint = false;
					continue main;
				}
				else if (0 < invalid.size() && invalid.size() <= 2)
				{
					// One or two dots outside: start again from the full pattern with a fresh
					// footprint at the same length.
					haveValidFootprint = false;
					renewFootprint = true;
					pattern = original;
					// Have a valid footprint but dots left. Reset.
					continue main;
				}
				else
				{

					longestSide = 0;
					for (Line l : fp.getLines())
					{
						double d = l.length();
						if (d > longestSide)
						{
							longestSide = d;
						}
					}
					// The longest edge just used becomes the next length, so the next run must use
					// shorter edges. Edges never exceed length, so when that edge equals length it
					// is cut to three quarters instead, e.g. 40 becomes 30. The length therefore
					// always strictly decreases.
					if (longestSide >= length)
					{
						longestSide = length * 0.75;
					}
					length = longestSide;
					lastFootprint = fp;
					// The next run traces the whole pattern again, into a footprint of its own.
					pattern = original;
					renewFootprint = true;

				}

			}
			else
			{
				renewFootprint = true;
			}
		}

		return lastFootprint;
	}

	/**
	 * Starts from a short length and grows it by a fixed step until a run closes. Returns that
	 * footprint even if one or two dots still lie outside it.
	 */
	public Footprint ascending(DotPattern pattern) throws Exception
	{
		if (pattern.size() < 3)
		{
			return new Footprint();
		}
		double l = Double.MAX_VALUE, nnd, avgnnd = 0;
		for (Dot d : pattern.getByMinXMaxY())
		{
			nnd = pattern.getNearestNeighbour(d).getDistance(d);
			avgnnd += nnd;
			if (nnd > 1 && nnd < l)
			{
				l = nnd;
			}
		}
		avgnnd /= pattern.getByMinXMaxY().size();
		// Nearest-neighbour distances of 1 or less are never used as the start. Example: an
		// average of 10 with the smallest distance above 1 being 3 gives 0.3 < 0.5, so the start
		// is 5 and each step adds 2.5.
		if (l / avgnnd < 0.5)
		{
			l = avgnnd * 0.5;
		}
		double length = l, lengthSq, increment = length / 2;

		Footprint fp = null;
		boolean haveValidFootprint = false, renewFootprint = true;
		DotPattern original = pattern;

		main: while (!haveValidFootprint)
		{
			if (renewFootprint)
			{
				fp = new Footprint();
			}
			lengthSq = Math.pow(length, 2);

			haveValidFootprint = runAlgorithm(pattern, lengthSq, fp);
			if (haveValidFootprint)
			{
				DotPattern invalid = new DotPattern();
				for (Dot d : pattern.getByMinXMaxY())
				{
					if (!QuadrantCheck.pointInFootprint(fp, d))
					{
						invalid.add(d);
					}
				}
				invalid.finalise();
				// More than two dots outside: trace them into the same footprint at the same
				// length. continue skips the increment.
				if (invalid.size() > 2)
				{
					haveValidFootprint = false;

					renewFootprint = false;
					pattern = invalid;
					continue main;
				}

			}
			else
			{
				renewFootprint = true;
			}
			// Reached after a failed run or with at most two dots outside. A failed run sets
			// renewFootprint, so lines from earlier clusters are discarded as well.
			pattern = original;
			length += increment;
		}

		return fp;
	}

	/**
	 * Walks from the first dot of getByMinXMaxY. Returns true only if the walk gets back to that
	 * dot, and false once no dot is reachable. Lines go into footprint as they are chosen, so a
	 * failed run leaves a partial footprint behind.
	 */
	public boolean runAlgorithm(DotPattern pattern, double lengthSq,
			Footprint footprint) throws Exception
	{
		ArrayList<Dot> dots = new ArrayList<Dot>();
		dots.addAll(pattern.getByMinXMaxY());

		boolean hasNextDot = true, isFirst = true;

		// Our starting dot.
		Dot firstDot = dots.get(0);
		Dot lineEndDot = null;
		Dot lineStartDot = firstDot;
		double clockwiseAngle = 0, minClockwiseAngle = -1;
		// Find the lowest clockwise angle from the previous line.
		Line line = null, potentialLine = null;
		// Make a line pointing straight up.
		Line prevLine = new Line(firstDot, new Dot(firstDot.getX(),
				firstDot.getY() + 10), true);
		Line simpleVector;

		int dindex, dotcount;
		int lineEndDotIndex = -1;

		while (!firstDot.equals(lineEndDot) && hasNextDot)
		{
			hasNextDot = false;
			dotcount = dots.size();

			// If this is the first iteration, then ignore the first
			// element in the dots, as it is our starting dot.
			for (dindex = (isFirst) ? 1 : 0; dindex < dotcount; dindex++)
			{
				Dot comparisonDot = dots.get(dindex);
				// Ensure the line isn't too long and doesn't
				// already intersect with the current footprint.
				potentialLine = validLineCheck(lineStartDot, comparisonDot,
						lengthSq, footprint, firstDot);

				// Only check if we haven't found one yet.
				if (!hasNextDot)
				{

					if (potentialLine != null)
					{

						hasNextDot = true;
						lineEndDotIndex = dindex;
						lineEndDot = comparisonDot;
						line = new Line(lineStartDot, lineEndDot, true);

						if (!(prevLine.getStart().equals(lineEndDot)))
						{
							minClockwiseAngle = prevLine
									.getAngleClockwiseFromMeTo(new Line(
											lineStartDot, lineEndDot, true));
							// If the results gives a line pointing the
							// 'other'
							// way, then give it an angle of 360degrees. This
							// will be the least likely to be selected,
							// especially once other lines are checked
							// against it.
							if (Math.abs(minClockwiseAngle - Math.PI) < 0.0001)
							{
								if (prevLine.getStart().getX() != prevLine.getFinish()
										.getX())
								{
									// non vertical line.
									if (prevLine.getStart().getX() < prevLine
											.getFinish().getX()
											&& lineEndDot.getX() < prevLine
													.getFinish().getX())
									{
										minClockwiseAngle = Math.PI * 2f;
									}
									else if (prevLine.getStart().getX() > prevLine
											.getFinish().getX()
											&& lineEndDot.getX() > prevLine
													.getFinish().getX())
									{
										minClockwiseAngle = Math.PI * 2f;
									}
								}
								else
								{
									// vertical line.
									if (prevLine.getStart().getY() < prevLine
											.getFinish().getY()
											&& lineEndDot.getY() < prevLine
													.getFinish().getY())
									{
										minClockwiseAngle = Math.PI * 2f;
									}
									else if (prevLine.getStart().getY() > prevLine
											.getFinish().getY()
											&& lineEndDot.getY() > prevLine
													.getFinish().getY())
									{
										minClockwiseAngle = Math.PI * 2f;

									}
								}

							}
							// Treat an angle of 0 as a full turn.
							if (minClockwiseAngle == 0)
							{
								minClockwiseAngle = Math.PI * 2f;
							}
						}
						else
						{
							// Pointing back to the start of the previous line.
							minClockwiseAngle = Math.PI * 2f;
						}
					}
				}
				else
				{
					// We already have one, so only accept if it
					// is to the right... if they are the same then
					// accept if the line is shorter.

					if (dindex != lineEndDotIndex)
					{
						// Don't let it point back to itself.
						simpleVector = new Line(lineStartDot, comparisonDot,
								true);
						clockwiseAngle = prevLine
								.getAngleClockwiseFromMeTo(simpleVector);

						// As for the first candidate, an angle of 0 counts as a full turn, so it
						// loses to any other.
						if (clockwiseAngle == 0)
						{
							clockwiseAngle = Math.PI * 2f;
						}

						if (potentialLine != null)
						{

							// A candidate wins with a clockwise angle smaller by more than 0.0001.
							// Within that tolerance the shorter line wins.
							if (minClockwiseAngle - clockwiseAngle > 0.0001
									|| (Math.abs(minClockwiseAngle
											- clockwiseAngle) < 0.0001 && potentialLine
											.length() < line.length()))
							{
								lineEndDotIndex = dindex;
								lineEndDot = comparisonDot;
								line = potentialLine;

								minClockwiseAngle = clockwiseAngle;
							}

						}
					}
				}
			}

			if (hasNextDot)
			{
				footprint.addLine(line);
				prevLine = line;
				// Used dots are removed so they cannot be revisited. The first dot is only skipped
				// on the first pass, so it stays available for the walk to close on.
				dots.remove(lineEndDotIndex);
				lineStartDot = lineEndDot;

			}

			isFirst = false;
		}

		return hasNextDot;
	}

	/**
	 * Returns the line from start to finish. Returns null if it is longer than allowed (squared
	 * lengths, so no square root) or if it meets an earlier line anywhere but initialdot.
	 */
	public Line validLineCheck(Dot start, Dot finish, double allowedLengthSq,
			Footprint soFar, Dot initialdot)
	{

		if (start.getDistanceSquared(finish) > allowedLengthSq)
		{
			// The new line is longer than allowed.
			return null;
		}

		boolean crossesLine = false;
		// Create a line connecting this point to next.
		Line line = new Line(start, finish, true);
		Coordinate cooincide;
		// The last line is left out of the check. Within a run it ends at start, so it always
		// touches the new line.
		Line[] lines = soFar.getLines();
		// Check if it collides with other lines.
		for (int i = 0; i < lines.length - 1 && !crossesLine; i++)
		{
			cooincide = lines[i].coincides(line, false);
			if (cooincide != null)
			{
				// Found a coincidence - only allowed at the first dot.
				crossesLine = (!cooincide.equalsCheck(initialdot));
			}
		}
		if (crossesLine)
		{
			return null;
		}
		return line;
	}

	private class SwingingArmGraph extends QuickGraph
	{
		QuickGraph.LineStyle potentialLineStyle = new QuickGraph.LineStyle();
		QuickGraph.PointStyle currentDotStyle = new QuickGraph.PointStyle();
		QuickGraph.PointStyle potentialDotStyle = new QuickGraph.PointStyle();
		QuickGraph.PointStyle comparisonDotStyle = new QuickGraph.PointStyle();

		private Line potentialLine;
		private Dot currentDot, potentialDot, comparisonDot;

		public SwingingArmGraph()
		{
			super("Swinging Arm", true);

			this.potentialLineStyle.colour = Color.GREEN;
			this.currentDotStyle.colour = Color.ORANGE;
			this.potentialDotStyle.colour = Color.blue;
			this.comparisonDotStyle.radius = 5;
			this.comparisonDotStyle.colour = Color.black;
		}

		@Override
		public void paintOther(Graphics2D g)
		{
			if (potentialLine != null)
			{
				paintLine(g, this.potentialLine,
						this.potentialLineStyle);
			}
			if (currentDot != null)
			{
				paintPoint(g, this.currentDot, this.currentDotStyle);
			}

			if (potentialDot != null)
			{
				paintPoint(g, this.potentialDot,
						this.potentialDotStyle);
			}
			if (comparisonDot != null)
			{
				paintPoint(g, this.comparisonDot,
						this.comparisonDotStyle);
			}
		}

	}

	public static void main(String[] args) throws Exception
	{
		DotPattern pattern = new DotPattern();
		pattern.load("C:\\Users\\user\\Documents\\dot_patterns\\COSIT_POSTER\\Boids_200d_200p\\random[057].csv");

		pattern.finalise();

		SwingingArmAlgorithm alg = new SwingingArmAlgorithm(false);

		alg.generateFootprint(pattern);
	}
}
