/*
 * Builds, once at class load, the DER encodings of six RSASSA-PSS parameter structures and keeps
 * them in static fields for lookup. Each structure names a hash, a mask generation function over
 * that same hash, a salt length equal to the hash output size, and the default trailer field. The
 * three hashes are built twice, once with their parameters left out and once with an explicit
 * ASN.1 NULL. Any encoding failure stops class initialization.
 */
package unnamed;

import java.io.IOException;
import org.bouncycastle.tls.crypto.CryptoHashAlgorithm;

/**
 * Six encoded RSASSA-PSS parameter sets (SHA-256, SHA-384, SHA-512). a, b and c leave the digest parameters absent; d, e and f carry
 * explicit null parameters.
 */
public abstract class RsaPssParameterEncodings {
    public static final byte[] a;
    public static final byte[] b;
    public static final byte[] c;
    public static final byte[] d;
    public static final byte[] e;
    public static final byte[] f;

    // Encoded RSASSA-PSS parameter sets, one per digest, with absent and with null digest parameters.
    static {
        ObjectIdentifier firstDigest;
        // These are the standard NIST hash OIDs: 2.16.840.1.101.3.4.2.1 is SHA-256, .2 is SHA-384
        // and .3 is SHA-512.
        AlgorithmIdentifier firstHash = new AlgorithmIdentifier(firstDigest = new ObjectIdentifier("2.16.840.1.101.3.4.2.1"));
        ObjectIdentifier secondDigest;
        AlgorithmIdentifier secondHash = new AlgorithmIdentifier(secondDigest = new ObjectIdentifier("2.16.840.1.101.3.4.2.2"));
        ObjectIdentifier thirdDigest;
        AlgorithmIdentifier thirdHash = new AlgorithmIdentifier(thirdDigest = new ObjectIdentifier("2.16.840.1.101.3.4.2.3"));
        AsnNull nullParameters;
        AlgorithmIdentifier firstHashWithNull = new AlgorithmIdentifier(firstDigest, nullParameters = AsnNull.INSTANCE);
        AlgorithmIdentifier secondHashWithNull = new AlgorithmIdentifier(secondDigest, nullParameters);
        AlgorithmIdentifier thirdHashWithNull = new AlgorithmIdentifier(thirdDigest, nullParameters);
        ObjectIdentifier maskGeneration;
        // Each mask generation identifier carries the matching hash identifier as its parameter,
        // so the mask and the message hash use the same digest.
        AlgorithmIdentifier firstMask = new AlgorithmIdentifier(maskGeneration = MaskGenAlgorithms.DEFAULT_OID, firstHash);
        AlgorithmIdentifier secondMask = new AlgorithmIdentifier(maskGeneration, secondHash);
        AlgorithmIdentifier thirdMask = new AlgorithmIdentifier(maskGeneration, thirdHash);
        // The NULL-parameter sets use the NULL hash form inside the mask identifier as well, not
        // only in the hash field.
        AlgorithmIdentifier firstMaskWithNull = new AlgorithmIdentifier(maskGeneration, firstHashWithNull);
        AlgorithmIdentifier secondMaskWithNull = new AlgorithmIdentifier(maskGeneration, secondHashWithNull);
        AlgorithmIdentifier thirdMaskWithNull = new AlgorithmIdentifier(maskGeneration, thirdHashWithNull);
        // Salt lengths come from the digest sizes: 32 bytes for SHA-256, 48 for SHA-384 and 64 for
        // SHA-512.
        Asn1Ints firstSaltLength = Asn1Ints.of(DigestParent.digestFor(CryptoHashAlgorithm.sha256).digestSize());
        Asn1Ints secondSaltLength = Asn1Ints.of(DigestParent.digestFor(CryptoHashAlgorithm.sha384).digestSize());
        Asn1Ints thirdSaltLength = Asn1Ints.of(DigestParent.digestFor(CryptoHashAlgorithm.sha512).digestSize());
        Asn1Ints trailerField = ParameterSet.DEFAULT_TRAILER_FIELD;
        try {
            a = new ParameterSet(firstHash, firstMask, firstSaltLength, trailerField).getEncoded();
            b = new ParameterSet(secondHash, secondMask, secondSaltLength, trailerField).getEncoded();
            c = new ParameterSet(thirdHash, thirdMask, thirdSaltLength, trailerField).getEncoded();
            d = new ParameterSet(firstHashWithNull, firstMaskWithNull, firstSaltLength, trailerField).getEncoded();
            e = new ParameterSet(secondHashWithNull, secondMaskWithNull, secondSaltLength, trailerField).getEncoded();
            f = new ParameterSet(thirdHashWithNull, thirdMaskWithNull, thirdSaltLength, trailerField).getEncoded();
        } catch (IOException exception) {
            // An IOException from encoding becomes unchecked, which makes class initialization
            // fail.
            throw new IllegalStateException(exception.getMessage(), exception);
        }
    }
}
