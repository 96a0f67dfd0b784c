package unnamed;

/**
 * The CBOR simple value null (0xf6).
 */
public final class CborNull implements CborItem {
    public static final CborNull INSTANCE = new CborNull();

    private CborNull() {
    }

    @Override
    public String toString() {
        return "CborNull";
    }
}
