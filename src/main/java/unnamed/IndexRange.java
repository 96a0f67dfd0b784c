package unnamed;

import java.util.Iterator;

/**
 * The range of indices of a list or array.
 */
public class IndexRange extends IntRange {
    public IndexRange(int first, int last, int step) {
        super(first, last, step);
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IndexRangeIterator(this.first, this.last, this.step);
    }
}
