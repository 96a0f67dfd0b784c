package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

/** A sequence whose single iterator is handed out exactly once. */
public final class OnceSequence implements ItemSequence {
    public final AtomicReference source;

    /**
     * @param source the underlying sequence, released on the first call to {@link #iterator()}.
     */
    public OnceSequence(ItemSequence source) {
        this.source = new AtomicReference<>(source);
    }

    @Override
    public final Iterator iterator() {
        // getAndSet is atomic, so among concurrent callers exactly one receives the source. Every
        // other call, now or later, throws IllegalStateException.
        ItemSequence used = (ItemSequence) this.source.getAndSet(null);
        if (used != null) {
            return used.iterator();
        }
        ThrowHelpers.throwIllegalState("This sequence can be consumed only once.");
        return null;
    }
}
