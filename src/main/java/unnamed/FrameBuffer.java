/*
 * Carries per-write buffer state that can be chained through next and reused. reset puts every
 * field back to its starting value, including index at -1, and then hands the instance to the
 * ValueObserver given at construction.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class FrameBuffer {
    public static final ActionRunner POOL;
    public FrameBuffer next;
    public Object owner;
    public ByteBuffer[] buffers;
    public ByteBuffer buffer;
    public OutboundPromise state;
    public int count;
    public boolean done;
    public final ValueObserver pool;
    public int index = -1;

    static {
        ChannelRegistry channelRegistry = new ChannelRegistry(19);
        POOL = new ActionRunner(channelRegistry);
    }

    public FrameBuffer(ValueObserver valueObserver) {
        this.pool = valueObserver;
    }

    public final void reset() {
        this.next = null;
        this.buffers = null;
        this.buffer = null;
        this.owner = null;
        this.state = null;
        this.count = 0;
        this.index = -1;
        this.done = false;
        // The observer is called only after every field is cleared, so it never sees the old
        // buffers.
        this.pool.onFailure(this);
    }
}
