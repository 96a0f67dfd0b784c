package unnamed;

import java.util.Iterator;

/**
 * A progression of ints from first to last by step (Kotlin's IntProgression); max is its upper
 * bound.
 */
public class IntSpan implements Iterable<Integer> {
    public final int first;
    public final int last;
    public final int step;
    public final int max;

    public IntSpan(int first, int last, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = first;
        this.last = last;
        this.step = step;
        this.max = Math.max(first, last);
    }

    public boolean isEmpty() {
        return this.step > 0 ? this.first > this.last : this.first < this.last;
    }

    public boolean contains(int value) {
        return this.step > 0 ? this.first <= value && value <= this.last : this.last <= value && value <= this.first;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new SpanIterator(this.first, this.last, this.step);
    }
}
