/*
 * Adapts AtomicLong to the LongCounter2 interface: add, increment and value map onto its atomic
 * operations, so concurrent updates are never lost.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public final class AtomicLongCounter extends AtomicLong implements LongCounter2 {
    @Override
    public final void add(long delta) {
        addAndGet(delta);
    }

    @Override
    public final void increment() {
        incrementAndGet();
    }

    @Override
    public final long value() {
        return get();
    }
}
