package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Weakly consistent iterator over a ring queue's slots from the consumer to the producer index,
 * as read when it was made; slots already taken (null) are skipped. remove() is not supported.
 */
public final class QueueIterator implements Iterator {
    private final long end;
    private final long mask;
    private final Object[] buffer;
    public final int kind;
    private long index;
    private Object nextElement;

    public QueueIterator(long start, long end, long mask, Object[] buffer, int kind) {
        this.index = start;
        this.end = end;
        this.mask = mask;
        this.buffer = buffer;
        this.kind = kind;
        this.nextElement = advance();
    }

    private Object advance() {
        while (this.index < this.end) {
            Object e = this.buffer[(int) (this.index++ & this.mask)];
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    @Override
    public final boolean hasNext() {
        return this.nextElement != null;
    }

    @Override
    public final Object next() {
        Object e = this.nextElement;
        if (e == null) {
            throw new NoSuchElementException();
        }
        this.nextElement = advance();
        return e;
    }
}
