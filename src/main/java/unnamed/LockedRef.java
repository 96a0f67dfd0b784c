package unnamed;

/**
 * Pairs the source with a private lock object. A null source fails at getClass().
 */
public final class LockedRef {
    public final Object lock;
    public final Eligibility source;

    public LockedRef(Eligibility source) {
        Object obj = new Object();
        source.getClass();
        this.source = source;
        this.lock = obj;
    }
}
