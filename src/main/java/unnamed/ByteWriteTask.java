package unnamed;

import java.util.Arrays;

/**
 * One write of a relay connection's output stream, run under the connection's write deadline.
 * Mode 1 writes a slice of an array, mode 2 a single byte. Over a secure session the bytes go out
 * through its transport, at most 16384 to a send; a legacy connection takes them on its output.
 */
public final class ByteWriteTask implements Task {
    public final RelayConnection connection;
    public final byte[] bytes;
    public final int offset;
    public final int length;
    public final int mode;

    public ByteWriteTask(RelayConnection connection, byte[] bytes, int offset, int length, int mode) {
        this.connection = connection;
        // The slice is copied now, so the caller may reuse its array before the write runs.
        this.bytes = Arrays.copyOfRange(bytes, offset, offset + length);
        this.offset = 0;
        this.length = length;
        this.mode = mode;
    }

    public ByteWriteTask(RelayConnection connection, int value, int mode) {
        this(connection, new byte[]{(byte) value}, 0, 1, mode);
    }

    @Override
    public final Object invoke() {
        try {
            if (connection.secureSession != null) {
                for (int start = 0; start < length; start += 16384) {
                    int end = Math.min(length, start + 16384);
                    byte[] chunk = Arrays.copyOfRange(bytes, start, end);
                    try {
                        connection.send(TrueSupplier.INSTANCE, chunk).get();
                    } finally {
                        Arrays.fill(chunk, (byte) 0);
                    }
                }
            } else {
                connection.legacyConnection.output.write(bytes, offset, length);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorMapper.toException(e);
        } finally {
            Arrays.fill(bytes, (byte) 0);
        }
        return Unit.INSTANCE;
    }
}
