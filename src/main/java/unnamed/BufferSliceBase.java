package unnamed;

import java.nio.ByteOrder;

/**
 * A pooled view over a delegate buffer. A null delegate means the view was deallocated, and
 * getDelegate() then throws BufferReleasedException.
 */
public abstract class BufferSliceBase extends ByteBufBase {
    public Buffer2 delegate;
    public final ValueObserver recycler;
    public BufferHolder ownerRef;

    public BufferSliceBase(ValueObserver recycler) {
        super(0);
        this.recycler = recycler;
    }

    @Override
    public final boolean isInUse() {
        return getDelegate().isInUse();
    }

    @Override
    public final BufferHolder remainingSlice() {
        // Covers readerIndex up to writerIndex: reader 3 and writer 10 give retainedSlice(3, 7).
        int i = readerIndex;
        int i2 = writerIndex - i;
        return retainedSlice(i, i2);
    }

    @Override
    public BufferHolder slice(int index, int length) {
        checkAccessible();
        return new SliceView(this, getDelegate(), index, length);
    }

    @Override
    public final void deallocate() {
        // The owner is read before the fields are cleared. After recycle the instance can be
        // handed out and re-initialised.
        Touchable touchable2 = this.ownerRef;

        this.delegate = null;
        this.ownerRef = null;

        // Recycle the instance.
        this.recycler.recycle(this);
        touchable2.isReadable();
    }

    @Override
    public final byte[] array() {
        return getDelegate().array();
    }

    @Override
    public final boolean hasBackingArray() {
        return getDelegate().hasBackingArray();
    }

    @Override
    public final boolean isReadOnly() {
        return getDelegate().isReadOnly();
    }

    @Override
    public final boolean isMutable() {
        return getDelegate().isMutable();
    }

    @Override
    public final boolean hasMemoryAddress() {
        return getDelegate().hasMemoryAddress();
    }

    @Override
    public final int refCount() {
        return getDelegate().refCount();
    }

    @Override
    public final BufferAllocator alloc() {
        return getDelegate().alloc();
    }

    @Override
    public final ByteOrder order() {
        return getDelegate().order();
    }

    @Override
    public final Buffer2 getDelegate() {
        Buffer2 current = this.delegate;
        if (current == null) {
            throw new BufferReleasedException();
        }
        return current;
    }

    /**
     * The owner is retained before any field is set. s, t and w become readerIndex, writerIndex
     * and maxCapacity.
     */
    public final void init(Buffer2 initialDelegate, Buffer2 owner, int s, int t, int w) {
        owner.retain();

        this.ownerRef = owner;
        this.delegate = initialDelegate;

        try {
            this.maxCapacity = w;
            this.readerIndex = s;
            this.writerIndex = t;
            // lazySet is an ordered store without a full fence. The count starts at 2, not 1.
            ByteBufBase.refCountUpdater.lazySet(this, 2);
        } catch (Throwable e) {
            // Undo the assignments so no half-initialised buffer stays visible.
            this.delegate = null;
            this.ownerRef = null;
            owner.isReadable();
            throw e;
        }
    }
}
