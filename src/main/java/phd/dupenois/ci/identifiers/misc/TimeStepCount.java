/*
 * Signals change on a time-step schedule, ignoring the patterns: just above the threshold when
 * due, just below otherwise.
 */
package phd.dupenois.ci.identifiers.misc;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.identifiers.ChangeIdentifier;

public class TimeStepCount extends ChangeIdentifier
{
	
	
	private int internalCount = -1;
	private int internalTimeStepCount = -1;
	
	@Override
	public double calculateChange(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern, DotPattern dotPattern) throws Exception
	{
		internalCount++;
		internalTimeStepCount++;
		// Catches up on skipped steps: tracked step 2 against time step 5 adds 3 to the count.
		if (internalTimeStepCount != getTimeStep())
		{
			internalCount += getTimeStep() - internalTimeStepCount;
			internalTimeStepCount = getTimeStep();
		}
		
		double maxTimeSteps = getThreshold();
		if (internalCount >= maxTimeSteps)
		{
			// With threshold 3 and a call each step from 0, steps 3 and 7 return 4.
			internalCount = -1;
			return getThreshold() + 1;
		}
		return getThreshold() - 1;
	}
	
	
}
