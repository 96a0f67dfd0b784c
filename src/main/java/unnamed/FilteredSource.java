package unnamed;

import java.util.Iterator;

/**
 * A sequence of the items of source whose predicate result equals expected (Kotlin's
 * FilteringSequence).
 */
public class FilteredSource implements ItemSequence {
    public final ItemSequence source;
    public final boolean expected;
    public final Transform predicate;

    public FilteredSource(ItemSequence source, boolean expected, Transform predicate) {
        this.source = source;
        this.expected = expected;
        this.predicate = predicate;
    }

    @Override
    public Iterator iterator() {
        return new FilteringIterator(this);
    }
}
