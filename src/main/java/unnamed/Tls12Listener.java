package unnamed;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;
import org.bouncycastle.tls.Certificate;
import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.CertificateType;
import org.bouncycastle.tls.CipherSuite;
import org.bouncycastle.tls.DefaultTlsServer;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.TlsCredentials;
import org.bouncycastle.tls.TlsUtils;

/**
 * The TLS server of a secure session: the same profile as the client (TLS 1.3,
 * TLS_AES_128_GCM_SHA256, Ed25519 raw public keys), and it requires the client's key, which
 * must be the pinned one.
 */
public final class Tls12Listener extends DefaultTlsServer {
    public final SecureSession session;

    public Tls12Listener(SecureSession session) {
        super(session.randomSource);
        this.session = session;
    }

    @Override
    protected ProtocolVersion[] getSupportedVersions() {
        return ProtocolVersion.TLSv13.only();
    }

    @Override
    protected int[] getSupportedCipherSuites() {
        return new int[]{CipherSuite.TLS_AES_128_GCM_SHA256};
    }

    @Override
    protected Vector getProtocolNames() {
        return Tls13Listener.protocolNames(this.session);
    }

    @Override
    protected short[] getAllowedClientCertificateTypes() {
        return new short[]{CertificateType.RawPublicKey};
    }

    @Override
    public TlsCredentials getCredentials() throws IOException {
        return this.session.createHandshake(new HandshakeState(this.context, this.session.randomSource), TlsUtils.EMPTY_BYTES);
    }

    @Override
    public CertificateRequest getCertificateRequest() throws IOException {
        return new CertificateRequest(TlsUtils.EMPTY_BYTES, Tls13Listener.signatureAlgorithms(), null, null);
    }

    @Override
    public void notifyClientCertificate(Certificate clientCertificate) throws IOException {
        this.session.verifyPeerHello(Event.of(clientCertificate));
    }

    @Override
    public void notifyHandshakeComplete() throws IOException {
        super.notifyHandshakeComplete();
        try {
            this.session.onHandshakeComplete(new HandshakeState(this.context, this.session.randomSource));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
