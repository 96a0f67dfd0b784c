package unnamed;

/**
 * An int range under another name.
 */
public class StepProgression extends IntSpan {
    public StepProgression(int first, int last, int step) {
        super(first, last, step);
    }
}
