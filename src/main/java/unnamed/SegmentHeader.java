package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A segment header as ProtocolCodecs.parseSegmentHeader reads it: two 32-byte ids (kept as
 * lowercase hex), two longs, an unsigned 16-bit count and two segments, all big-endian.
 */
public final class SegmentHeader {
    public final String first;
    public final String second;
    public final long firstLong;
    public final long secondLong;
    public final int count;
    public final HeaderSegment firstSegment;
    public final HeaderSegment secondSegment;

    public SegmentHeader(String first, String second, long firstLong, long secondLong, int count,
                         HeaderSegment firstSegment, HeaderSegment secondSegment) {
        this.first = first;
        this.second = second;
        this.firstLong = firstLong;
        this.secondLong = secondLong;
        this.count = count;
        this.firstSegment = firstSegment;
        this.secondSegment = secondSegment;
    }

    /** The header in the layout parseSegmentHeader reads. */
    public final byte[] encode() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(RelayProtocol2.hexToBytes32(first));
            out.write(RelayProtocol2.hexToBytes32(second));
            out.writeLong(firstLong);
            out.writeLong(secondLong);
            out.writeShort(count);
            firstSegment.write(out);
            secondSegment.write(out);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
