package unnamed;

/**
 * Pairs the source with a private lock object. A null source fails at getClass().
 */
public final class LockedRef {
    public final Object lock;
    public final Eligibility source;
    // The lock object is also the entry's identity token; the source is its eligibility.
    public final Object token;
    public final Eligibility eligibility;

    public LockedRef(Eligibility source) {
        Object obj = new Object();
        source.getClass();
        this.source = source;
        this.lock = this.token = obj;
        this.eligibility = source;
    }
}
