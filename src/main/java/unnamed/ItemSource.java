package unnamed;

/**
 * A filtered sequence under another name.
 */
public final class ItemSource extends FilteredSource {
    public ItemSource(ItemSequence source, boolean expected, Transform predicate) {
        super(source, expected, predicate);
    }
}
