/*
 * Describes a source that opens an input stream and reports a numeric format id.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public interface InputSource extends Asn1Item, Provider {
    InputStream openStream() throws IOException;
    int getFormatId();
}
