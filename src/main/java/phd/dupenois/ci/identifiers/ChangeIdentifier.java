package phd.dupenois.ci.identifiers;

/**
 * Able to be used to determine the change in a {@link DotPattern}
 * over time given two {@link DotPattern}s and {@link Footprint}.
 * Superclass which has accessor methods to time step, multiplier,
 * threshold, priority and redrawOnFail.
 */
public abstract class ChangeIdentifier
    implements ChangeIdentifierInterface {

    /** The change identifier holder used to build this instance */
    private ChangeIdentifierHolder holder;

    /**
     * Sets the holder which constructed this instance.
     * Only the first holder set is kept.
     * @param holder
     */    
    public final void setHolder(ChangeIdentifierHolder holder) {
        // The holder calls this straight after creating the instance, so any later holder passed
        // in is ignored.
        if (this.holder != null) {
            return;
        }
        this.holder = holder;
    }

    /**
     * Pass through for Holder
     * @return {@link ChangeIdentifierHolder} current time step
     */
    protected final int getTimeStep() {
        // The holder is null until setHolder runs, so these pass-throughs throw
        // NullPointerException before then.
        return this.holder.getTimeStep();
    }

    /**
     * Pass through for Holder
     * @return {@link ChangeIdentifierHolder} construction multiplier
     */
    protected final double getMultiplier() {
        return this.holder.getMultiplier();
    }
    
    /**
     * Pass through for Holder
     * @return {@link ChangeIdentifierHolder} construction priority
     */
    protected final double getPriority() {
        return this.holder.getPriority();
    }
    
    /**
     * Pass through for Holder
     * @return {@link ChangeIdentifierHolder} construction threshold
     */
    protected final double getThreshold() {
        return this.holder.getThreshold();
    }    
    
    /**
     * Pass through for Holder
     * @return {@link ChangeIdentifierHolder} construction redrawOnFail
     */
    protected final boolean isRedrawOnFail() {
        return this.holder.isRedrawOnFail();
    }
    
    /**
     * Measures the change between two values relative to the previous value
     * @param previous
     * @param current
     * @return the absolute difference divided by the previous value
     */
    protected double changeValue(double previous, double current) {
        // Dividing by previous gives a relative change, e.g. 4 to 5 gives 0.25. A previous of 0
        // gives Infinity, or NaN when both are 0.
        return Math.abs(current - previous) / previous;
    }
    
}
