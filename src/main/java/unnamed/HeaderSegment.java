package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * One segment of a segment header: an unsigned 16-bit length, then that many bytes (at most 2411,
 * so two segments fit the header's 4908-byte cap).
 */
public final class HeaderSegment {
    public static final int MAX_LENGTH = 2411;
    public final byte[] bytes;

    public HeaderSegment(byte[] bytes) {
        Preconditions.require(bytes.length <= MAX_LENGTH);
        this.bytes = Arrays.copyOf(bytes, bytes.length);
    }

    public static HeaderSegment read(DataInputStream in) throws IOException {
        int length = in.readUnsignedShort();
        Preconditions.require(length <= MAX_LENGTH);
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new HeaderSegment(bytes);
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeShort(bytes.length);
        out.write(bytes);
    }
}
