/*
 * Iterates the inclusive range start to end as boxed long values. It stops when nextValue equals
 * end instead of incrementing past it, so a range ending at Long.MAX_VALUE never overflows.
 */
package unnamed;

import java.util.Iterator;

public final class LongRangeIterator implements Iterator, MappedMarker {
    public final long end;
    public boolean hasMore;
    public long nextValue;

    public LongRangeIterator(long start, long end) {
        this.end = end;
        // An empty range (start > end) begins exhausted; nextValue is parked on end so next()
        // reaches the end check and throws.
        this.hasMore = start <= end;
        this.nextValue = hasMore ? start : end;
    }

    @Override
    public final boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public final Object next() {
        long value = this.nextValue;
        if (value == this.end) {
            if (!this.hasMore) {
                ErrorReporter.throwNoSuchElement();
                return null;
            }
            this.hasMore = false;
        } else {
            this.nextValue = value + 1L;
        }

        return value;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
