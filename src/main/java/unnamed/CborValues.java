package unnamed;

import java.util.Arrays;

/**
 * Builders of CBOR values.
 */
public final class CborValues {
    private CborValues() {
    }

    public static CborValue ofLong(long value) {
        return new CborInteger(value);
    }

    /** A map of the (key, value) pairs. */
    public static CborMap mapOf(ValuePair... entries) {
        return new CborMap(Arrays.asList(entries));
    }
}
