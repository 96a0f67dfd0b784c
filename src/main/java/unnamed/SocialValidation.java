/*
 * Static validation helpers: a set of two reason names, patterns for lowercase UUIDs and SHA-256
 * hex strings, a SHA-256 digest, and checks that either report an ErrorReason through
 * ErrorReporter or throw ProtocolException2 with INVALID.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.Set;

public abstract class SocialValidation {
    public static final Set socialReasons = ByteArrays.setOf(new String[]{"SOCIAL_FORGOTTEN", "SOCIAL_ORPHAN"});
    public static final RegexPattern uuidPattern = new RegexPattern(
        "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
    public static final RegexPattern sha256HexPattern = new RegexPattern("[0-9a-f]{64}");

    public static void requireValid(boolean condition) {
        require(condition, ErrorReason.INVALID);
    }

    public static final byte[] sha256(byte[] value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return digest.digest(value);
        } catch (Throwable thrown) {
            // Any throwable from the digest, checked ones included, is rethrown unchanged;
            // sneakyThrow never returns, and the throw keyword only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    public static final void require(boolean condition, ErrorReason error) {
        if (!condition) {
            ErrorReporter.raise(error);
            return;
        }
    }

    public static void fail() {
        throw new ProtocolException2(ErrorReason.INVALID);
    }

    /**
     * The cast to T is erased at runtime, so the original throwable leaves without a
     * checked-exception declaration.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
