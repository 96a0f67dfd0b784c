package unnamed;

import java.util.Iterator;

/**
 * Iterates the matches of a findAll sequence, one MatcherMatchResult at a time.
 */
public final class MatchIterator implements Iterator {
    public final Iterator iterator;

    public MatchIterator(ItemSequence sequence) {
        this.iterator = sequence.iterator();
    }

    @Override
    public boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public Object next() {
        return this.iterator.next();
    }
}
