package unnamed;

/**
 * An int progression iterator under another name.
 */
public class IndexIterator extends IntStepIterator {
    public IndexIterator(int first, int last, int step) {
        super(first, last, step);
    }
}
