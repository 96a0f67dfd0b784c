package unnamed;

public final class SignatureVerifier extends DelegatingHandler {
    @Override
    public final boolean verifySignature(CertificateBase certificateBase, byte[] data) {
        // With no algorithm, verification uses PKCS#1 padding over a blinded RSA engine. Otherwise
        // an RsaDigestVerifier is built from the algorithm. In both cases the whole of data is fed
        // in before checking the stored signature.
        PassThroughDigest digest = new PassThroughDigest(24, (byte) 0);
        uo1 algorithm = (uo1) certificateBase.algorithm;
        SignerEngine signer;
        if (algorithm != null) {
            if (algorithm.b != 1) {
                ThrowHelpers.throwIllegalStateWithValue(algorithm, "Invalid algorithm: ");
                return false;
            }
            signer = new RsaDigestVerifier(digest, ByteUtils.encode(algorithm.a));
        } else {
            signer = new MultiModeCodec(new Pkcs1Padding(new BlindedRsaEngine()), digest, 7);
        }
        signer.setState((FlagOption) this.delegate, false);
        signer.update(data, 0, data.length);
        return signer.verify((byte[]) certificateBase.signature);
    }

    public SignatureVerifier(DigestParent digestParent, FlagOption flagOption) {
        super(digestParent, flagOption);
    }
}
