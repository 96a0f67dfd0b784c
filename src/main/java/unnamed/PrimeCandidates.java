package unnamed;

import java.math.BigInteger;

public abstract class PrimeCandidates {

    public static final BigInteger ONE = BigInteger.valueOf(1);
    public static final BigInteger TWO = BigInteger.valueOf(2);

    static {
        BigInteger.valueOf(3);
    }

    /**
     * Checks that a candidate value is non-null and at least 2.
     *
     * @param candidate The value to check
     */
    public static void checkCandidate(BigInteger candidate) {
        // signum() < 1 rejects zero and negatives, and bitLength() < 2 rejects 1. The smallest
        // value accepted is 2, whose bitLength is 2.
        if ((candidate == null) || (candidate.signum() < 1) || (candidate.bitLength() < 2)) {
            ErrorReporter.fail("'candidate' must be non-null and >= 2");
        }
    }

}
