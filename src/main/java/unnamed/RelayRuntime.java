package unnamed;

/** The clock and the executors of an in-person exchange. */
public final class RelayRuntime {
    public final RelayLanes dispatchers;

    public RelayRuntime(RelayLanes dispatchers) {
        this.dispatchers = dispatchers;
    }

    /** Wall-clock time in milliseconds, the unit of the envelopes' issue and expiry times. */
    public long now() {
        return System.currentTimeMillis();
    }
}
