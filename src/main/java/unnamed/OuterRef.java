package unnamed;

/**
 * The flow-control side of a stream as its subscribers see it: the frames asked for and the credit
 * given back add up here and, when propagated, go on to the parent stream too; sink is where the
 * stream ends with an error.
 */
public final class OuterRef {
    public final OuterRef parent;
    public final SinkTarget sink;
    public long requested;
    public long released;

    public OuterRef(OuterRef parent, SinkTarget sink) {
        this.parent = parent;
        this.sink = sink;
    }

    public synchronized void request(long count, boolean propagate) {
        this.requested += count;
        if (propagate && this.parent != null) {
            this.parent.request(count, true);
        }
    }

    public synchronized void release(long count, boolean propagate) {
        this.released += count;
        if (propagate && this.parent != null) {
            this.parent.release(count, true);
        }
    }
}
