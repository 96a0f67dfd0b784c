package unnamed;

/**
 * The empty reply body; compared by identity.
 */
public final class CborEmpty implements CborItem {
    public static final CborEmpty INSTANCE = new CborEmpty();

    private CborEmpty() {
    }

    @Override
    public String toString() {
        return "CborEmpty";
    }
}
