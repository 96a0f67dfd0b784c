package unnamed;

import org.bouncycastle.tls.SignatureScheme;

/** The TLS signature schemes the library knows. */
public final class SignatureSchemes {
    private SignatureSchemes() {
    }

    public static boolean isSupported(int scheme) {
        return (scheme & 0xFFFF) == scheme && !SignatureScheme.getName(scheme).startsWith("UNKNOWN");
    }
}
