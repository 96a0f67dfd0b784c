/*
 * Completion callback that zeroes a byte array after an operation: mode 0 clears all of it
 * regardless of outcome, any other mode clears the first 512 bytes only when an error is passed,
 * and both paths return Unit.INSTANCE.
 */
package unnamed;

import java.util.Arrays;

public final class BufferWiper implements BinaryOperation {
    public final int mode;
    public final byte[] bytes;

    public BufferWiper(byte[] bytes, int mode) {
        this.mode = mode;
        this.bytes = bytes;
    }

    @Override
    public final Object apply(Object result, Object error) {
        int m = this.mode;
        Unit unit = Unit.INSTANCE;
        byte[] bytes = this.bytes;
        switch (m) {
            case 0:
                // Always zero the whole buffer
                Unit ignoredResult = (Unit) result;
                Throwable ignoredError = (Throwable) error;
                Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                break;
            default:
                // Zero the first 512 bytes only on failure
                byte[] output = (byte[]) result;
                Throwable cause = (Throwable) error;
                if (cause != null) {
                    // Needs an array of at least 512 bytes, otherwise Arrays.fill throws
                    // ArrayIndexOutOfBoundsException.
                    Arrays.fill(bytes, 0, 512, (byte) 0);
                }
                break;
        }
        return unit;
    }
}
