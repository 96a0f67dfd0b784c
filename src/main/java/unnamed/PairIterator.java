package unnamed;

/**
 * The slot cursor of an IndexedMap under another name.
 */
public final class PairIterator extends IndexedRing {
    public PairIterator(IndexedMap map) {
        super(map);
    }
}
