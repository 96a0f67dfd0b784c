package unnamed;

/**
 * An int progression iterator under another name.
 */
public class IndexRangeIterator extends IndexIterator {
    public IndexRangeIterator(int first, int last, int step) {
        super(first, last, step);
    }
}
