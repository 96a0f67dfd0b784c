package unnamed;

public final class RsaPssVerifier extends DelegatingHandler {
    public RsaPssVerifier(CryptoSource cryptoSource, RsaKeyParameters rsaKeyParameters, int scheme) {
        super(cryptoSource, rsaKeyParameters);
        // Only these scheme codes are accepted; any other code fails construction.
        switch (scheme) {
            case 2052:
            case 2053:
            case 2054:
            case 2057:
            case 2058:
            case 2059:
                this.scheme = scheme;
                return;
            default:
                FailureHelpers.error(Scheduler.nameOf(scheme), " is not RSA/PSS");
                throw null;
        }
    }

    /**
     * Verifies an RSASSA-PSS signature (TLS 1.3 schemes rsa_pss_rsae_* 0x0804..0x0806 and
     * rsa_pss_pss_* 0x0809..0x080b) over data. The scheme's digest serves as message digest and
     * MGF1 digest, with a salt as long as the digest. Hands on to BouncyCastle's PSSSigner.
     */
    @Override
    public final boolean verify(CertificateBase signed, byte[] data) {
        SignatureAndHashAlgorithm algorithm = (SignatureAndHashAlgorithm) signed.algorithm;
        // A missing or mismatched algorithm gives false instead of an exception.
        if (algorithm == null || AlgorithmIds.schemeOf(algorithm) != this.scheme) {
            FailureHelpers.warn(algorithm, "Invalid algorithm: ");
            return false;
        }
        org.bouncycastle.crypto.Digest digest = pssDigest(this.scheme);
        org.bouncycastle.crypto.signers.PSSSigner pssSigner = new org.bouncycastle.crypto.signers.PSSSigner(
                new org.bouncycastle.crypto.engines.RSABlindedEngine(), digest, pssDigest(this.scheme), digest.getDigestSize());
        RsaKeyParameters key = (RsaKeyParameters) delegate;
        pssSigner.init(false, new org.bouncycastle.crypto.params.RSAKeyParameters(false, key.modulus, key.exponent));
        pssSigner.update(data, 0, data.length);
        return pssSigner.verifySignature((byte[]) signed.signature);
    }

    /** SHA-256, SHA-384 or SHA-512 by the low byte of the PSS scheme. */
    static org.bouncycastle.crypto.Digest pssDigest(int scheme) {
        switch (scheme) {
            case 2052:
            case 2057:
                return new org.bouncycastle.crypto.digests.SHA256Digest();
            case 2053:
            case 2058:
                return new org.bouncycastle.crypto.digests.SHA384Digest();
            default:
                return new org.bouncycastle.crypto.digests.SHA512Digest();
        }
    }

    public final int scheme;
}
