package unnamed;

import java.io.IOException;

/**
 * Six encoded h41 parameter sets. a, b and c leave the digest parameters absent; d, e and f carry
 * explicit null parameters.
 */
public abstract class i41 {
    public static final byte[] a;
    public static final byte[] b;
    public static final byte[] c;
    public static final byte[] d;
    public static final byte[] e;
    public static final byte[] f;

    // Encoded h41 parameter sets, one per digest, with absent and with null digest parameters.
    static {
        z firstDigest;
        h6 firstHash = new h6(firstDigest = kx0.a);
        z secondDigest;
        h6 secondHash = new h6(secondDigest = kx0.b);
        z thirdDigest;
        h6 thirdHash = new h6(thirdDigest = kx0.c);
        rq nullParameters;
        h6 firstHashWithNull = new h6(firstDigest, nullParameters = rq.S);
        h6 secondHashWithNull = new h6(secondDigest, nullParameters);
        h6 thirdHashWithNull = new h6(thirdDigest, nullParameters);
        z maskGeneration;
        h6 firstMask = new h6(maskGeneration = c01.c, firstHash);
        h6 secondMask = new h6(maskGeneration, secondHash);
        h6 thirdMask = new h6(maskGeneration, thirdHash);
        h6 firstMaskWithNull = new h6(maskGeneration, firstHashWithNull);
        h6 secondMaskWithNull = new h6(maskGeneration, secondHashWithNull);
        h6 thirdMaskWithNull = new h6(maskGeneration, thirdHashWithNull);
        // The three salt-length values pair one-to-one with the three digests, in the same order.
        v firstSaltLength = v.D(yp0.B(4));
        v secondSaltLength = v.D(yp0.B(5));
        v thirdSaltLength = v.D(yp0.B(6));
        v trailerField = h41.Z;
        try {
            a = new h41(firstHash, firstMask, firstSaltLength, trailerField).h();
            b = new h41(secondHash, secondMask, secondSaltLength, trailerField).h();
            c = new h41(thirdHash, thirdMask, thirdSaltLength, trailerField).h();
            d = new h41(firstHashWithNull, firstMaskWithNull, firstSaltLength, trailerField).h();
            e = new h41(secondHashWithNull, secondMaskWithNull, secondSaltLength, trailerField).h();
            f = new h41(thirdHashWithNull, thirdMaskWithNull, thirdSaltLength, trailerField).h();
        } catch (IOException exception) {
            throw ub0.f0(exception.getMessage(), exception);
        }
    }
}
