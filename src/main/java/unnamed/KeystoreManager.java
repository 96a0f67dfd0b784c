package unnamed;

/** Fails a key exchange set-up that names an algorithm the handshake does not support. */
public final class KeystoreManager {
    private KeystoreManager() {
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
