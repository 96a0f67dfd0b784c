package unnamed;

/**
 * The range of indices of a collection, as Lists.indices gives it.
 */
public class ListIndices extends IntRange {
    public ListIndices(int first, int last, int step) {
        super(first, last, step);
    }
}
