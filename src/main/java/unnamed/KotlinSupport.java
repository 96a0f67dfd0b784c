package unnamed;

/** Byte helpers of the call channel: whether a region of a header holds the expected bytes. */
public final class KotlinSupport {
    private KotlinSupport() {
    }

    /** Whether data[offset, offset + expected.length) equals expected, compared in constant time. */
    public static boolean matchesAt(int offset, byte[] data, byte[] expected) {
        if (offset < 0 || offset + expected.length > data.length) {
            return false;
        }
        int diff = 0;
        for (int i = 0; i < expected.length; i++) {
            diff |= data[offset + i] ^ expected[i];
        }
        return diff == 0;
    }

    /** The X25519 private key of a local identity, the key a call channel opens frames with. */
    public static FixedKey32 keyBytesOf(IdentityKeyPair keys) {
        return keys.x25519PrivateKey;
    }

    /** A copy of the bytes, as a sender's encapsulated key is handed on. */
    public static byte[] toByteArray(byte[] bytes) {
        return java.util.Arrays.copyOf(bytes, bytes.length);
    }

    /** The X25519 public key a peer's identity record names. */
    public static FixedKey32 publicKeyOf(IdentityRecord peer) {
        return FixedKey32.publicKey(peer.encryptionKey.keyBytes, 0);
    }
}
