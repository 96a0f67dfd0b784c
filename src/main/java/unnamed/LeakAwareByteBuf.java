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
    public final BufferBase trackedByteBuf;

    public LeakAwareByteBuf(BufferBase wrapped, BufferBase trackedByteBuf, LeakTracker leak) {
        super(wrapped);
        // Both arguments are checked before assignment, so a null never gets stored.
        Utils.requireNonNull(trackedByteBuf, "trackedByteBuf");
        this.trackedByteBuf = trackedByteBuf;
        Utils.requireNonNull(leak, "leak");
        this.leak = leak;
    }

    @Override
    public BufferBase readSlice(int length) {
        // Non-retained slices go through trackLeak and get their own tracker. Retained and
        // duplicate views share this buffer's tracker through wrap.
        return trackLeak(buf.readSlice(length));
    }

    @Override
    public BufferBase readRetainedSlice(int length) {
        return wrap(buf.readRetainedSlice(length));
    }

    @Override
    public BufferBase slice() {
        return trackLeak(buf.slice());
    }

    @Override
    public BufferBase retainedSlice(int index, int length) {
        return wrap(buf.retainedSlice(index, length));
    }

    @Override
    public BufferBase retainedDuplicate() {
        return wrap(buf.retainedDuplicate());
    }

    @Override
    public BufferBase order(ByteOrder endianness) {
        // If the order already matches, this buffer is returned rather than a new wrapper.
        if (buf.byteOrder() == endianness) {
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
    public BufferBase asReadOnly() {
        return trackLeak(buf.asReadOnly());
    }

    @Override
    public BufferBase duplicate() {
        return wrap(buf.duplicate());
    }

    @Override
    public BufferBase view() {
        return wrap(buf.view());
    }

    public LeakAwareByteBuf newInstance(BufferBase wrapped, BufferBase trackedByteBuf, LeakTracker leak) {
        return new LeakAwareByteBuf(wrapped, trackedByteBuf, leak);
    }

    /**
     * Goes through newInstance, so a subclass overriding it keeps its own type for every derived
     * buffer.
     */
    public final LeakAwareByteBuf wrap(BufferBase wrapped) {
        return newInstance(wrapped, trackedByteBuf, leak);
    }

    public final LeakAwareByteBuf trackLeak(BufferBase wrapped) {
        // Look through byte-order swapping wrappers to find a derived buffer, which gets its own leak tracker.
        BufferBase unwrapped = wrapped;
        while (unwrapped instanceof SwappedBuffer) {
            unwrapped = ((SwappedBuffer) unwrapped).buf;
        }
        if (unwrapped instanceof BufferSliceBase) {
            ((BufferSliceBase) unwrapped).parent = this;
            return newInstance(wrapped, wrapped, Buffer2.leakDetector.track(wrapped, true));
        }
        return wrap(wrapped);
    }

    @Override
    public BufferBase touch() {
        // Hints are ignored and nothing is recorded.
        return this;
    }

    @Override
    public BufferBase touch(Object hint) {
        return this;
    }
}
