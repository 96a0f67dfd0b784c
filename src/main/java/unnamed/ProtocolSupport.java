package unnamed;

/**
 * The protocol checks and CBOR builders the meeting tasks use, handed on to ProtocolCodecs, and
 * the check that a meeting store is consistent before and after a cleanup step.
 */
public final class ProtocolSupport {
    private ProtocolSupport() {
    }

    public static void require(boolean value) {
        ProtocolCodecs.require(value);
    }

    /** Fails with error when value is false. */
    public static void ensure(boolean value, Enum error) {
        ProtocolCodecs.check(value, error);
    }

    public static CborUnsigned uint(long value) {
        return ProtocolCodecs.unsignedValue(value);
    }

    public static LongKeyMap mapOf(ValuePair... fields) {
        return ProtocolCodecs.buildMap(fields);
    }

    /** A zero-filled buffer of the given size. */
    public static byte[] allocate(int size) {
        return new byte[size];
    }

    /**
     * Runs the cleanups left pending in the meeting store, so that every retired attempt has
     * reached its archive or cleanup record before the store is read again.
     */
    public static void verifyStore(android.content.Context context, SecureVault vault, IndexHost store)
            throws android.system.ErrnoException, java.io.IOException, java.security.KeyStoreException,
            java.security.NoSuchAlgorithmException, java.security.cert.CertificateException {
        ProtocolCodecs.runPendingCleanups(context, vault, store);
    }
}
