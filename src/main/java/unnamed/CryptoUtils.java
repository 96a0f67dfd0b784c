package unnamed;

/** The id of a byte string: its SHA-256, written as hex. */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    public static byte[] digest(byte[] data) {
        return ProtocolCodecs.sha256Of(data);
    }

    public static String encodeId(byte[] digest) {
        return Utils.encodeBytes(digest);
    }
}
