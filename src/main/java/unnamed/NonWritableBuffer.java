/*
 * Wraps a buffer so that reference counting has no effect: release always returns false, and
 * retain and touch return this wrapper. Each derived view, from slices, duplicates and read-only
 * forms, is wrapped again to keep that behaviour, and asking for the other byte order returns one
 * lazily created swapped view that is reused afterwards.
 */
package unnamed;

import java.nio.ByteOrder;

public final class NonWritableBuffer extends WrappedBuffer {

    public NonWritableBuffer(AbstractByteBuf buffer) {
        // Unwraps an existing wrapper so these layers never nest.
        super(buffer instanceof NonWritableBuffer ? ((WrappedBuffer) buffer).buf : buffer);
    }

    @Override
    public final AbstractByteBuf readSlice(int length) {
        // Derived views are wrapped again so they stay unreleasable.
        return new NonWritableBuffer(buf.readSlice(length));
    }

    @Override
    public final AbstractByteBuf retain() {
        return this;
    }

    @Override
    public final AbstractByteBuf slice() {
        return new NonWritableBuffer(buf.slice());
    }

    @Override
    public final boolean release() {
        return false;
    }

    @Override
    public final AbstractByteBuf slice(int index, int length) {
        return new NonWritableBuffer(buf.slice(index, length));
    }

    @Override
    public final AbstractByteBuf asReadOnly() {
        AbstractByteBuf duplicate = this.buf;
        // A read-only buffer is returned as is. Otherwise its read-only form is wrapped again.
        return duplicate.isReadOnly() ? this : new NonWritableBuffer(duplicate.asReadOnly());
    }

    /**
     * Cached swapped view, created on the first request for the other byte order.
     */
    public SwappedByteBuf swappedView;

    @Override
    public final AbstractByteBuf order(ByteOrder endianness) {
        Utils.requireNonNull(endianness, "endianness");
        // The same order as the wrapped buffer needs no view.
        if (endianness == buf.order()) {
            return this;
        }
        SwappedByteBuf swappedView = this.swappedView;
        if (swappedView == null) {
            this.swappedView = swappedView = new SwappedByteBuf(this);
        }
        return swappedView;
    }

    @Override
    public final AbstractByteBuf duplicate() {
        return new NonWritableBuffer(buf.duplicate());
    }

    @Override
    public final AbstractByteBuf touch() {
        return this;
    }

    @Override
    public final AbstractByteBuf touch(Object hint) {
        return this;
    }
}
