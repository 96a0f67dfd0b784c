package unnamed;

/**
 * An int range under another name.
 */
public class IndexSpan extends IntRange {
    public IndexSpan(int first, int last, int step) {
        super(first, last, step);
    }
}
