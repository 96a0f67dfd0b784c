package unnamed;

/** The CBOR bounds a stored entry list is decoded with. */
public final class EntrySerializers {
    // The bounds of the route-context descriptors and certificates the bundle holds.
    public static final CborOptions ENTRY_LIST = ListFactory.DEFAULT_LIMITS;

    private EntrySerializers() {
    }
}
