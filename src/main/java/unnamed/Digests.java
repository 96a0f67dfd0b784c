package unnamed;

/** The digests of the app's signed control messages: SHA-256. */
public final class Digests {
    private Digests() {
    }

    public static byte[] digest(byte[] input) {
        return HashUtil.hash(input);
    }
}
