package unnamed;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A sequence over the elements of an array (mode 0), in array order.
 */
public final class ArrayItemSequence implements ItemSequence {
    public final int mode;
    public final Object[] items;

    public ArrayItemSequence(int mode, Object[] items) {
        this.mode = mode;
        this.items = items;
    }

    @Override
    public Iterator iterator() {
        return Arrays.asList(this.items).iterator();
    }
}
