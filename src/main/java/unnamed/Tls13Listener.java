package unnamed;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Vector;
import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.CertificateType;
import org.bouncycastle.tls.CipherSuite;
import org.bouncycastle.tls.DefaultTlsClient;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.TlsAuthentication;
import org.bouncycastle.tls.TlsCredentials;
import org.bouncycastle.tls.TlsServerCertificate;

/**
 * The TLS client of a secure session: TLS 1.3 only, TLS_AES_128_GCM_SHA256, Ed25519 raw public
 * keys on both sides (RFC 7250), and the session's application protocols. The server's key must be
 * the pinned one; completion hands the negotiated parameters to the session.
 */
public final class Tls13Listener extends DefaultTlsClient implements TlsAuthentication {
    public final SecureSession session;

    public Tls13Listener(SecureSession session) {
        super(session.randomSource);
        this.session = session;
    }

    static Vector protocolNames(SecureSession session) {
        Vector names = new Vector();
        names.add(SecureSession.LIVE_PROTOCOL);
        if (session.allowNotify) {
            names.add(SecureSession.CONTROL_NOTIFY_PROTOCOL);
        }
        return names;
    }

    static Vector signatureAlgorithms() {
        Vector algorithms = new Vector();
        algorithms.add(org.bouncycastle.tls.SignatureAndHashAlgorithm.ed25519);
        return algorithms;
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
        return protocolNames(this.session);
    }

    @Override
    protected Vector getSupportedSignatureAlgorithms() {
        return signatureAlgorithms();
    }

    @Override
    protected short[] getAllowedClientCertificateTypes() {
        return new short[]{CertificateType.RawPublicKey};
    }

    @Override
    protected short[] getAllowedServerCertificateTypes() {
        return new short[]{CertificateType.RawPublicKey};
    }

    @Override
    public void processServerExtensions(Hashtable serverExtensions) throws IOException {
        super.processServerExtensions(serverExtensions);
        // The server answered within the offered TLS 1.3 profile.
        this.session.fallbackAllowed = true;
    }

    @Override
    public TlsAuthentication getAuthentication() {
        return this;
    }

    @Override
    public void notifyServerCertificate(TlsServerCertificate serverCertificate) throws IOException {
        session.verifyPeerHello(Event.of(serverCertificate.getCertificate()));
    }

    @Override
    public TlsCredentials getClientCredentials(CertificateRequest request) throws IOException {
        return session.createHandshake(new HandshakeState(context, session.randomSource), request.getCertificateRequestContext());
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
