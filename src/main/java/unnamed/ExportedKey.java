package unnamed;

import java.util.Arrays;

/**
 * A stored key handed out for a key request: either the raw key bytes, for a peer that asked with
 * a newer version than our minimum, or the encoded key bundle; exactly one is non-null. Both are
 * copied, since the caller wipes its arrays once this is built.
 */
public final class ExportedKey {
    public final byte[] keyBytes;
    public final byte[] bundleBytes;

    public ExportedKey(byte[] keyBytes, byte[] bundleBytes) {
        this.keyBytes = keyBytes != null ? Arrays.copyOf(keyBytes, keyBytes.length) : null;
        this.bundleBytes = bundleBytes != null ? Arrays.copyOf(bundleBytes, bundleBytes.length) : null;
    }
}
