package unnamed;

import java.io.InputStream;

/** An OCTET STRING being parsed from a stream: its contents as a stream, or loaded whole. */
public interface ContentSource {
    InputStream openStream();

    /** The loaded string, a read failure thrown unchecked. */
    Asn1Values openOrNull();

    Asn1Values open() throws ContentException;
}
