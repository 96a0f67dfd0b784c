package unnamed;

import java.io.IOException;
import java.security.SecureRandom;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.TlsHash;
import org.bouncycastle.tls.crypto.TlsSecret;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

/** The TLS crypto of a secure session, over the library's lightweight provider, with its own random source. */
public class CryptoSource extends BcTlsCrypto {
    public SecureRandom random;

    @Override
    public SecureRandom getSecureRandom() {
        return this.random != null ? this.random : super.getSecureRandom();
    }

    /** The certificate of the given type (2 = raw public key) over the encoded key. */
    public TlsCertificate wrapKey(short certificateType, byte[] encoded) {
        try {
            return createCertificate(certificateType, encoded);
        } catch (IOException e) {
            throw new ProtocolException("Invalid local certificate key", e);
        }
    }

    @Override
    public HashFunction createHash(int cryptoHashAlgorithm) {
        TlsHash hash = super.createHash(cryptoHashAlgorithm);
        return new TranscriptHash(hash);
    }

    /** The library's hash of one algorithm as a HashFunction. */
    public static final class TranscriptHash implements HashFunction {
        public final TlsHash hash;

        public TranscriptHash(TlsHash hash) {
            this.hash = hash;
        }

        @Override
        public void update(byte[] input, int inOff, int length) {
            hash.update(input, inOff, length);
        }

        @Override
        public byte[] calculateHash() {
            return hash.calculateHash();
        }

        @Override
        public TlsHash cloneHash() {
            return hash.cloneHash();
        }

        @Override
        public void reset() {
            hash.reset();
        }
    }

    /** A library secret over raw secret bytes, such as a master secret kept as bytes. */
    public TlsSecret adoptSecret(byte[] secret) {
        return createSecret(secret);
    }

    /** The ECDH domain of a negotiated named group, with this crypto's random source. */
    public KeyExchangeDomain startExchange(ParserBudget config) {
        DigestParent crypto = new DigestParent();
        crypto.random = getSecureRandom();
        return new KeyExchangeDomain(crypto, config);
    }
}
