package unnamed;

import org.bouncycastle.tls.ProtocolVersion;

/** The TLS protocol versions the secure sessions name. */
public final class TlsVersion {
    public static final ProtocolVersion TLS_1_3 = ProtocolVersion.TLSv13;

    private TlsVersion() {
    }
}
