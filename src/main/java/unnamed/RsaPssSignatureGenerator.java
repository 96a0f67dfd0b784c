package unnamed;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.PSSSigner;

/**
 * RSASSA-PSS signer (RFC 8017) for the TLS rsa_pss_* schemes: the scheme's digest is the message
 * digest and the MGF1 digest, and the salt is as long as the digest. Hands on to BouncyCastle's
 * PSSSigner over the blinded RSA engine.
 */
public final class RsaPssSignatureGenerator implements Signer {
    private final PSSSigner signer;

    /**
     * engine and holder are the in-tree cipher and digest holder the caller names; the work is
     * done by BouncyCastle's blinded RSA engine with digest (content and MGF1) and saltLength.
     */
    public RsaPssSignatureGenerator(Object engine, Object holder, Digest contentDigest, Digest mgfDigest, int saltLength) {
        this.signer = new PSSSigner(new org.bouncycastle.crypto.engines.RSABlindedEngine(),
                library(contentDigest), library(mgfDigest), saltLength);
    }

    private static org.bouncycastle.crypto.Digest library(Digest digest) {
        switch (digest.digestSize()) {
            case 32:
                return new org.bouncycastle.crypto.digests.SHA256Digest();
            case 48:
                return new org.bouncycastle.crypto.digests.SHA384Digest();
            case 64:
                return new org.bouncycastle.crypto.digests.SHA512Digest();
            default:
                throw new IllegalArgumentException("no PSS digest of " + digest.digestSize() + " bytes");
        }
    }

    /** The same as setState. */
    public void init(ParameterSet2 parameters, boolean forSigning) {
        setState(parameters, forSigning);
    }

    @Override
    public void setState(ParameterSet2 parameters, boolean forSigning) {
        ParameterSet2 keyParams = parameters;
        java.security.SecureRandom random = null;
        if (parameters instanceof SecureRandomSource) {
            random = ((SecureRandomSource) parameters).random;
            keyParams = ((SecureRandomSource) parameters).parameters;
        }
        RsaKeyParameters key = (RsaKeyParameters) keyParams;
        CipherParameters params = new RSAKeyParameters(key.isPrivate, key.modulus, key.exponent);
        if (random != null) {
            params = new ParametersWithRandom(params, random);
        }
        signer.init(forSigning, params);
    }

    @Override
    public void updateByte(byte input) {
        signer.update(input);
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        signer.update(input, offset, length);
    }

    @Override
    public byte[] finish() throws InvalidPublicValue {
        try {
            return signer.generateSignature();
        } catch (org.bouncycastle.crypto.CryptoException | RuntimeException e) {
            throw new InvalidPublicValue("unable to sign: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean verify(byte[] signature) {
        return signer.verifySignature(signature);
    }
}
