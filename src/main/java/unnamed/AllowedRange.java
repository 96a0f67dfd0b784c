package unnamed;

/**
 * An int range under another name.
 */
public class AllowedRange extends IntInterval {
    public AllowedRange(int first, int last, int step) {
        super(first, last, step);
    }
}
