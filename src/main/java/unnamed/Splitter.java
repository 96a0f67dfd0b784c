package unnamed;

import java.util.Iterator;

/**
 * The ranges of input between delimiter matches (Kotlin's DelimitedRangesSequence): matchFinder
 * finds the next match from an index as a (start, length) pair, or null; a positive limit caps
 * the number of ranges.
 */
public final class Splitter implements ItemSequence {
    public final CharSequence input;
    public final int limit;
    public final BinaryOperation matchFinder;

    public Splitter(CharSequence input, int limit, BinaryOperation matchFinder) {
        this.input = input;
        this.limit = limit;
        this.matchFinder = matchFinder;
    }

    @Override
    public Iterator iterator() {
        return new SplitIterator(this);
    }
}
