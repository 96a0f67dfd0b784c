package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks an int progression from first to last by step (a negative step counts down). hasMore
 * tells whether nextInt has another value.
 */
public final class SpanIterator implements Iterator<Integer> {
    public final int step;
    public final int finalElement;
    public boolean hasMore;
    public int next;

    public SpanIterator(int first, int last, int step) {
        this.step = step;
        // The last value actually reached: 0..5 by 2 ends at 4.
        this.finalElement = step > 0 ? last - Math.floorMod(last - first, step) : last + Math.floorMod(first - last, -step);
        this.hasMore = step > 0 ? first <= last : first >= last;
        this.next = hasMore ? first : finalElement;
    }

    @Override
    public final boolean hasNext() {
        return hasMore;
    }

    public final int nextInt() {
        int value = next;
        if (value == finalElement) {
            if (!hasMore) {
                throw new NoSuchElementException();
            }
            hasMore = false;
        } else {
            next += step;
        }
        return value;
    }

    @Override
    public final Integer next() {
        return nextInt();
    }
}
