/*
 * Byte buffer backed by a region of a chunk's memory. handle names the region, offset is its
 * start, length the current capacity and maxLength the region size. init attaches a region and
 * adds maxLength to the chunk's pinned bytes. deallocate returns the region to the chunk's arena
 * once and hands the object to recycler. NIO views come from duplicateBuffer, and capacity(int)
 * resizes in place when the region allows it, otherwise allocating a new region, copying the data
 * and freeing the old region.
 */
package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;

public abstract class PooledByteBuf extends ByteBufBase {
    public int length;
    public int maxLength;
    public final ValueObserver recycler;
    public Object memory;
    public int offset;
    public long handle;
    public CacheEntry owner;
    public ByteBufCache allocator;
    public ByteBuffer nioBuffer;
    public Cache cacheEntry;

    public PooledByteBuf(ValueObserver recycler) {
        super(0);
        this.recycler = recycler;
    }

    @Override
    public final int getBytes(int index, GatheringByteChannel out, int length) throws IOException {
        // Uses a fresh NIO buffer, so the cached one used by internal operations keeps its
        // position and limit.
        return out.write(this.nioBufferForWrite(index, length));
    }

    @Override
    public final AbstractByteBuf retainedDuplicate() {
        // The duplicate covers the same memory and starts with this buffer's current reader and
        // writer indices.
        return DerivedByteBuf.newInstance(this, this, this.readerIndex, this.writerIndex);
    }

    @Override
    public final AbstractByteBuf retainedSlice() {
        int readerIndex = this.readerIndex;
        return this.retainedSlice(readerIndex, this.writerIndex - readerIndex);
    }

    @Override
    public final int setBytes(int pos, ScatteringByteChannel in, int length) throws IOException {
        try {
            return in.read(this.internalNioBuffer(pos, length));
        } catch (ClosedChannelException unused) {
            // A closed channel is reported as -1, the same value read returns at end of stream.
            return -1;
        }
    }

    @Override
    public final AbstractByteBuf retainedSlice(int index, int length) {
        ActionRunner pool = SlicedByteBuffer.POOL;
        // The range is checked before a pooled slice is obtained.
        IndexCheck.checkSliceIndex(index, length, this);
        return SlicedByteBuffer.obtainSlice(this, this, index, length);
    }

    @Override
    public final void deallocate() {
        long handle = this.handle;
        // A negative handle means the region was already released; setting -1 first makes any
        // repeated call do nothing.
        if (handle >= 0) {
            this.handle = -1;
            this.memory = null;
            CacheEntry chunk = this.owner;
            chunk.arena.free(chunk, this.nioBuffer, handle, this.maxLength, this.cacheEntry);
            this.nioBuffer = null;
            this.owner = null;
            this.cacheEntry = null;
            // The recycler receives this object only after every reference to the released region
            // has been cleared.
            this.recycler.onSuccess(this);
        }
    }

    /**
     * Positions a buffer over index..index+length of this buffer's region; with offset 128, index
     * 10 and length 20, position is 138 and limit is 158. With duplicate true a new buffer is
     * built. With false the cached nioBuffer is cleared and reused, and it is created and cached
     * on first use, so each such call repositions the buffer returned by the previous one.
     */
    public final ByteBuffer duplicateBuffer(int index, int length, boolean duplicate) {
        int position = this.offset + index;
        ByteBuffer buffer;
        if (duplicate) {
            buffer = this.newInternalNioBuffer(this.memory);
        } else {
            buffer = this.nioBuffer;
            if (buffer == null) {
                buffer = this.newInternalNioBuffer(this.memory);
                this.nioBuffer = buffer;
            } else {
                ((Buffer) buffer).clear();
            }
        }
        ((Buffer) buffer).limit(length + position).position(position);
        return buffer;
    }

    public ByteBuffer nioBufferForWrite(int index, int length) {
        this.checkIndex(index, length);
        return this.duplicateBuffer(index, length, true);
    }

    @Override
    public final ByteBuffer internalNioBuffer(int index, int length) {
        this.checkIndex(index, length);
        return this.duplicateBuffer(index, length, false);
    }

    @Override
    public final AbstractByteBuf unwrap() {
        return null;
    }

    public void initWithCache(CacheEntry chunk, ByteBuffer nioBuffer, long handle, int offset, int length, int maxLength, Cache cache) {
        this.init(chunk, nioBuffer, handle, offset, length, maxLength, cache);
    }

    public final void init(
            CacheEntry chunk,
            ByteBuffer nioBuffer,
            long handle,
            int offset,
            int length,
            int maxLength,
            Cache cache
    ) {
        chunk.pinnedBytes.add(maxLength);
        this.owner = chunk;
        this.memory = chunk.memory;
        this.nioBuffer = nioBuffer;
        this.allocator = chunk.arena.parent;
        this.cacheEntry = cache;
        this.handle = handle;
        this.offset = offset;
        this.length = length;
        this.maxLength = maxLength;
    }

    @Override
    public final boolean isContiguous() {
        return true;
    }

