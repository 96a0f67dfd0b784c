package unnamed;

/**
 * Holds a recycler pool whose objects are made by the given creator.
 */
public final class ActionRunner {
    public final ForwardingHandler pool;

    public ActionRunner(ValueProvider creator) {
        this.pool = new ForwardingHandler(creator);
    }
}
