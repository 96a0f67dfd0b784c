package unnamed;

/**
 * The range of indices of a list or array.
 */
public class IndexRange extends IntRange {
    public IndexRange(int first, int last, int step) {
        super(first, last, step);
    }
}
