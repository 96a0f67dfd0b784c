/*
 * Wraps a sequence's source iterator and passes each element through the sequence's transform as
 * it is read; removal is refused.
 */
package unnamed;

import java.util.Iterator;

public final class MappedIterator implements Iterator, ListView {
    public final TransformedIterable source;
    public final Iterator delegate;

    public MappedIterator(TransformedIterable sequence) {
        this.source = sequence;
        this.delegate = ((SourceIterable) sequence.source).iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.delegate.hasNext();
    }

    @Override
    public final Object next() {
        // The transform runs on every next call, so results are never cached and its failures
        // surface here.
        return ((Transform) this.source.transform).convert(this.delegate.next());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
