/*
 * A pooled, reusable view that borrows a delegate buffer and holds one retained reference on an
 * owner buffer while it is live. init binds the delegate, owner and indexes, and deallocate undoes
 * that binding, returns the instance to its recycler and then drops the owner reference. Queries
 * and slicing all go through unwrap(), so every call made between deallocate and the next init
 * fails.
 */
package unnamed;

import java.nio.ByteOrder;

/**
 * A pooled view over a delegate buffer. A null delegate means the view was deallocated, and
 * unwrap() then throws BufferReleasedException.
 */
public abstract class BufferSliceBase extends ByteBufBase {
    /**
     * Null before init and after deallocate.
     */
    public AbstractByteBuf delegate;
    public final ValueObserver recycler;
    /**
     * Retained in init and released exactly once in deallocate, or in init's catch if setup fails.
     */
    public AbstractByteBuf ownerRef;

    public BufferSliceBase(ValueObserver recycler) {
        super(0);
        this.recycler = recycler;
    }

    @Override
    public final boolean isContiguous() {
        return unwrap().isContiguous();
    }

    @Override
    public final AbstractByteBuf retainedSlice() {
        // Covers the readable region. With readerIndex 3 and writerIndex 10 this is
        // retainedSlice(3, 7).
        int i = readerIndex;
        int i2 = writerIndex - i;
        return retainedSlice(i, i2);
    }

    @Override
    public AbstractByteBuf slice(int index, int length) {
        // The slice keeps both this view and its current delegate. It is built only after the
        // access check passes.
        ensureAccessible();
        return new SlicedBuffer(this, unwrap(), index, length);
    }

    @Override
    public final void deallocate() {
        // The owner is captured before the fields are cleared. It is released only after the
        // instance has gone back to the recycler, so a reused instance never carries the old
        // references.
        AbstractByteBuf touchable2 = this.ownerRef;

        this.delegate = null;
        this.ownerRef = null;

        // Recycle the instance.
        this.recycler.onSuccess(this);
        touchable2.release();
    }

    @Override
    public final byte[] array() {
        return unwrap().array();
    }

    @Override
    public final boolean hasArray() {
        return unwrap().hasArray();
    }

    @Override
    public final boolean isReadOnly() {
        return unwrap().isReadOnly();
    }

    @Override
    public final boolean isDirect() {
        return unwrap().isDirect();
    }

    @Override
    public final boolean hasMemoryAddress() {
        return unwrap().hasMemoryAddress();
    }

    @Override
    public final int nioBufferCount() {
        return unwrap().nioBufferCount();
    }

    @Override
    public final BufferAllocator alloc() {
        return unwrap().alloc();
    }

    @Override
    public final ByteOrder order() {
        return unwrap().order();
    }

    @Override
    public final AbstractByteBuf unwrap() {
        // Reads the field once, so the null check and the returned value refer to the same buffer.
        AbstractByteBuf current = this.delegate;
        if (current == null) {
            throw new BufferReleasedException();
        }
        return current;
    }

    public final void init(AbstractByteBuf initialDelegate, AbstractByteBuf owner, int s, int t, int w) {
        // The owner is retained before any field is set, so the catch below can balance it with
        // one release.
        owner.retain();

        this.ownerRef = owner;
        this.delegate = initialDelegate;

        try {
            this.maxCapacity = w;
            this.readerIndex = s;
            this.writerIndex = t;
            ByteBufBase.refCountUpdater.lazySet(this, 2);
        } catch (Throwable e) {
            // Undo the assignments so no half-initialised buffer stays visible.
            this.delegate = null;
            this.ownerRef = null;
            owner.release();
            throw e;
        }
    }
}
