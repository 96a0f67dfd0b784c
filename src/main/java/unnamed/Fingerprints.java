package unnamed;

/** The fingerprint of a public key: the lowercase hex of its SHA-256, 64 characters. */
public final class Fingerprints {
    private Fingerprints() {
    }

    public static String of(byte[] key) {
        return ProtocolCodecs.hexSha256(key);
    }
}
