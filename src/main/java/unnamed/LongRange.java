/*
 * An inclusive range of longs that iterates through LongRangeIterator and prints as first..last.
 */
package unnamed;

import java.util.Iterator;

/**
 * Un intervallo inclusivo di {@code long}, vuoto quando {@code first > last}.
 */
public final class LongRange implements Iterable<Long>, ListView {
    public final long first;
    public final long last;

    public LongRange(long first, long last) {
        this.first = first;

        // With the step fixed at 1, every remainder is 0, so diff is 0 and last is kept as passed;
        // for example, 3..10 stays 3..10.
        if (first < last) {
            var step = 1;
            long remainder = first % step;
            if (remainder < 0) {
                remainder += step;
            }
            long targetRemainder = remainder;

            remainder = last % step;
            if (remainder < 0) {
                remainder += step;
            }
            long diff = (remainder - targetRemainder) % step;
            if (diff < 0) {
                diff += step;
            }
            last -= diff;
        }

        this.last = last;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LongRange l &&
               ((first > last && l.first > l.last) || // tutti gli intervalli vuoti sono uguali
                (first == l.first && last == l.last));
    }

    @Override
    public int hashCode() {
        // Empty ranges return -1, so empty ranges with different bounds, such as 5..1 and 9..0,
        // get the same hash that equals requires.
        if (first > last) {
            return -1;
        }

        int result = Long.hashCode(first);
        return 31 * result + Long.hashCode(last);
    }

    @Override
    public Iterator<Long> iterator() {
        return new LongRangeIterator(first, last);
    }

    @Override
    public String toString() {
        // An empty range prints its raw bounds, for example 5..1.
        return first + ".." + last;
    }
}
