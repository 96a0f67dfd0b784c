package unnamed;

/**
 * An int range under another name.
 */
public class sp0 extends IntRange {
    public sp0(int first, int last, int step) {
        super(first, last, step);
    }
}
