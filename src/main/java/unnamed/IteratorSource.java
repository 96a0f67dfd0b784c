package unnamed;

import java.util.Iterator;

/**
 * Decompiled iterator-factory lambdas picked by mode; mode 3 gives a fresh iterator over the
 * captured iterable, so an indexed view can walk it more than once.
 */
public final class IteratorSource implements Supplier {
    public final int mode;
    public final Object target;

    public IteratorSource(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public Object invoke() {
        switch (this.mode) {
            case 3:
                return ((Iterable) this.target).iterator();
            default:
                throw new IllegalStateException("IteratorSource mode " + this.mode);
        }
    }

    public Iterator iterator() {
        return (Iterator) invoke();
    }
}
