/*
 * Adapts a DataSource to InputSource by wrapping it in CountingInputStream. openStream keeps the
 * stream it creates so that getFormatId can report that stream's count. openStream therefore has
 * to run before getFormatId, or activeStream is still null. provide and readOrNull each open a
 * fresh counting stream, read it fully, and return a ConstructedBitString that pairs the bytes
 * with the final count.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ByteSourceReader
implements InputSource {
    public CountingInputStream activeStream;
    public final DataSource source;

    public ByteSourceReader(DataSource dataSource) {
        this.source = dataSource;
    }

    @Override
    public int getFormatId() {
        return this.activeStream.count;
    }

    public static ConstructedBitString readBytes(DataSource dataSource) {
        CountingInputStream countingInputStream;
        countingInputStream = new CountingInputStream(dataSource);
        // The count is read only after readAllBytes returns, so it reflects the whole read.
        byte[] byArray = PackageAlias.readAllBytes(countingInputStream);
        int n = countingInputStream.count;
        return new ConstructedBitString(byArray, n);
    }

    @Override
    public InputStream openStream() {
        return this.activeStream = new CountingInputStream(this.source);
    }

    @Override
    public Asn1Object provide() {
        return ByteSourceReader.readBytes(this.source);
    }

    @Override
    public Asn1Object readOrNull() {
        try {
            // lets the checked IOException of the read be caught
            if (false) {
                throw (IOException) null;
            }
            return ByteSourceReader.readBytes(this.source);
        }
        catch (IOException iOException) {
            // The null return is reached only if this helper returns normally.
            ThrowHelpers.throwStreamConversion(iOException.getMessage(), iOException);
            return null;
        }
    }
}
