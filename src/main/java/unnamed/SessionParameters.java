package unnamed;

import org.bouncycastle.tls.ProtocolName;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.SecurityParameters;
import org.bouncycastle.tls.crypto.TlsSecret;

/** What a TLS handshake negotiated, read from the library's security parameters. */
public final class SessionParameters {
    public final ProtocolVersion negotiatedVersion;
    public final int cipherSuite;
    public final boolean resumed;
    public final ProtocolName applicationProtocol;
    public final boolean extendedMasterSecret;
    public final TlsSecret exporterMasterSecret;
    public final TlsSecret masterSecret;
    public final int prfAlgorithm;
    public final int prfHash;
    public final int prfHashLength;
    public final byte[] clientRandom;
    public final byte[] serverRandom;

    public SessionParameters(SecurityParameters parameters) {
        this.negotiatedVersion = parameters.getNegotiatedVersion();
        this.cipherSuite = parameters.getCipherSuite();
        this.resumed = parameters.isResumedSession();
        this.applicationProtocol = parameters.getApplicationProtocol();
        this.extendedMasterSecret = parameters.isExtendedMasterSecret();
        this.exporterMasterSecret = parameters.getExporterMasterSecret();
        this.masterSecret = parameters.getMasterSecret();
        this.prfAlgorithm = parameters.getPRFAlgorithm();
        this.prfHash = parameters.getPRFCryptoHashAlgorithm();
        this.prfHashLength = parameters.getPRFHashLength();
        this.clientRandom = parameters.getClientRandom();
        this.serverRandom = parameters.getServerRandom();
    }
}
