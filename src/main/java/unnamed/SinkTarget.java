package unnamed;

/** Where a stream ends with an error: the first error given for its owner stays. */
public final class SinkTarget {
    public final Object owner;
    public volatile ErrorDetails error;

    public SinkTarget(Object owner) {
        this.owner = owner;
    }

    public synchronized void fail(Object owner, ErrorDetails error) {
        if (owner == this.owner && this.error == null) {
            this.error = error;
        }
    }
}
