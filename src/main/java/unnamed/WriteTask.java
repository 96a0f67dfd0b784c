/*
 * Pooled task that performs one message write on a Channel3 context and then returns itself to its
 * recycler. The sign bit of size marks a write that must also be flushed, and the low 31 bits are
 * the size estimate. That estimate is released from the pending count first when estimation on
 * submit is on. reset drops the context, message and promise before recycling, so a pooled task
 * keeps no references.
 */
package unnamed;

public final class WriteTask implements Runnable {
    public static final Pool RECYCLER = new ForwardingHandler(TableProtocol.DEFAULT);
    public static final boolean ESTIMATE_SIZE_ON_SUBMIT = SystemProperties.getBoolean("io.netty.transport.estimateSizeOnSubmit", true);
    public static final int WRITE_TASK_SIZE_OVERHEAD = SystemProperties.getInt(32, "io.netty.transport.writeTaskSizeOverhead");
    public final BaseLease handle;
    public Channel3 ctx;
    public Object msg;
    public ChannelPromise promise;
    public int size;

    public WriteTask(BaseLease handle) {
        this.handle = handle;
    }

    public void reset() {
        this.ctx = null;
        this.msg = null;
        this.promise = null;
        this.handle.recycle(this);
    }

    @Override
    public void run() {
        try {
            if (ESTIMATE_SIZE_ON_SUBMIT) {
                // Masking clears the flush marker bit so only the size is released; a size with
                // bit pattern 0x80000064 releases 100.
                this.ctx.handle.decrementPending(this.size & Integer.MAX_VALUE);
            }
            Channel3 ctx = this.ctx;
            Object msg = this.msg;
            int size = this.size;
            // A negative size marks a write that is flushed as well.
            if (size >= 0) {
                ChannelPromise promise = this.promise;
                if (ctx.isBuffered()) {
                    ctx.writeNow(msg, promise);
                } else {
                    ctx.enqueue(msg, promise);
                }
            } else {
                ChannelPromise promise2 = this.promise;
                if (ctx.isBuffered()) {
                    ctx.writeNow(msg, promise2);
                    ctx.flush();
                } else {
                    // A flushed write on a non-buffered context goes through writeAndQueue with
                    // true instead of enqueue.
                    ctx.writeAndQueue(msg, true, promise2);
                }
            }
        } finally {
            // In finally so the task is recycled and its references cleared even when the write
            // throws.
            reset();
        }
    }
}
