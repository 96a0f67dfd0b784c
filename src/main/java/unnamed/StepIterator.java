package unnamed;

/**
 * An int progression iterator under another name.
 */
public final class StepIterator extends IndexRangeIterator {
    public StepIterator(int first, int last, int step) {
        super(first, last, step);
    }
}
