/*
 * Write queue whose submit hands each buffer straight to the entry's writeBuffer, reordering the
 * arguments and passing the two constructor ints to PendingWriteQueue.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class BufferDispatcher extends PendingWriteQueue {
    public BufferDispatcher(int i, int i2) {
        super(i, i2);
    }

    @Override
    public final void submit(CacheEntry cacheEntry, ByteBuffer byteBuffer, long j, PooledByteBuf pooledByteBuf, int i, Cache cache) {
        cacheEntry.writeBuffer(pooledByteBuf, byteBuffer, j, i, cache);
    }
}
