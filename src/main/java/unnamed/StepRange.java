package unnamed;

/**
 * An int range under another name.
 */
public class StepRange extends IntRange {
    public StepRange(int first, int last, int step) {
        super(first, last, step);
    }
}
