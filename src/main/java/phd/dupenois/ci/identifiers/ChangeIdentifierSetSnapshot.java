package phd.dupenois.ci.identifiers;

/**
 * What a {@link ChangeIdentifierSet} decided at one time step: the change each identifier it
 * asked gave, in priority order, how many failed, the total change and whether it called for a
 * redraw.
 */
public class ChangeIdentifierSetSnapshot {

    public final double[] changes;
    public final int fails;
    public final double totalChange;
    public final boolean redraw;

    public ChangeIdentifierSetSnapshot(double[] changes, int fails, double totalChange, boolean redraw) {
        this.changes = changes;
        this.fails = fails;
        this.totalChange = totalChange;
        this.redraw = redraw;
    }
}
