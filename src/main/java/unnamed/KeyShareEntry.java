/*
 * Validated pair of a group code and a key-exchange byte string. The checks run in order: the
 * group range, then null, then length.
 */
package unnamed;

public final class KeyShareEntry {
    public final int namedGroup;
    public final byte[] keyExchange;

    public KeyShareEntry(int namedGroup, byte[] keyExchange) {
        if (!ByteUtils.isUint16(namedGroup)) {
            ErrorReporter.report("'namedGroup' should be a uint16");
            // If report returns, throw null raises a NullPointerException, so bad input never
            // yields an entry.
            throw null;
        } else if (keyExchange == null) {
            ThrowHelpers.throwNullPointer("'keyExchange' cannot be null");
            throw null;
        } else if (keyExchange.length <= 0 || keyExchange.length >= 65536) {
            ErrorReporter.report("'keyExchange' must have length from 1 to (2^16 - 1)");
            throw null;
        } else {
            this.namedGroup = namedGroup;
            // The array is stored as given, so later changes by the caller show through this
            // entry.
            this.keyExchange = keyExchange;
        }
    }
}
