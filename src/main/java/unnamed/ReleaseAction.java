package unnamed;

/**
 * A lease action: release the flow opened under this ticket, answering the control demand that
 * asked for it, if any.
 */
public final class ReleaseAction implements LifecycleEvent {
    public final Key5 key;
    public final ControlDemand demand;

    public ReleaseAction(Key5 key, ControlDemand demand) {
        key.getClass();
        this.key = key;
        this.demand = demand;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ReleaseAction)) {
            return false;
        }
        ReleaseAction that = (ReleaseAction) other;
        return this.key.equals(that.key) && Objects2.equal(this.demand, that.demand);
    }

    @Override
    public int hashCode() {
        return this.key.hashCode() * 31 + (this.demand != null ? this.demand.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ReleaseAction(key=" + this.key + ", demand=" + this.demand + ")";
    }
}
