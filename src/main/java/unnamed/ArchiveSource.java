/*
 * Exposes one of two byte sources through one content interface, chosen by the final mode field
 * that the constructor sets. Mode 0 wraps the DataSource in a new ExtractorStream on every call,
 * and mode 1 hands back the StreamBuffer held in source. open reads the whole content into an
 * Asn1Values object, while openOrNull declares no checked exception and routes any IOException
 * into ThrowHelpers.throwStreamConversion.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Mode 0 reads from a DataSource. The no-arg constructor sets mode 1, which treats source as a
 * StreamBuffer and leaves it null until assigned.
 */
public final class ArchiveSource implements ContentSource {
    public final int mode;
    public Object source;

    public ArchiveSource(DataSource extractor) {
        this.mode = 0;
        this.source = extractor;
    }

    @Override
    public final InputStream openStream() {
        switch (this.mode) {
            case 0:
                return new ExtractorStream((DataSource) this.source);
            default:
                // Mode 1 returns the buffer object itself as the stream, so repeated calls return
                // the same object rather than a new stream.
                return (StreamBuffer) this.source;
        }
    }

    @Override
    public final Asn1Values openOrNull() {
        Asn1Values content = null;
        switch (this.mode) {
            case 0:
                try {
                    // Lets the IOException handler below compile
                    if (false) {
                        throw (IOException) null;
                    }
                    DataSource extractor = (DataSource) this.source;
                    // Reads the whole extractor through a new stream into one byte array before
                    // wrapping it, passing null as the second argument.
                    content = new ConstructedOctetString(RelayProtocol2.readAllBytes(new ExtractorStream(extractor)), null);
                } catch (IOException e) {
                    // If the helper returns instead of throwing, content is still null and null is
                    // returned.
                    ThrowHelpers.throwStreamConversion(e.getMessage(), e);
                }
                return content;
            default:
                try {
                    content = open();
                } catch (IOException e) {
                    ThrowHelpers.throwStreamConversion(e.getMessage(), e);
                }
                return content;
        }
    }

    @Override
    public final Asn1Values open() throws ContentException {
        switch (this.mode) {
            case 0:
                DataSource extractor = (DataSource) this.source;
                return new ConstructedOctetString(RelayProtocol2.readAllBytes(new ExtractorStream(extractor)), null);
            default:
                // Mode 1 copies the buffer's bytes into a FixedBytes value; a null source throws
                // NullPointerException here.
                return new FixedBytes(((StreamBuffer) this.source).toBytes());
        }
    }

    public ArchiveSource() {
        this.mode = 1;
    }
}
