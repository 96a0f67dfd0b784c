package unnamed;

/**
 * An int progression iterator under another name.
 */
public final class IndexRangeIterator extends IntStepIterator {
    public IndexRangeIterator(int first, int last, int step) {
        super(first, last, step);
    }
}
