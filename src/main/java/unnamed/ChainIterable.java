/*
 * Adapts one of three sources into an Iterable, chosen by kind: a byte array through ArrayIterator
 * (kind 0), the Iterable held in a ClockCallback's payload (kind 1), or a Splitter walked by
 * SplitIterator (any other kind).
 */
package unnamed;

import java.util.Iterator;

public final class ChainIterable implements Iterable, ListView {
    public final int kind;
    public final Object source;

    public ChainIterable(int kind, Object obj) {
        this.kind = kind;
        this.source = obj;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                return new ArrayIterator(1, (byte[]) this.source);
            case 1:
                return ((Iterable) ((ClockCallback) this.source).payload).iterator();
            default:
                return new SplitIterator((Splitter) this.source);
        }
    }
}
