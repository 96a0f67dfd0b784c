package unnamed;

/** Failures while decoding a share-protocol message. */
public final class DecodeErrors {
    private DecodeErrors() {
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
