package unnamed;

import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.impl.bc.BcDefaultTlsCredentialedSigner;

/** This side's TLS credentials: its certificate message and the Ed25519 signer of the handshake. */
public class HandshakeResult extends BcDefaultTlsCredentialedSigner {
    public HandshakeResult(TlsCryptoParameters parameters, CryptoSource crypto, byte[] privateKey, Event certificate,
            SignatureAndHashAlgorithm algorithm) {
        super(parameters, crypto, new Ed25519PrivateKeyParameters(privateKey, 0), certificate,
                org.bouncycastle.tls.SignatureAndHashAlgorithm.getInstance(algorithm.hash, algorithm.signature));
    }
}
