package unnamed;

/**
 * The range that a decoded map's keys or a field's length must lie in.
 */
public class AllowedRange extends IntInterval {
    public AllowedRange(int first, int last, int step) {
        super(first, last, step);
    }
}
