package unnamed;

/** Checks of the shared-note crypto; each failure throws NoteCryptoException. */
public final class CryptoGuard {
    private CryptoGuard() {
    }

    public static void failWith(Context2 reason) {
        throw new NoteCryptoException(reason);
    }

    public static void failMalformed() {
        throw new NoteCryptoException(Context2.MALFORMED);
    }

    /** A shape check on note bytes: a false condition means the note is malformed. */
    public static void require(boolean condition) {
        if (!condition) {
            failMalformed();
        }
    }
}
