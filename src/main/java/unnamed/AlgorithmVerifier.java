/*
 * Verifies a signature over the trusted bytes with a DsaSigner inside a MultiModeCodec. The mode
 * picks both the signer argument and the algorithm code the signature must carry.
 */
package unnamed;

public final class AlgorithmVerifier extends DelegatingHandler {
    public final int mode;

    public AlgorithmVerifier(DigestParent digestParent, FlagOption digestOption, int mode) {
        super(digestParent, digestOption);
        this.mode = mode;
    }

    @Override
    public final boolean verify(CertificateBase signatureBase, byte[] trusted) {
        SignatureAndHashAlgorithm tlsAlgorithm = (SignatureAndHashAlgorithm) signatureBase.algorithm;
        // A null algorithm skips this check. Otherwise its signature code must be 2 when mode is
        // 0, and 3 for any other mode.
        if (tlsAlgorithm == null ? false : tlsAlgorithm.signature != (mode == 0 ? 2 : 3)) {
            ThrowHelpers.throwIllegalStateWithValue(tlsAlgorithm, "Invalid algorithm: ");
            return false;
        }

        DsaSigner jcaSigner = new DsaSigner(mode == 0 ? 7 : 10);
        BufferingDigest runner = new BufferingDigest();
        MultiModeCodec verifier = new MultiModeCodec(jcaSigner, runner, 5);
        verifier.setState((FlagOption) delegate, false);
        // With no algorithm, only the slice given by arguments 16 and 20 is fed. Otherwise the
        // whole array is fed.
        if (tlsAlgorithm == null) {
            verifier.update(trusted, 16, 20);
        } else {
            verifier.update(trusted, 0, trusted.length);
        }

        return verifier.verify((byte[]) signatureBase.signature);
    }
}
