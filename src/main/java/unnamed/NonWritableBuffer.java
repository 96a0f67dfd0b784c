package unnamed;

import java.nio.ByteOrder;

public final class NonWritableBuffer extends WrappedBuffer {

    public NonWritableBuffer(AbstractByteBuf buffer) {
        // Unwraps an existing wrapper so read-only layers never nest.
        super(buffer instanceof NonWritableBuffer ? ((WrappedBuffer) buffer).buffer : buffer);
    }

    @Override
    public final AbstractByteBuf readSlice(int length) {
        // Derived views are wrapped again so they stay non-writable.
        return new NonWritableBuffer(buffer.readSlice(length));
    }

    @Override
    public final AbstractByteBuf asReadOnlyView() {
        return this;
    }

    @Override
    public final AbstractByteBuf copy() {
        return new NonWritableBuffer(buffer.copy());
    }

    @Override
    public final boolean isWritable() {
        return false;
    }

    @Override
    public final AbstractByteBuf slice(int index, int length) {
        return new NonWritableBuffer(buffer.slice(index, length));
    }

    @Override
    public final AbstractByteBuf toPlain() {
        AbstractByteBuf duplicate = this.buffer;
        // An accessible buffer is returned as is. Otherwise the plain form is wrapped to keep it
        // read-only.
        return duplicate.isAccessible() ? this : new NonWritableBuffer(duplicate.toPlain());
    }

    public SwappedByteBuf swappedView;

    @Override
    public final AbstractByteBuf order(ByteOrder endianness) {
        Utils.requireNonNull(endianness, "endianness");
        // Same order returns this. The swapped view is created once and reused.
        if (endianness == buffer.order2()) {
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
        return new NonWritableBuffer(buffer.duplicate());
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
