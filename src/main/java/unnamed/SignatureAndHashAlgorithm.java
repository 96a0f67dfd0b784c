/*
 * Represents a signature scheme as a pair of uint8 codes, the hash byte first and the signature
 * byte second. Most constants are built from a 16-bit code, where the high byte becomes hash and
 * the low byte becomes signature. fromCodes returns the shared constant for known pairs whose hash
 * is 8, and a fresh instance for any other pair. encode writes the two bytes in that same order.
 * Equality and hashing use only the two codes, so a fresh instance equals the matching constant.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class SignatureAndHashAlgorithm {
    /**
     * ECDSA using brainpoolP256r1 curve and SHA-256
     */
    public static final SignatureAndHashAlgorithm ECDSA_BRAINPOOLP256R1TLS13_SHA256 = fromUint16(0x081a);

    /**
     * ECDSA using brainpoolP384r1 curve and SHA-384
     */
    public static final SignatureAndHashAlgorithm ECDSA_BRAINPOOLP384R1TLS13_SHA384 = fromUint16(0x081b);

    /**
     * ECDSA using brainpoolP512r1 curve and SHA-512
     */
    public static final SignatureAndHashAlgorithm ECDSA_BRAINPOOLP512R1TLS13_SHA512 = fromUint16(0x081c);

    /**
     * Ed25519
     */
    public static final SignatureAndHashAlgorithm ED25519 = fromUint16(0x0807);

    /**
     * Ed448
     */
    public static final SignatureAndHashAlgorithm ED448 = fromUint16(0x0808);

    /**
     * GOST R 34.10-2012 (256-bit)
     */
    public static final SignatureAndHashAlgorithm GOSTR34102012_256 = new SignatureAndHashAlgorithm(
        (short) 8,
        (short) 64
    );

    /**
     * GOST R 34.10-2012 (512-bit)
     */
    public static final SignatureAndHashAlgorithm GOSTR34102012_512 = new SignatureAndHashAlgorithm(
        (short) 8,
        (short) 65
    );

    /**
     * fromUint16(0x0904) splits into hash 9 and signature 4. fromCodes never returns these hash-9
     * constants, only fresh instances that equal them.
     */
    public static final SignatureAndHashAlgorithm SCHEME_0904 = fromUint16(0x0904);

    public static final SignatureAndHashAlgorithm SCHEME_0905 = fromUint16(0x0905);

    public static final SignatureAndHashAlgorithm SCHEME_0906 = fromUint16(0x0906);

    /**
     * RSASSA-PSS (rsae) using SHA-256
     */
    public static final SignatureAndHashAlgorithm RSA_PSS_RSAE_SHA256 = fromUint16(0x0804);

    /**
     * RSASSA-PSS (rsae) using SHA-384
     */
    public static final SignatureAndHashAlgorithm RSA_PSS_RSAE_SHA384 = fromUint16(0x0805);

    /**
     * RSASSA-PSS (rsae) using SHA-512
     */
    public static final SignatureAndHashAlgorithm RSA_PSS_RSAE_SHA512 = fromUint16(0x0806);

    /**
     * RSASSA-PSS (pss) using SHA-256.
     */
    public static final SignatureAndHashAlgorithm RSA_PSS_PSS_SHA256 = fromUint16(0x0809);

    /**
     * RSASSA-PSS (pss) using SHA-384.
     */
    public static final SignatureAndHashAlgorithm RSA_PSS_PSS_SHA384 = fromUint16(0x080a);

    /**
     * RSASSA-PSS (pss) using SHA-512.
     */
    public static final SignatureAndHashAlgorithm RSA_PSS_PSS_SHA512 = fromUint16(0x080b);

    /**
     * Hash byte 9 with signatures 0x11 to 0x1c. As with the constants above, fromCodes builds
     * equal fresh instances instead of returning these.
     */
    public static final SignatureAndHashAlgorithm SCHEME_0911 = fromUint16(0x0911);

    public static final SignatureAndHashAlgorithm SCHEME_0912 = fromUint16(0x0912);

    public static final SignatureAndHashAlgorithm SCHEME_0913 = fromUint16(0x0913);

    public static final SignatureAndHashAlgorithm SCHEME_0914 = fromUint16(0x0914);

    public static final SignatureAndHashAlgorithm SCHEME_0915 = fromUint16(0x0915);

    public static final SignatureAndHashAlgorithm SCHEME_0916 = fromUint16(0x0916);

    public static final SignatureAndHashAlgorithm SCHEME_0917 = fromUint16(0x0917);

    public static final SignatureAndHashAlgorithm SCHEME_0918 = fromUint16(0x0918);

    public static final SignatureAndHashAlgorithm SCHEME_0919 = fromUint16(0x0919);

    public static final SignatureAndHashAlgorithm SCHEME_091A = fromUint16(0x091a);

    public static final SignatureAndHashAlgorithm SCHEME_091B = fromUint16(0x091b);

    public static final SignatureAndHashAlgorithm SCHEME_091C = fromUint16(0x091c);

    /**
     * Hash byte 7, signature 8. fromCodes checks only hash 8, so (7, 8) always yields a new
     * instance.
     */
    public static final SignatureAndHashAlgorithm SCHEME_0708 = fromUint16(0x0708);

    /**
     * Both codes hold 0 to 255, as the constructor enforces. A short keeps values above 127
     * non-negative, where a byte would turn them negative.
     */
    public final short hash;
    public final short signature;

    /**
     * (x & 255) != x rejects negatives and anything above 255: -1 & 255 is 255, and 256 & 255 is
     * 0. If illegalArgument returns, throw null raises a NullPointerException, so no instance with
     * an out-of-range code is ever built.
     */
    public SignatureAndHashAlgorithm(short hash, short signature) {
        if ((hash & 255) != hash) {
            ErrorReporter.illegalArgument("'hash' should be a uint8");
            throw null;
        } else if ((signature & 255) != signature) {
            ErrorReporter.illegalArgument("'signature' should be a uint8");
            throw null;
        } else {
            this.hash = hash;
            this.signature = signature;
        }
    }

    /**
     * The unsigned shift and mask take the high byte as hash and the low byte as signature, so
     * 0x081a gives (8, 26). Bits above 16 are dropped, so 0x1081a also gives (8, 26).
     */
    public static SignatureAndHashAlgorithm fromUint16(int code) {
        return new SignatureAndHashAlgorithm(
            (short) (code >>> 8 & 0xFF),
            (short) (code & 0xFF)
        );
    }

    /**
     * For the listed signatures under hash 8, the shared constant comes back, so == works for
     * them. Every other pair, such as (9, 4), gets a new object, and out-of-range codes fail in
     * the constructor.
     */
    public static SignatureAndHashAlgorithm fromCodes(short hash, short signature) {
        if (hash == 8) {
            switch (signature) {
                case 4:
                    return RSA_PSS_RSAE_SHA256;
                case 5:
                    return RSA_PSS_RSAE_SHA384;
                case 6:
                    return RSA_PSS_RSAE_SHA512;
                case 7:
                    return ED25519;
                case 8:
                    return ED448;
                case 9:
                    return RSA_PSS_PSS_SHA256;
                case 10:
                    return RSA_PSS_PSS_SHA384;
                case 11:
                    return RSA_PSS_PSS_SHA512;
                case 26:
                    return ECDSA_BRAINPOOLP256R1TLS13_SHA256;
                case 27:
                    return ECDSA_BRAINPOOLP384R1TLS13_SHA384;
                case 28:
                    return ECDSA_BRAINPOOLP512R1TLS13_SHA512;
                case 64:
                    return GOSTR34102012_256;
                case 65:
                    return GOSTR34102012_512;
                default:
                    break;
            }
        }

        // Unmatched signatures under hash 8 also reach this line, for example (8, 3).
        return new SignatureAndHashAlgorithm(hash, signature);
    }

    /**
     * Writes hash and then signature, one byte each. write(int) keeps only the low 8 bits, and the
     * constructor has already bounded both codes to that range.
     */
    public final void encode(ByteArrayOutputStream bos) throws IOException {
        byte[] bytes = ByteUtils.SHARED_BYTES;
        bos.write(hash);
        bos.write(signature);
    }

    @Override
    public final boolean equals(Object other) {
        return !(other instanceof SignatureAndHashAlgorithm)
            ? false
            : ((SignatureAndHashAlgorithm) other).hash == hash && ((SignatureAndHashAlgorithm) other).signature == signature;
    }

    @Override
    public final int hashCode() {
        // The hash goes in bits 16 and up and the signature in the low bits: (8, 26) gives 0x8001a
        // = 524314. This stays consistent with equals, which compares the same two codes.
        return hash << 16 | signature;
    }

    @Override
    public final String toString() {
        // The hash part comes from Utils.hashAlgorithmName. The signature is printed as a name
        // followed by its number in parentheses, so (8, 7) prints as {X,ed25519(7)}, where X is
        // that method's text for 8.
        StringBuilder builder = new StringBuilder("{").append(Utils.hashAlgorithmName(hash)).append(",");
        String name;
        switch (signature) {
            case 0:
                name = "anonymous";
                break;
            case 1:
                name = "rsa";
                break;
            case 2:
                name = "dsa";
                break;
            case 3:
                name = "ecdsa";
                break;
            case 4:
                name = "rsa_pss_rsae_sha256";
                break;
            case 5:
                name = "rsa_pss_rsae_sha384";
                break;
            case 6:
                name = "rsa_pss_rsae_sha512";
                break;
            case 7:
                name = "ed25519";
                break;
            case 8:
                name = "ed448";
                break;
            case 9:
                name = "rsa_pss_pss_sha256";
                break;
            case 10:
                name = "rsa_pss_pss_sha384";
                break;
            case 11:
                name = "rsa_pss_pss_sha512";
                break;
            case 26:
                name = "ecdsa_brainpoolP256r1tls13_sha256";
                break;
            case 27:
                name = "ecdsa_brainpoolP384r1tls13_sha384";
                break;
            case 28:
                name = "ecdsa_brainpoolP512r1tls13_sha512";
                break;
            case 64:
                name = "gostr34102012_256";
                break;
            case 65:
                name = "gostr34102012_512";
                break;
            // Codes with no name here, such as 0x11, print as UNKNOWN(17).
            default:
                name = "UNKNOWN";
        }

        return builder.append(new StringBuilder(name).append("(").append(signature).append(")").toString())
            .append("}")
            .toString();
    }
}
