package unnamed;

public final class AlgorithmSignature {
    public final int tag;
    public final int algorithm;
    public final byte[] signature;

    public AlgorithmSignature(int algorithm, byte[] signature) {
        this.tag = 0;
        if (!ByteUtils.isValidAlgorithm(algorithm)) {
            ErrorReporter.invalidArgument("'algorithm'");
            throw null;
        }
        if (signature == null) {
            ThrowHelpers.throwNullPointer("'signature' cannot be null");
            throw null;
        }
        this.algorithm = algorithm;
        this.signature = signature;
    }

    public String toString() {
        switch (this.tag) {
            case 3:
                return "InvitationResponse(REDACTED)";
            default:
                return super.toString();
        }
    }

    public AlgorithmSignature(byte[] signature, int algorithm, int tag) {
        this.tag = tag;
        this.algorithm = algorithm;
        this.signature = signature;
    }

    public AlgorithmSignature(byte[] signature, int algorithm) {
        this.tag = 2;
        this.signature = signature;
        this.algorithm = algorithm;
    }
}
