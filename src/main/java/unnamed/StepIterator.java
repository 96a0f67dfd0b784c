package unnamed;

/**
 * An int progression iterator under another name.
 */
public final class StepIterator extends IntStepIterator {
    public StepIterator(int first, int last, int step) {
        super(first, last, step);
    }
}
