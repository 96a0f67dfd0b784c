/*
 * Holds pooled buffer entries in a bounded queue and hands them back to their arena when drained.
 * Capacity is normalized once in the constructor. drain either frees each entry in place or first
 * clears the holder and returns it to its own source.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.AbstractQueue;

public abstract class PendingWriteQueue {

    public final AbstractQueue queue;
    public final int maxSize;
    public int count;
    public final int chunkSize;

    /**
     * A single runner shared by every instance, created when the class initialises.
     */
    public static final ActionRunner sharedPool;

    static {
        sharedPool = new ActionRunner(new ChannelRegistry(28));
    }

    public PendingWriteQueue(int maxSize, int chunkSize) {
        this.maxSize = CborCodec.normalizeCapacity(maxSize);
        // useSpscQueue selects which bounded queue type holds the entries; both are sized by the
        // normalized maxSize.
        if (ByteArrayConstants.useSpscQueue()) {
            this.queue = new BoundedSpscQueue(this.maxSize);
        } else {
            this.queue = new BoundedMpscQueue(this.maxSize);
        }
        this.chunkSize = chunkSize;
    }

    public abstract void submit(CacheEntry pool, ByteBuffer temp2To, long ownerToken, PooledByteBuf itoChannel, int metadata, Cache itfdChannel);

    /**
     * Polls at most itfdDataOut entries and stops early when the queue is empty, returning the
     * number freed. With a limit of 5 and 3 queued it returns 3; a limit of 0 or less returns 0
     * without polling.
     */
    public final int drain(int itfdDataOut, boolean gracefulLeave) {
        int count;

        for (count = 0; count < itfdDataOut; count++) {
            BufferHolder dropped = (BufferHolder) this.queue.poll();
            if (dropped == null) {
                break;
            }

            // Copied into locals before the holder can be cleared below, so free still receives
            // the original values.
            CacheEntry p = dropped.metadata;
            long metadata = dropped.mark;
            ByteBuffer toChannel = dropped.buffer;

            // null out first so it appears in the pool again.
            if (gracefulLeave) {
                // On a graceful leave the holder is left untouched and not recycled; only the
                // arena gets the memory back, with the final flag set to true.
                p.arena.free(p, metadata, this.chunkSize, toChannel, true);
            } else {
                dropped.metadata = null;
                dropped.buffer = null;
                dropped.mark = -1;
                dropped.source.onSuccess(dropped);
                p.arena.free(p, metadata, this.chunkSize, toChannel, false);
            }
        }
        return count;
    }

}
