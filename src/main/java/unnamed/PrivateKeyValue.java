package unnamed;

import java.util.Arrays;

/** A private key kept in a store holder, as its own copy of the encoded key bytes. */
public final class PrivateKeyValue implements StoreValue {
    public final byte[] encoded;

    public PrivateKeyValue(byte[] encoded) {
        this.encoded = Arrays.copyOf(encoded, encoded.length);
    }

    @Override
    public String toString() {
        return "PrivateKeyValue(REDACTED)";
    }
}
