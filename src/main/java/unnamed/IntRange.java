package unnamed;

import java.util.Iterator;

/**
 * A range of ints (Kotlin's IntRange).
 */
public class IntRange extends NumberRange {
    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }

    @Override
    public Iterator<Integer> iterator() {
        return new StepIterator(this.first, this.last, this.step);
    }
}
