package unnamed;

/**
 * An int range under another name.
 */
public class up0 extends IntInterval {
    public up0(int first, int last, int step) {
        super(first, last, step);
    }
}
