/*
 * Produces an Asn1Object on request, possibly failing with an IOException.
 */
package unnamed;

import java.io.IOException;

public interface Provider {
    Asn1Object provide() throws IOException;
}
