package unnamed;

import java.nio.ByteOrder;

/**
 * A {@link WrappedBuffer} that reports to a leak tracker when it is released.
 */
public class LeakAwareByteBuf extends WrappedBuffer {

    /**
     * Closed with {@link #trackedByteBuf} when {@link #release()} succeeds.
     */
    public final LeakTracker leak;

    /**
     * The buffer handed to {@link #leak} when this buffer is released.
     */
    public final AbstractByteBuf trackedByteBuf;

    public LeakAwareByteBuf(AbstractByteBuf wrapped, AbstractByteBuf trackedByteBuf, LeakTracker leak) {
        super(wrapped);
        // Both arguments are checked before assignment, so a null never gets stored.
        Utils.requireNonNull(trackedByteBuf, "trackedByteBuf");
        this.trackedByteBuf = trackedByteBuf;
        Utils.requireNonNull(leak, "leak");
        this.leak = leak;
    }

    @Override
    public AbstractByteBuf readSlice(int length) {
        // Slices, read-only and retained views go through trackLeak, where a derived buffer gets
        // its own tracker; other views, and duplicate and sliceFrom always, share this buffer's
        // tracker through wrap.
        return trackLeak(buf.readSlice(length));
    }

    @Override
    public AbstractByteBuf sliceFrom(int length) {
        return wrap(buf.sliceFrom(length));
    }

    @Override
    public AbstractByteBuf slice() {
        return trackLeak(buf.slice());
    }

    @Override
    public AbstractByteBuf retainedSlice(int index, int length) {
        return trackLeak(buf.retainedSlice(index, length));
    }

    @Override
    public AbstractByteBuf retainedDuplicate() {
        return trackLeak(buf.retainedDuplicate());
    }

    @Override
    public AbstractByteBuf order(ByteOrder endianness) {
        // If the order already matches, this buffer is returned rather than a new wrapper.
        if (buf.order() == endianness) {
            return this;
        } else {
            return wrap(buf.order(endianness));
        }
    }

    @Override
    public boolean release() {
        // The tracker is closed only when the underlying release returns true. leak must be a
        // TrackedLeak or the cast fails.
        if (buf.release()) {
            ((TrackedLeak) leak).close(trackedByteBuf);
            return true;
        }
        return false;
    }

    @Override
    public AbstractByteBuf asReadOnly() {
        return trackLeak(buf.asReadOnly());
    }

    @Override
    public AbstractByteBuf duplicate() {
        return wrap(buf.duplicate());
    }

    @Override
    public AbstractByteBuf retainedSlice() {
        return trackLeak(buf.retainedSlice());
    }

    public LeakAwareByteBuf newInstance(AbstractByteBuf wrapped, AbstractByteBuf trackedByteBuf, LeakTracker leak) {
        return new LeakAwareByteBuf(wrapped, trackedByteBuf, leak);
    }

    /**
     * Goes through newInstance, so a subclass overriding it keeps its own type for every derived
     * buffer.
     */
    public final LeakAwareByteBuf wrap(AbstractByteBuf wrapped) {
        return newInstance(wrapped, trackedByteBuf, leak);
    }

    public final LeakAwareByteBuf trackLeak(AbstractByteBuf wrapped) {
        // Look through byte-order swapping wrappers to find a derived buffer, which gets its own leak tracker.
        AbstractByteBuf unwrapped = wrapped;
        while (unwrapped instanceof SwappedByteBuf) {
            unwrapped = ((SwappedByteBuf) unwrapped).buf;
        }
        if (unwrapped instanceof BufferSliceBase) {
            ((BufferSliceBase) unwrapped).ownerRef = this;
            return newInstance(wrapped, wrapped, TrackedLeak.track(wrapped, true));
        }
        return wrap(wrapped);
    }

    @Override
    public AbstractByteBuf touch() {
        // Hints are ignored and nothing is recorded.
        return this;
    }

    @Override
    public AbstractByteBuf touch(Object hint) {
        return this;
    }
}
