package unnamed;

public final class Sha3Digest extends KeccakState implements MessageHash {
    public Sha3Digest(int bitLength) {
        super(checkBitLength(bitLength));
    }

    // Only the SHA-3 output sizes are accepted; checked before the state is set up.
    private static int checkBitLength(int bitLength) {
        switch (bitLength) {
            case 224:
            case 256:
            case 384:
            case 512:
                return bitLength;
            default:
                ExceptionUtil.report(HashUtil.concatIntMiddle(bitLength, "'bitLength' ", " not supported for SHA-3"));
                throw null;
        }
    }

    public Sha3Digest(KeccakState state) {
        super(state);
    }

    @Override
    public final LinkedNode copy() {
        return new Sha3Digest(this);
    }

    @Override
    public final int doFinal(int outOff, byte[] out) {
        // Appends the two-bit SHA-3 domain suffix before padding and output.
        absorbBits(2, 2);
        absorb(this.outputLength, outOff, out);
        // Reset leaves the digest ready for a new message.
        reset();
        return squeeze();
    }

    @Override
    public final String getAlgorithmName() {
        return "SHA3-" + this.outputLength;
    }

    @Override
    public final void copyFrom(LinkedNode other) {
        // Any other type of node throws ClassCastException here.
        copyState((Sha3Digest) other);
    }
}
