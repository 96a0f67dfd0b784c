package unnamed;

/**
 * An int range under another name.
 */
public class ListIndices extends IntRange {
    public ListIndices(int first, int last, int step) {
        super(first, last, step);
    }
}