    public abstract ByteBuffer newInternalNioBuffer(Object memory);

    public void initUnpooled(CacheEntry chunk, int length) {
        // Handle 0 and no cached NIO buffer; the region starts at offset 0 and its size equals the
        // requested length.
        this.init(chunk, null, 0L, 0, length, length, null);
    }

    public final void resetRefCnt(int maxCapacity) {
        // Prepares the object for reuse: maxCapacity is set, and the reader index, writer index
        // and both marks go back to 0.
        this.maxCapacity = maxCapacity;
        ByteBufBase.refCntUpdater.lazySet(this, 2);
        this.readerIndex = 0;
        this.writerIndex = 0;
        this.markedWriterIndex = 0;
        this.markedReaderIndex = 0;
    }

    @Override
    public final int capacity() {
        return this.length;
    }

    @Override
    public final int maxFastWritableBytes() {
        // Bytes writable without reallocating; with maxLength 1024, maxCapacity 4096 and
        // writerIndex 100 this gives 924.
        return Math.min(this.maxLength, this.maxCapacity) - this.writerIndex;
    }

    @Override
    public final ByteBuffer nioBuffer(int index, int length) {
        // slice makes a view whose position 0 is the requested index and whose bounds are
        // independent of this buffer.
        return this.nioBufferForWrite(index, length).slice();
    }

    @Override
    public final int nioBufferCount() {
        return 1;
    }

    @Override
    public final AbstractByteBuf capacity(int newCapacity) {
        if (newCapacity == this.length) {
            this.ensureAccessible();
            return this;
        }
        this.checkNewCapacity(newCapacity);
        CacheEntry chunk = this.owner;
        // Buffers from an unpooled chunk skip the in-place cases and are always reallocated.
        boolean unpooled = chunk.unpooled;
        if (!unpooled) {
            int currentLength = this.length;
            int maxLength = this.maxLength;
            // Growing stays in place while the new size still fits in maxLength.
            if (newCapacity > currentLength) {
                if (newCapacity <= maxLength) {
                    this.length = newCapacity;
                    return this;
                }
            } else if (newCapacity > (maxLength >>> 1)) {
                // Shrinking stays in place only above half the region; for regions over 512 bytes
                // that alone is enough, so maxLength 1024 keeps 600 in place but reallocates for
                // 400.
                if (maxLength > 512) {
                    this.length = newCapacity;
                    this.trimIndicesToCapacity(newCapacity);
                    return this;
                } else if (newCapacity > maxLength - 16) {
                    // For regions of 512 bytes or less the new size must also be within 16 bytes
                    // of maxLength; with 256, a size of 250 stays in place but 200 reallocates.
                    this.length = newCapacity;
                    this.trimIndicesToCapacity(newCapacity);
                    return this;
                }
            }
        }
        Arena arena = chunk.arena;
        int oldCapacity;
        CacheEntry oldChunk;
        ByteBuffer oldNioBuffer;
        long oldHandle;
        Object oldMemory;
        int oldOffset;
        int oldMaxLength;
        Cache oldCache;
        // The old region is captured under the lock because arena.allocate receives this buffer
        // and the later copy writes into it. A thread that finds the new size already in place
        // returns early.
        synchronized (this) {
            oldCapacity = this.length;
            if (oldCapacity == newCapacity) {
                return this;
            }
            oldChunk = this.owner;
            oldNioBuffer = this.nioBuffer;
            oldHandle = this.handle;
            oldMemory = this.memory;
            oldOffset = this.offset;
            oldMaxLength = this.maxLength;
            oldCache = this.cacheEntry;
            arena.allocate((Cache) arena.parent.threadCache.get(), this, newCapacity);
        }
        // copy only what fits into both the old and the new buffer
        if (newCapacity > oldCapacity) {
            // When growing, only the old capacity is copied, for example 100 bytes when going from
            // 100 to 300.
            newCapacity = oldCapacity;
        } else {
            // When shrinking, the indices are trimmed first and then the new capacity is copied.
            this.trimIndicesToCapacity(newCapacity);
        }
        arena.memoryCopy(oldMemory, oldOffset, this, newCapacity);
        // The old region is freed only after its bytes have been copied out.
        arena.free(oldChunk, oldNioBuffer, oldHandle, oldMaxLength, oldCache);
        return this;
    }

    @Override
    public final BufferAllocator alloc() {
        return this.allocator;
    }

    @Override
    public final ByteBuffer[] nioBuffers(int index, int length) {
        return new ByteBuffer[]{this.nioBuffer(index, length)};
    }

    @Override
    public final ByteOrder order() {
        return ByteOrder.BIG_ENDIAN;
    }

    @Override
    public final int readBytes(GatheringByteChannel out, int length) throws IOException {
        this.checkReadableBytes(length);
        // Uses the cached NIO buffer and advances readerIndex by the bytes the channel actually
        // took, which can be fewer than length.
        int write = out.write(this.duplicateBuffer(this.readerIndex, length, false));
        this.readerIndex += write;
        return write;
    }
}
