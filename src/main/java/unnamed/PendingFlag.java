package unnamed;

/** A value cached together with the even source stamp it was built at. */
public final class PendingFlag {
    public final long stamp;
    public final Object value;

    public PendingFlag(long stamp, Object value) {
        this.stamp = stamp;
        this.value = value;
    }
}
