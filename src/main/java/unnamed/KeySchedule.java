package unnamed;

import java.io.IOException;
import org.bouncycastle.tls.crypto.TlsCryptoUtils;
import org.bouncycastle.tls.crypto.TlsSecret;

/** The TLS 1.3 key schedule step HKDF-Expand-Label (RFC 8446, 7.1). */
public final class KeySchedule {
    private KeySchedule() {
    }

    public static TlsSecret expandLabel(int cryptoHashAlgorithm, int length, TlsSecret secret, String label, byte[] context) throws IOException {
        return TlsCryptoUtils.hkdfExpandLabel(secret, cryptoHashAlgorithm, label, context, length);
    }
}
