package unnamed;

/** Asks the coordinator to send a quiet demand for a lease that has gone idle. */
public final class RenewAction implements LifecycleEvent {
    public final ControlDemand demand;

    public RenewAction(ControlDemand demand) {
        this.demand = demand;
    }

    @Override
    public final String toString() {
        return "RenewAction(" + demand + ")";
    }
}
