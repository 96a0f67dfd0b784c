/*
 * A private-key signing operator for one of four key families: ECDSA, ML-DSA, RSA/PSS or SLH-DSA.
 * The constructor chosen fixes the family and accepts only that family's scheme codes. sign signs
 * ECDSA and RSA/PSS in one call and leaves the others to the superclass. createSigner returns
 * streaming signers for ML-DSA and SLH-DSA and defers for ECDSA and RSA/PSS. Both methods refuse
 * any algorithm whose id is not the scheme code stored at construction.
 */
package unnamed;

import java.security.SecureRandom;

public final class SignatureOperator
extends ByteSequence {
    /**
     * 0 means ECDSA, 1 ML-DSA, 2 RSA/PSS and 3 SLH-DSA, matching the key-parameter type each
     * constructor takes.
     */
    public final int family;
    /**
     * The one scheme code this operator will sign with. Every later algorithm is checked against
     * it.
     */
    public final int parameterSet;

    public SignatureOperator(DigestParent object, SlhDsaKeyParams slhDsaKeyParams, int n) {
        super(object, slhDsaKeyParams);
        this.family = 3;
        // Only the twelve listed codes pass. Any other goes to the helper with the code's name,
        // and construction does not complete.
        switch (n) {
            default: {
                ThrowHelpers.throwSignatureScheme(Decoder.nameOf(n), " is not SLH-DSA");
                throw null;
            }
            case 2321: 
            case 2322: 
            case 2323: 
            case 2324: 
            case 2325: 
            case 2326: 
            case 2327: 
            case 2328: 
            case 2329: 
            case 2330: 
            case 2331: 
            case 2332: 
        }
        this.parameterSet = n;
    }

    public SignatureOperator(DigestParent object, MlDsaKeyParams mlDsaKeyParams, int n) {
        super(object, mlDsaKeyParams);
        this.family = 1;
        // Only these three codes are accepted for ML-DSA keys.
        switch (n) {
            default: {
                ThrowHelpers.throwSignatureScheme(Decoder.nameOf(n), " is not ML-DSA");
                throw null;
            }
            case 2308: 
            case 2309: 
            case 2310: 
        }
        this.parameterSet = n;
    }

    public SignatureOperator(DigestParent object, RsaKeyParameters object2, int n) {
        super(object, object2);
        this.family = 2;
        // Six codes, in two runs of three, are accepted for RSA/PSS keys.
        switch (n) {
            default: {
                ThrowHelpers.throwSignatureScheme(Decoder.nameOf(n), " is not RSA/PSS");
                throw null;
            }
            case 2052: 
            case 2053: 
            case 2054: 
            case 2057: 
            case 2058: 
            case 2059: 
        }
        this.parameterSet = n;
    }

    public SignatureOperator(DigestParent digestParent, PrivateKeyParams privateKeyParams, int n) {
        super(digestParent, privateKeyParams);
        this.family = 0;
        switch (n) {
            // The three listed codes skip this test. Any other code passes only if its low byte is
            // 3. For example, 0x0203 gives 0x03 and is accepted, while 0x0204 gives 0x04 and is
            // rejected.
            default: {
                if ((short)(n & 0xFF) != 3) {
                    ThrowHelpers.throwSignatureScheme(Decoder.nameOf(n), " is not ECDSA");
                    throw null;
                }
            }
            case 2074: 
            case 2075: 
            case 2076: 
        }
        this.parameterSet = n;
    }

    @Override
    public byte[] sign(SignatureAndHashAlgorithm algorithm, byte[] data) {
        // The family picks the path. Families 0 and 2 sign here in one shot; any other family goes
        // to the superclass.
        int n = this.family;
        Object key = this.key;
        int n2 = this.parameterSet;
        Object crypto = this.crypto;
        byte[] signature = null;
        switch (n) {
            case 0: {
                DigestParent digestParent = (DigestParent)crypto;
                // The algorithm must be non-null and map to exactly the stored scheme code.
                // Anything else goes to the illegal-state helper with the offending value.
                if (algorithm != null && Decoder.idOf(algorithm) == n2) {
                    int n3 = Decoder.paramsOf(n2);
                    // digestFor is static, so this getClass call only makes a null crypto parent
                    // fail before the digest is chosen.
                    digestParent.getClass();
                    Digest digest = DigestParent.digestFor(n3);
                    MultiModeCodec codec = new MultiModeCodec(new DsaSigner(new RecoveryStore2(digest), 10), new BufferingDigest(), 5);
                    SecureRandom random = digestParent.random;
                    // The signer is bound to the private key and the parent's random source before
                    // any data arrives. The whole message is then fed in one update and finish
                    // yields the signature.
                    codec.setState(new SecureRandomSource((FlagOption)key, random), true);
                    codec.update(data, 0, data.length);
                    try {
                        signature = codec.finish();
                    }
                    catch (InvalidPublicValue invalidPublicValue) {
                        // An InvalidPublicValue from finish is passed to the error reporter
                        // instead of escaping as a checked exception.
                        ErrorReporter.report(80, invalidPublicValue, null);
                    }
                } else {
                    ThrowHelpers.throwIllegalStateWithValue(algorithm, "Invalid algorithm: ");
                }
                return signature;
            }
            case 2: {
                DigestParent digestParent = (DigestParent)crypto;
                if (algorithm != null && Decoder.idOf(algorithm) == n2) {
                    int n3 = Decoder.paramsOf(n2);
                    digestParent.getClass();
                    Digest digest = DigestParent.digestFor(n3);
                    int n4 = digest.digestSize();
                    // The digest picked for the scheme code is used for all three digest
                    // arguments, and its size is passed as the last one.
                    RsaPssSignatureGenerator generator = new RsaPssSignatureGenerator(new BlindedRsaEngine(), new DualHolder(digest), digest, digest, n4);
                    SecureRandom random = digestParent.random;
                    // As with ECDSA, the generator must be initialised with key and randomness
                    // before update and finish.
                    generator.init(new SecureRandomSource((FlagOption)key, random), true);
                    generator.update(data, 0, data.length);
                    try {
                        signature = generator.finish();
                    }
                    catch (InvalidPublicValue invalidPublicValue) {
                        ErrorReporter.report(80, invalidPublicValue, null);
                    }
                } else {
                    ThrowHelpers.throwIllegalStateWithValue(algorithm, "Invalid algorithm: ");
                }
                return signature;
            }
            default: {
                // Any family other than 0 or 2 has no one-shot path here and relies on the
                // superclass.
                return super.sign(algorithm, data);
            }
        }
    }

    @Override
    public ByteReader createSigner(SignatureAndHashAlgorithm algorithm) {
        // The streaming counterpart of sign. Families 1 and 3 get a ByteReader over a generator
        // that is already initialised, which the caller feeds and finishes; every other family
        // defers to the superclass.
        int n = this.family;
        ByteReader byteReader = null;
        Object crypto = this.crypto;
        Object key = this.key;
        int n2 = this.parameterSet;
        switch (n) {
            case 1: {
                // The same guard as in sign. A null algorithm or a different scheme id never
                // yields a reader.
                if (algorithm != null && Decoder.idOf(algorithm) == n2) {
                    // ML-DSA signs the whole message; the generator buffers it and picks ML-DSA
                    // by the key.
                    SlhDsaSignatureGenerator hashSigner = new SlhDsaSignatureGenerator();
                    hashSigner.init(new SecureRandomSource((FlagOption)key, ((DigestParent)crypto).random), true);
                    byteReader = new ByteReader(hashSigner, 1);
                } else {
                    ThrowHelpers.throwIllegalStateWithValue(algorithm, "Invalid algorithm: ");
                }
                return byteReader;
            }
            case 3: {
                if (algorithm != null && Decoder.idOf(algorithm) == n2) {
                    SlhDsaSignatureGenerator generator = new SlhDsaSignatureGenerator();
                    // The generator is bound to the key and the parent's random source before it
                    // is wrapped, so the reader can take data at once.
                    generator.init(new SecureRandomSource((FlagOption)key, ((DigestParent)crypto).random), true);
                    byteReader = new ByteReader(generator, 1);
                } else {
                    ThrowHelpers.throwIllegalStateWithValue(algorithm, "Invalid algorithm: ");
                }
                return byteReader;
            }
            default: {
                // Families 0 and 2 stream through the superclass's signer.
                return super.createSigner(algorithm);
            }
        }
    }
}
