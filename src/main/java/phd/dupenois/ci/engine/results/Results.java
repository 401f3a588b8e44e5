/*
 * Gathers the time steps of two runs: one list filled by addTimeStep and one by
 * addTimeStepWithoutChangeIdentifiers. Callers also set run-level timings, redraw counts and
 * labels. As steps arrive, addTimeStep keeps the minimum, the maximum and a running sum of dot
 * pattern sizes. Once both lists are complete, finalise pairs the steps by position, measures the
 * symmetric area difference between the two footprints of each pair, writes it onto the step, and
 * turns the size sum and the difference total into averages. The average getters hold averages
 * only after finalise.
 */
package phd.dupenois.ci.engine.results;

import java.util.ArrayList;
import java.util.Collections;

import phd.dupenois.ci.identifiers.ChangeIdentifierSet;
import phd.dupenois.ci.utilities.SymmetricAreaDifference;

public class Results
{
    private long start;
    
    private long timeTaken;

    private long startWithoutChangeIdentifiers;

    private long timeTakenWithoutChangeIdentifiers;

    private String description;

    private String title;

    private String footprintAlgorithmClass;

    private ChangeIdentifierSet changeIdentifierSet;
    
    private int redrawCountWithoutChangeIdentifiers;

    private int redrawCount;
    
    /**
     * Start values chosen so the first added step sets both, because every size is above -1 and,
     * unless it equals Integer.MAX_VALUE, below the minimum; with no steps the getters return
     * these values.
     */
    private int maxDotPatternSize = -1;
    private int minDotPatternSize = Integer.MAX_VALUE;
    /**
     * Holds the sum of all sizes until finalise divides it by the step count; for sizes 4 and 6 it
     * reads 10 before finalise and 5.0 after.
     */
    private double avgDotPatternSize;
    
    /**
     * Accumulated by finalise over all paired steps; avgSymmetricAreaDiff is this total divided by
     * the step count.
     */
    private double totalSymmetricAreaDiff;

    private double avgSymmetricAreaDiff;

    private ArrayList<TimeStep> timeStepsWithoutChangeIdentifiers;

    public Results()
    {
        // This list is created here while timeSteps is created at its declaration, so both exist
        // before any method runs.
        timeStepsWithoutChangeIdentifiers = new ArrayList<TimeStep>();
    }

    private ArrayList<TimeStep> timeSteps = new ArrayList<TimeStep>();

    /**
     * Call once, after every step of both runs is added; a second call divides the average again
     * and adds the differences again. Step i is paired with step i of the run without change
     * identifiers, so that list must be at least as long as timeSteps. With no steps the averages
     * are NaN.
     */
    public void finalise()
    {
        // Turns the running size sum into the mean over timeSteps only; steps of the other list
        // never add to the sum.
        avgDotPatternSize = getAvgDotPatternSize()/ timeSteps.size();
        for (int i = 0; i < timeSteps.size(); i++)
        {
            TimeStep step = timeSteps.get(i);
            TimeStep stepWithoutCI = timeStepsWithoutChangeIdentifiers.get(i);
            // The footprint of the step without change identifiers is passed first and this step's
            // own footprint second.
            double symmetricAreaDiff = SymmetricAreaDifference.getDifference(stepWithoutCI.getFootprint(), step.getFootprint());
            totalSymmetricAreaDiff += symmetricAreaDiff;
            // Stored on the step so each TimeStep carries its own difference alongside the run
            // total.
            step.setSymmetricAreaDifference(symmetricAreaDiff);
        }
        avgSymmetricAreaDiff = totalSymmetricAreaDiff / timeSteps.size();
    }
    
    public void setTimeTaken(long timeTaken)
    {
        this.timeTaken = timeTaken;
    }

    public void addTimeStep(TimeStep step)
    {
        timeSteps.add(step);
        int dpSize = step.getDotPattern().size();
        // Compares against the current extremes, so a single step sets min and max to the same
        // size.
        if (dpSize < getMinDotPatternSize())
            minDotPatternSize = dpSize;
        if (dpSize > getMaxDotPatternSize())
            maxDotPatternSize = dpSize;
        avgDotPatternSize += dpSize;
    }

    public TimeStep[] getTimeSteps()
    {
        // Sorts the stored list itself by start time before copying, so a call before finalise
        // decides which steps finalise pairs when steps were added out of order.
        Collections.sort(timeSteps);
        return timeSteps.toArray(new TimeStep[timeSteps.size()]);
    }

    public void addTimeStepWithoutChangeIdentifiers(TimeStep step)
    {
        // Adds without touching the size statistics, which come from timeSteps alone.
        this.timeStepsWithoutChangeIdentifiers.add(step);
    }

    public TimeStep[] getTimeStepsWithoutChangeIdentifiers()
    {
        // Also sorts in place; the two lists are sorted independently, each only when its own
        // getter runs.
        Collections.sort(timeStepsWithoutChangeIdentifiers);
        return timeStepsWithoutChangeIdentifiers.toArray(new TimeStep[timeStepsWithoutChangeIdentifiers.size()]);
    }

    public double getAverageSymmetricAreaDiff()
    {
        return avgSymmetricAreaDiff;
    }
    
    public double getTotalSymmetricAreaDiff()
    {
        return totalSymmetricAreaDiff;
    }

    public long getStart()
    {
        return start;
    }

    public long getTimeTaken()
    {
        return timeTaken;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getFootprintAlgorithmClass()
    {
        return footprintAlgorithmClass;
    }

    public void setFootprintAlgorithmClass(String footprintAlgorithmClass)
    {
        this.footprintAlgorithmClass = footprintAlgorithmClass;
    }

    public ChangeIdentifierSet getChangeIdentifierSet()
    {
        return changeIdentifierSet;
    }

    public void setChangeIdentifierSet(ChangeIdentifierSet changeIdentifierSet)
    {
        this.changeIdentifierSet = changeIdentifierSet;
    }

    public long getStartWithoutChangeIdentifiers()
    {
        return startWithoutChangeIdentifiers;
    }

    public void setStartWithoutChangeIdentifiers(long startWithoutChangeIdentifiers)
    {
        this.startWithoutChangeIdentifiers = startWithoutChangeIdentifiers;
    }

    public long getTimeTakenWithoutChangeIdentifiers()
    {
        return timeTakenWithoutChangeIdentifiers;
    }

    public void setTimeTakenWithoutChangeIdentifiers(long timeTakenWithoutChangeIdentifiers)
    {
        this.timeTakenWithoutChangeIdentifiers = timeTakenWithoutChangeIdentifiers;
    }

    public void setStart(long start)
    {
        this.start = start;
    }

    public int getRedrawCountWithoutChangeIdentifiers()
    {
        return redrawCountWithoutChangeIdentifiers;
    }

    public void setRedrawCountWithoutChangeIdentifiers(int redrawCountWithoutChangeIdentifiers)
    {
        this.redrawCountWithoutChangeIdentifiers = redrawCountWithoutChangeIdentifiers;
    }

    public int getRedrawCount()
    {
        return redrawCount;
    }

    public void setRedrawCount(int redrawCount)
    {
        this.redrawCount = redrawCount;
    }

    public int getMaxDotPatternSize()
    {
        return maxDotPatternSize;
    }

    public int getMinDotPatternSize()
    {
        return minDotPatternSize;
    }

    public double getAvgDotPatternSize()
    {
        return avgDotPatternSize;
    }
    
    
}
