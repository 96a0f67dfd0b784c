package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetStringParser;

/**
 * The content octets of a constructed octet string as one stream: each segment the source
 * yields is read in turn, so the segments come out joined.
 */
public final class DataSourceWrapper extends InputStream {
    public final DataSource source;
    private boolean first = true;
    private InputStream current;

    public DataSourceWrapper(DataSource source) {
        this.source = source;
    }

    /** Moves to the next segment; false when the source has none left. */
    private boolean nextSegment() throws IOException {
        ASN1Encodable next = this.source.readObject();
        if (next == null) {
            this.current = null;
            return false;
        }
        if (!(next instanceof ASN1OctetStringParser)) {
            throw new IOException("unknown object encountered: " + next.getClass());
        }
        this.current = ((ASN1OctetStringParser) next).getOctetStream();
        return true;
    }

    @Override
    public int read() throws IOException {
        if (this.first) {
            this.first = false;
            if (!nextSegment()) {
                return -1;
            }
        }
        while (this.current != null) {
            int b = this.current.read();
            if (b >= 0) {
                return b;
            }
            if (!nextSegment()) {
                return -1;
            }
        }
        return -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (this.first) {
            this.first = false;
            if (!nextSegment()) {
                return -1;
            }
        }
        int total = 0;
        while (this.current != null && total < len) {
            int n = this.current.read(b, off + total, len - total);
            if (n > 0) {
                total += n;
            } else if (!nextSegment()) {
                break;
            }
        }
        return total == 0 ? -1 : total;
    }
}
