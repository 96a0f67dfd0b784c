package unnamed;

public final class SignatureVerifier extends DelegatingHandler {
    /** The prime of the Curve25519 field, which the Ed25519 check below works in. */
    public static final java.math.BigInteger PARAMETER = Curve25519Utils.FIELD_PRIME;

    /** Whether signature is a valid Ed25519 signature (RFC 8032) of message under the 32-byte key. */
    public static boolean verify(byte[] publicKey, byte[] message, byte[] signature) {
        return publicKey.length == 32 && signature.length == 64
                && org.bouncycastle.math.ec.rfc8032.Ed25519.verify(signature, 0, publicKey, 0, message, 0, message.length);
    }

    @Override
    public final boolean verify(CertificateBase certificateBase, byte[] data) {
        // With no algorithm, verification uses PKCS#1 padding over a blinded RSA engine. Otherwise
        // an RSA PKCS#1 digest verifier is built from the algorithm. In both cases the whole of data is fed
        // in before checking the stored signature.
        BufferingDigest digest = new BufferingDigest();
        SignatureAndHashAlgorithm algorithm = (SignatureAndHashAlgorithm) certificateBase.algorithm;
        Signer signer;
        if (algorithm != null) {
            if (algorithm.signature != 1) {
                ThrowHelpers.throwIllegalStateWithValue(algorithm, "Invalid algorithm: ");
                return false;
            }
            signer = new HashSigner(digest, ByteUtils.encode(algorithm.hash));
        } else {
            signer = new MultiModeCodec(new EngineAdapter(new BlindedRsaEngine()), digest, 7);
        }
        signer.setState((FlagOption) this.delegate, false);
        signer.update(data, 0, data.length);
        return signer.verify((byte[]) certificateBase.signature);
    }

    public SignatureVerifier(DigestParent digestParent, FlagOption flagOption) {
        super(digestParent, flagOption);
    }
}
