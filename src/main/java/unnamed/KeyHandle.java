package unnamed;

import java.util.Arrays;

/**
 * A stored key opened for one peer: what it was made for, the raw key and its encoded bundle.
 * Exports hand out copies; close wipes the handle's own copies.
 */
public final class KeyHandle implements AutoCloseable {
    public final StoredKeyInfo info;
    public final byte[] peerKey;
    public final Bundle bundle;
    private final byte[] key;
    private boolean closed;

    public KeyHandle(StoredKeyInfo info, byte[] peerKey, byte[] key, byte[] bundleBytes) {
        this.info = info;
        this.peerKey = peerKey.clone();
        this.key = key.clone();
        this.bundle = new Bundle(bundleBytes.clone());
    }

    public final synchronized byte[] exportKey() {
        if (closed) {
            throw new IllegalStateException("Check failed.");
        }
        return key.clone();
    }

    @Override
    public final synchronized void close() {
        closed = true;
        Arrays.fill(key, (byte) 0);
        Arrays.fill(bundle.bytes, (byte) 0);
    }

    /** The key's encoded bundle. */
    public static final class Bundle {
        final byte[] bytes;

        Bundle(byte[] bytes) {
            this.bytes = bytes;
        }

        public final byte[] export() {
            return bytes.clone();
        }
    }

    @Override
    public final String toString() {
        return "KeyHandle(REDACTED)";
    }
}
