package unnamed;

import java.io.IOException;
import org.bouncycastle.tls.crypto.TlsCertificate;

/** One certificate of a peer's certificate message, checked for the role a key exchange uses it in. */
public final class CertificateRole {
    public final TlsCertificate certificate;

    public CertificateRole(TlsCertificate certificate) {
        this.certificate = certificate;
    }

    /** Checks that the certificate may be used in role (1 DH, 2 ECDH, ...); else alert 46. */
    public TlsCertificate set(int role) throws CodedException2 {
        try {
            return this.certificate.checkUsageInRole(role);
        } catch (IOException e) {
            throw new CodedException2((short) 46, e.getMessage(), e);
        }
    }

    /** The encryptor of an RSA key-transport certificate. */
    public org.bouncycastle.tls.crypto.TlsEncryptor handle() throws CodedException2 {
        try {
            return this.certificate.createEncryptor(org.bouncycastle.tls.crypto.TlsCertificateRole.RSA_ENCRYPTION);
        } catch (IOException e) {
            throw new CodedException2((short) 46, e.getMessage(), e);
        }
    }

    public TlsCertificate skip(int role) throws CodedException2 {
        return set(role);
    }
}
