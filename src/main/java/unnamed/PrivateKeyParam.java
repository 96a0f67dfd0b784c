/*
 * Holds a 32-byte key, either generated from a SecureRandom or copied from a caller's array, and
 * derives a new HpkeKey from it on request.
 */
package unnamed;

import java.security.SecureRandom;

public final class PrivateKeyParam extends KeyParam {
    public final byte[] keyBytes;

    public PrivateKeyParam(final SecureRandom secureRandom) {
        super(true);
        this.keyBytes = new byte[32];
        ProtocolCodec.generateKey(secureRandom, this.keyBytes);
    }

    public PrivateKeyParam(final byte[] array) {
        this(checkLength(array), 0);
    }

    private static byte[] checkLength(final byte[] array) {
        if (array.length != 32) {
            ErrorReporter.report("'buf' must have length 32");
            throw null;
        }
        return array;
    }

    /**
     * Copies the first 32 bytes without a length check: a shorter array makes arraycopy throw
     * IndexOutOfBoundsException, and extra bytes are ignored.
     */
    public PrivateKeyParam(final byte[] array, final int n) {
        super(true);
        this.keyBytes = new byte[32];
        System.arraycopy(array, 0, this.keyBytes, 0, 32);
    }

    public final HpkeKey copyKey() {
        final byte[] array = new byte[32];
        ProtocolCodec.deriveSharedSecret(this.keyBytes, array);
        return new HpkeKey(array, 0);
    }
}
