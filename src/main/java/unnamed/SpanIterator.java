package unnamed;

/**
 * Walks an int progression from first to last by step (a negative step counts down). hasMore
 * tells whether nextInt has another value. It is the progression iterator the other range
 * iterators are (IndexIterator), so the callers that cast a range's iterator to either name work.
 */
public final class SpanIterator extends IndexIterator {
    public SpanIterator(int first, int last, int step) {
        super(first, last, step);
    }
}
