package unnamed;

import java.util.Arrays;

/**
 * Builders of CBOR items.
 */
public final class CborBuilders {
    private CborBuilders() {
    }

    public static CborUnsigned unsigned(long value) {
        return new CborUnsigned(value);
    }

    /** A map of the (key, value) pairs. */
    public static CborMap mapOf(Object[] entries) {
        return new CborMap(Arrays.asList(entries));
    }

    public static CborMap buildMap(ValuePair[] entries) {
        return new CborMap(Arrays.asList(entries));
    }
}
