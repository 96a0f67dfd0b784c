package unnamed;

import java.util.Arrays;

/**
 * One side of an in-person relay route: its X25519 encryption key, its Ed25519 signing key and
 * the two digests that a route envelope binds (of its keys and of its account binding).
 */
public final class PeerIdentity {
    public final byte[] encryptionKey;
    public final byte[] signingKey;
    public final byte[] keyDigest;
    public final byte[] bindingDigest;

    public PeerIdentity(byte[] encryptionKey, byte[] signingKey, byte[] keyDigest, byte[] bindingDigest) {
        this.encryptionKey = Arrays.copyOf(encryptionKey, encryptionKey.length);
        this.signingKey = Arrays.copyOf(signingKey, signingKey.length);
        this.keyDigest = Arrays.copyOf(keyDigest, keyDigest.length);
        this.bindingDigest = Arrays.copyOf(bindingDigest, bindingDigest.length);
    }

    // An integer-keyed map of the four 32-byte fields in the order above.
    public final byte[] encode() {
        return CborFields.encodeMap(ProtocolCodecs.mapOf(new ValuePair(0, new CborByteString(encryptionKey)),
                new ValuePair(1, new CborByteString(signingKey)), new ValuePair(2, new CborByteString(keyDigest)),
                new ValuePair(3, new CborByteString(bindingDigest))));
    }

    public static PeerIdentity decode(byte[] data) {
        LongKeyMap map = ProtocolCodecs.decodeMap(4096, data);
        ProtocolCodecs.requireKeys(map, 3);
        IntInterval key = new IntInterval(32, 32, 1);
        return new PeerIdentity(ProtocolCodecs.getBytes(map, 0, key), ProtocolCodecs.getBytes(map, 1, key),
                ProtocolCodecs.getBytes(map, 2, key), ProtocolCodecs.getBytes(map, 3, key));
    }

    @Override
    public final String toString() {
        return "PeerIdentity(REDACTED)";
    }
}
