package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetStringParser;

/** The contents of a constructed OCTET STRING read from a DataSource: its segments one after another. */
public class ExtractorStream extends InputStream {
    public final DataSource source;
    private InputStream current;

    public ExtractorStream(DataSource source) {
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
            if (this.current == null) {
                ASN1Encodable next = this.source.readObject();
                if (next == null) {
                    return total == 0 ? -1 : total;
                }
                if (!(next instanceof ASN1OctetStringParser)) {
                    throw new IOException("unknown object encountered: " + next.getClass());
                }
                this.current = ((ASN1OctetStringParser) next).getOctetStream();
            }
            int n = this.current.read(bytes, offset + total, length - total);
            if (n < 0) {
                this.current = null;
            } else {
                total += n;
            }
        }
        return total;
    }
}
