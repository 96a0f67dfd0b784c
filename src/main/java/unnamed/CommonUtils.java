package unnamed;

import org.bouncycastle.math.ec.rfc8032.Ed448;

/** Null-safe equality, closing with a pending failure, and Ed448 verification with a context. */
public final class CommonUtils {
    private CommonUtils() {
    }

    public static boolean equal(Object a, Object b) {
        return Objects2.areEqual(a, b);
    }

    public static void closeWith(Object resource, Throwable cause) {
        if (resource instanceof AutoCloseable) {
            Objects2.closeFinally((AutoCloseable) resource, cause);
        }
    }

    /**
     * Verifies an Ed448 signature over the first length bytes of message under ctx; phflag 1
     * means the message is a prehash.
     */
    public static boolean verifyContext(byte[] signature, Object publicKey, byte[] ctx, byte phflag, byte[] message, int length) {
        if (publicKey instanceof Ed448.PublicPoint) {
            Ed448.PublicPoint point = (Ed448.PublicPoint) publicKey;
            return phflag == 0 ? Ed448.verify(signature, 0, point, ctx, message, 0, length)
                    : Ed448.verifyPrehash(signature, 0, point, ctx, message, 0);
        }
        byte[] key = (byte[]) publicKey;
        return phflag == 0 ? Ed448.verify(signature, 0, key, 0, ctx, message, 0, length)
                : Ed448.verifyPrehash(signature, 0, key, 0, ctx, message, 0);
    }
}
