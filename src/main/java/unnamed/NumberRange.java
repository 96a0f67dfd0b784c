package unnamed;

/**
 * An int range under another name.
 */
public class NumberRange extends StepProgression {
    public NumberRange(int first, int last, int step) {
        super(first, last, step);
    }
}
