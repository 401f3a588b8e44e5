/*
 * Records one step of a run: the dot pattern and start time given at construction, plus values
 * filled in later through setters. These are the computed footprint, overall and algorithm
 * timings, a redraw flag, a change identifier snapshot, a classification-change flag and the
 * symmetric area difference that Results.finalise writes. Steps order by start time, which Results
 * relies on when it sorts its lists.
 */
package phd.dupenois.ci.engine.results;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.identifiers.ChangeIdentifierSetSnapshot;

public class TimeStep implements Comparable<TimeStep>
{
    private DotPattern dotPattern;

    private Footprint footprint;

    private boolean redraw;

    private long started;

    private long timeTaken;

    private long algStarted;

    private long algTimeTaken;

    /**
     * Zero until Results.finalise pairs this step with its counterpart and stores the difference
     * between their footprints.
     */
    private double symmetricAreaDifference;

    private boolean footprintClassificationChanged;

    private ChangeIdentifierSetSnapshot changeIdentifierSetSnapshot;

    public TimeStep(long started, DotPattern dotPattern)
    {
        this.dotPattern = dotPattern;
        this.started = started;
        // A new step counts as not redrawn until setRedraw says otherwise.
        this.redraw = false;
    }

    public DotPattern getDotPattern()
    {
        return dotPattern;
    }

    public Footprint getFootprint()
    {
        return footprint;
    }

    public void setFootprint(Footprint footprint)
    {
        this.footprint = footprint;
    }

    public long getStarted()
    {
        return started;
    }

    public long getTimeTaken()
    {
        return timeTaken;
    }

    public void setTimeTaken(long timeTaken)
    {
        this.timeTaken = timeTaken;
    }

    public boolean isRedraw()
    {
        return redraw;
    }

    public void setRedraw(boolean redraw)
    {
        this.redraw = redraw;
    }

    public long getAlgStarted()
    {
        return algStarted;
    }

    public void setAlgStarted(long algStarted)
    {
        this.algStarted = algStarted;
    }

    public long getAlgTimeTaken()
    {
        return algTimeTaken;
    }

    public void setAlgTimeTaken(long algTimeTaken)
    {
        this.algTimeTaken = algTimeTaken;
    }

    public int compareTo(TimeStep other)
    {
        // The long difference is reduced to its sign, giving -1, 0 or 1 without narrowing a large
        // difference to int; starts 5000 and 3000 differ by 2000, signum gives 1.0 and the result
        // is 1, while equal starts return 0.
        return (int) Math.signum(started - other.getStarted());
           
    }

    public ChangeIdentifierSetSnapshot getChangeIdentifierSetSnapshot()
    {
        return changeIdentifierSetSnapshot;
    }

    public void setChangeIdentifierSetSnapshot(ChangeIdentifierSetSnapshot changeIdentifierSetSnapshot)
    {
        this.changeIdentifierSetSnapshot = changeIdentifierSetSnapshot;
    }

    public double getSymmetricAreaDifference()
    {
        return symmetricAreaDifference;
    }

    public void setSymmetricAreaDifference(double symmetricAreaDifference)
    {
        this.symmetricAreaDifference = symmetricAreaDifference;
    }

    public boolean isFootprintClassificationChanged()
    {
        return footprintClassificationChanged;
    }

    public void setFootprintClassificationChanged(boolean footprintClassificationChanged)
    {
        this.footprintClassificationChanged = footprintClassificationChanged;
    }

}
