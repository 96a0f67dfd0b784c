/*
 * Holds an algorithm number and a signature byte array, tagged by the constructor that built it: 0
 * for the checked form, 2 for the two-argument raw form, or any tag passed in. body and status
 * alias signature and algorithm, and toString hides the contents only for tag 3.
 */
package unnamed;

public final class AlgorithmSignature {
    public final int tag;
    public final int algorithm;
    public final byte[] signature;
    // A response read back (tags 2 and 3) under the names its readers use: its body and status.
    public final byte[] body;
    public final int status;

    /**
     * Only this constructor checks its input. An algorithm that ByteUtils rejects, or a null
     * signature, stops construction before any field is set.
     */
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
        this.body = signature;
        this.status = algorithm;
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
        this.body = signature;
        this.status = algorithm;
    }

    public AlgorithmSignature(byte[] signature, int algorithm) {
        this.tag = 2;
        this.signature = signature;
        this.algorithm = algorithm;
        this.body = signature;
        this.status = algorithm;
    }
}
