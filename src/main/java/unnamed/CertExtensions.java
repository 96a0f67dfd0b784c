package unnamed;

import java.util.LinkedHashMap;

/** The extensions of a certificate: each CertExtension by its ObjectIdentifier, in encoding order. */
public final class CertExtensions {
    public final LinkedHashMap table = new LinkedHashMap();
}
