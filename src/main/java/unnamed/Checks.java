package unnamed;

/**
 * Checks and throw helpers of the decompiled code (Kotlin's require, check, error and the
 * intrinsics behind lateinit and non-null parameters).
 */
public final class Checks {
    private Checks() {
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects2.areEqual(a, b);
    }

    public static boolean same(Object a, Object b) {
        return Objects2.areEqual(a, b);
    }

    /** The digest under which a device certificate is listed as revoked. */
    public static byte[] identityDigest(RecoveryDeviceEpochCertificate certificate) {
        return certificate.getDigest();
    }

    /** A stored state binding must be one 32-byte digest; anything else is a STORAGE failure. */
    public static void checkBinding(byte[] binding) {
        if (binding == null || binding.length != 32) {
            Errors.throwCause(ProtocolErrorCode.STORAGE);
        }
    }

    public static void require(boolean value) {
        ListFactory.require(value);
    }

    /** Fails with the error's own exception when value is false. */
    public static void require(boolean value, Enum error) {
        if (!value) {
            ErrorReporter.report(error);
        }
    }

    public static void fail(Enum error) {
        ErrorReporter.report(error);
    }

    public static void raise(Enum error) {
        ErrorReporter.report(error);
    }

    public static void reject(Enum error) {
        ErrorReporter.report(error);
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    /** Rejects an argument: the message followed by the rejected value. */
    public static void failWithValue(Object value, String message) {
        throw new IllegalArgumentException(message + value);
    }

    public static void failState(String message) {
        fail(message);
    }

    public static void failRequired(String message) {
        fail(message);
    }

    public static void illegalState() {
        fail("Check failed.");
    }

    public static void unavailable() {
        fail("Required value was null.");
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void nullArgument(String message) {
        throw new NullPointerException(message);
    }

    public static void noWhenBranchMatched() {
        throw new kotlin.NoWhenBranchMatchedException();
    }

    public static void noWhenBranch() {
        noWhenBranchMatched();
    }

    public static void noMatch() {
        noWhenBranchMatched();
    }

    public static void unexpectedBranch() {
        noWhenBranchMatched();
    }

    public static void throwUninitialized(String name) {
        Objects2.throwUninitialized(name);
    }

    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name);
        }
    }

    public static void notNull(Object value, String name) {
        checkNotNull(value, name);
    }

    public static int requireNonNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " : " + value + " (expected: >= 0)");
        }
        return value;
    }

    public static void checkRadix(int radix) {
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range 2..36");
        }
    }

    /** The bounds of the recovery bundle, the same ones its reader decodes with. */
    public static final CborOptions options = RecoveryCodec.limits;

    /** A text-keyed CBOR map of the entries, in their order. */
    public static CborMap mapValue(java.util.Map entries) {
        java.util.ArrayList items = new java.util.ArrayList(entries.size());
        for (Object item : entries.entrySet()) {
            java.util.Map.Entry entry = (java.util.Map.Entry) item;
            items.add(new CborMapEntry(new CborText((String) entry.getKey()), (CborValue) entry.getValue()));
        }
        return new CborMap(items);
    }
}
