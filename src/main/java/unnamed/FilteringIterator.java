/*
 * Lazily filters the items of a FilteredSource's iterator, keeping those whose predicate result
 * equals the source's expected flag. hasNext and next both call advance when nothing is buffered.
 * advance either buffers the next match or marks the end. Removal is refused.
 */
package unnamed;

import java.util.Iterator;

public final class FilteringIterator implements Iterator, ListView {
    public final Iterator source;
    public Object nextItem;
    /**
     * -1 means not yet looked ahead, 1 means nextItem holds a match, and 0 means the source is
     * exhausted.
     */
    public int state;
    public final FilteredSource filter;

    public FilteringIterator(FilteredSource filter) {
        this.filter = filter;
        this.source = filter.source.iterator();
        this.state = -1;
    }

    public final void advance() {
        while (this.source.hasNext()) {
            Object next = this.source.next();
            FilteredSource filter = this.filter;
            // Comparing to expected lets the same predicate keep matches (expected true) or
            // non-matches (expected false).
            if (((Boolean) filter.predicate.invoke(next)).booleanValue() == filter.expected) {
                this.nextItem = next;
                this.state = 1;
                return;
            }
        }
        this.state = 0;
    }

    @Override
    public final boolean hasNext() {
        if (this.state == -1) {
            advance();
        }
        return this.state == 1;
    }

    @Override
    public final Object next() {
        if (this.state == -1) {
            advance();
        }
        if (this.state != 0) {
            Object obj = this.nextItem;
            // Dropping the buffered reference and returning to -1 makes the next call fetch a
            // fresh match.
            this.nextItem = null;
            this.state = -1;
            return obj;
        }
        // Reached only after the source ran out; the failure is reported through
        // ErrorReporter.noSuchElement.
        ErrorReporter.noSuchElement();
        return null;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
