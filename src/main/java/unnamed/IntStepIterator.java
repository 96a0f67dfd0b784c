package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks an int progression from first to last by step (Kotlin's IntProgressionIterator);
 * hasNext, hasMore and more each tell whether another value follows. The iterator names
 * IndexIterator, IndexRangeIterator and StepIterator extend it, and ranges hand out the last.
 */
public class IntStepIterator implements Iterator<Integer> {
    public final int step;
    public final int finalElement;
    public boolean hasNext;
    public boolean hasMore;
    public boolean more;
    public int next;

    public IntStepIterator(int first, int last, int step) {
        this.step = step;
        // The last value actually reached: 0..5 by 2 ends at 4.
        this.finalElement = step > 0 ? last - Math.floorMod(last - first, step) : last + Math.floorMod(first - last, -step);
        this.hasNext = step > 0 ? first <= last : first >= last;
        this.hasMore = this.hasNext;
        this.more = this.hasNext;
        this.next = this.hasNext ? first : this.finalElement;
    }

    @Override
    public final boolean hasNext() {
        return this.hasNext;
    }

    public final int nextInt() {
        int value = this.next;
        if (value == this.finalElement) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
            this.hasMore = false;
            this.more = false;
        } else {
            this.next += this.step;
        }
        return value;
    }

    @Override
    public final Integer next() {
        return nextInt();
    }
}
