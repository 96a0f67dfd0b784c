package unnamed;

public final class CryptoDigest implements Digest2 {
    public final DigestParent parent;
    public final int algorithm;
    public final HashEngine state;

    public CryptoDigest(DigestParent digestParent, int algorithm, HashEngine digest) {
        this.parent = digestParent;
        this.algorithm = algorithm;
        this.state = digest;
    }

    /**
     * This finishes the hash into a new array sized to the engine's output length.
     */
    @Override // unnamed.Digest2
    public final byte[] digest() {
        HashEngine digest = this.state;
        byte[] hash = new byte[digest.outputSize()];
        digest.finish(0, hash);
        return hash;
    }

    /**
     * This clones the running engine so the copy and the original can be updated independently.
     * The algorithm code selects the concrete engine type.
     */
    @Override // unnamed.Digest2
    public final Digest2 copy() {
        int algorithm = this.algorithm;
        HashEngine digest = this.state;
        switch (algorithm) {
            case 1:
                digest = new Sha1Digest((Sha1Digest)digest);
                break;
            case 2:
                digest = new Sha256Digest((Sha256Digest)digest);
                break;
            case 3:
                digest = new Sha224Digest((Sha224Digest)digest);
                break;
            case 4:
                // Code 4 is checked explicitly so a mismatched engine fails with a message instead
                // of a ClassCastException.
                if (digest instanceof Sha384Digest) {
                    digest = new Sha384Digest((Sha384Digest)digest);
                } else {
                    ErrorReporter.fail("receiver digest not available for input type ".concat(digest.getClass().getName()));
                    return null;
                }
                break;
            case 5:
                digest = new Sha512tDigest((Sha512tDigest)digest);
                break;
            case 6:
                digest = new Sha512Digest((Sha512Digest)digest);
                break;
            case 7:
                Object sharedState = CryptoDigestCopy.SHARED_STATE;
                digest = new CryptoDigestCopy((CryptoDigestCopy)digest);
                break;
            case 8:
                Object initial = Gost3411Digest256.initialBlock;
                byte[] block = Gost3411Digest256.initialBlock;
                // The GOST copy starts from the initial block and then takes over this engine's
                // state.
                Gost3411Digest256 copy = new Gost3411Digest256(block);
                digest = copy;
                copy.copyState((Gost3411Digest256)digest == copy ? (Gost3411Digest256)this.state : (Gost3411Digest256)this.state);
                break;
            default:
                // Codes outside 1..8 fail and produce no copy.
                ErrorReporter.fail(ResourceUtils.concatWithInt(algorithm, "invalid CryptoHashAlgorithm: "));
                return null;
        }
        DigestParent digestParent = this.parent;
        return new CryptoDigest(digestParent, algorithm, digest);
    }

    @Override // unnamed.Digest2
    public final void reset() {
        this.state.reset();
    }

    @Override // unnamed.Digest2
    public final void update(byte[] input, int offset, int length) {
        this.state.update(input, offset, length);
    }
}
