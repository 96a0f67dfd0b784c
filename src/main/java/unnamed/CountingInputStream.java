package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1BitStringParser;
import org.bouncycastle.asn1.ASN1Encodable;

/**
 * The bits of a constructed BIT STRING read from a DataSource: its segments' contents one after
 * another. count holds the pad bits of the segments read so far; only the last segment may have
 * any.
 */
public final class CountingInputStream extends InputStream {
    public final DataSource source;
    public int count;
    private ASN1BitStringParser segment;
    private InputStream current;

    public CountingInputStream(DataSource source) {
        this.source = source;
    }

    @Override
    public int read() throws IOException {
        byte[] single = new byte[1];
        int n = read(single, 0, 1);
        return n < 0 ? -1 : single[0] & 0xff;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        int total = 0;
        while (total < length) {
            if (this.current == null && !nextSegment()) {
                return total == 0 ? -1 : total;
            }
            int n = this.current.read(bytes, offset + total, length - total);
            if (n < 0) {
                // The segment is read whole: its pad bits are known now.
                this.count = this.segment.getPadBits();
                this.current = null;
            } else {
                total += n;
            }
        }
        return total;
    }

    private boolean nextSegment() throws IOException {
        ASN1Encodable next = this.source.readObject();
        if (next == null) {
            return false;
        }
        if (!(next instanceof ASN1BitStringParser)) {
            throw new IOException("unknown object encountered: " + next.getClass());
        }
        if (this.count != 0) {
            throw new IOException("only the last nested bitstring can have padding");
        }
        this.segment = (ASN1BitStringParser) next;
        this.current = this.segment.getBitStream();
        return true;
    }
}
