/*
 * Reads the next part of a message from the session's transport, passing a time budget taken from
 * a fixed deadline. Kind 0 requests 4 bytes. Kind 1 takes a 4-byte array, reads it as a big-endian
 * length, checks it is 1 to 2048, zeroes the array, and requests that many bytes. Any other kind
 * requests 1 byte. Each request passes true and the milliseconds left before the deadline.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class ByteLengthHandler implements Transform {
    public final int kind;
    public final SecureSession2 session;
    public final long deadline;

    /**
     * The argument order (kind, deadline, session) is not the order the fields are declared in.
     */
    public ByteLengthHandler(int i, long j, SecureSession2 secureSession2) {
        this.kind = i;
        this.session = secureSession2;
        this.deadline = j;
    }

    @Override
    public final Object apply(Object obj) {
        SecureSession2 secureSession2 = this.session;
        long j = this.deadline;
        switch (this.kind) {
            case 0:
                {
                    Disposable requireTransport = secureSession2.requireTransport();
                    // The remaining time is worked out again on each apply, so later reads get a
                    // smaller budget against the same deadline.
                    long remainingMillis = SecureSession2.remainingMillis(secureSession2, j);
                    return requireTransport.request(4, true, remainingMillis);
                }
            case 1:
                {
                    // Only kind 1 uses the input; it must be a byte array, or the cast throws.
                    byte[] bArr = (byte[]) obj;
                    int length;
                    try {
                        CborLimits params = RelayWire.DEFAULT_PARAMS;
                        // Input that is not exactly 4 bytes fails here, before any length is read.
                        Checks.require(bArr.length == 4);
                        // ByteBuffer reads big-endian by default: bytes 00 00 08 00 give 2048,
                        // which is accepted, and 00 00 08 01 give 2049, which throws CAPACITY.
                        length = ByteBuffer.wrap(bArr).getInt();
                        // Accepted lengths are 1..2048
                        if (!(1 <= length && length < 2049)) {
                            throw new RelayServiceException(ErrorKind2.CAPACITY);
                        }
                    } finally {
                        // The finally zeroes the input even when the size check or the range check
                        // throws.
                        Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                    }
                    Disposable requireTransport2 = secureSession2.requireTransport();
                    long remainingMillis2 = SecureSession2.remainingMillis(secureSession2, j);
                    // The length checked above is used as the byte count for the next read.
                    return requireTransport2.request(length, true, remainingMillis2);
                }
            default:
                {
                    Disposable requireTransport3 = secureSession2.requireTransport();
                    long remainingMillis3 = SecureSession2.remainingMillis(secureSession2, j);
                    // The fallback kind reads one byte under the same deadline.
                    return requireTransport3.request(1, true, remainingMillis3);
                }
        }
    }
}
