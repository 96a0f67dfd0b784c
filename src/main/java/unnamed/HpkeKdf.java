/*
 * Derives HPKE key material with HKDF over SHA-256, SHA-384 or SHA-512, chosen by kdf id 1, 2 or
 * 3. labeledExtract and labeledExpand prefix their input with protocolLabel, the suite id and the
 * label before calling the shared hkdf object.
 */
package unnamed;

public final class HpkeKdf {
    public static final byte[] protocolLabel = Hex.toBytes("HPKE-v1");
    public final TierSpec hkdf;
    public final int hashLength;

    public HpkeKdf(short kdfId) {
        BlockSizedDigest core;
        switch (kdfId) {
            case 1: core = new Sha256Digest(); break;
            case 2: core = new Sha384Digest(); break;
            case 3: core = new Sha512Digest(); break;
            default:
                ErrorReporter.fail("invalid kdf id");
                throw null;
        }
        this.hkdf = new TierSpec(core);
        this.hashLength = core.digestSize();
    }

    /**
     * The info block is the two-byte length, protocolLabel, suiteId, label and context, in that
     * order. Because hkdf is shared across calls, the mac is rekeyed with prk and the generation
     * state is reset before expanding.
     */
    public final byte[] labeledExpand(byte[] prk, byte[] suiteId, String label, byte[] context, int expandLen) {
        if (expandLen > 65536) {
            ErrorReporter.fail("Expand length cannot be larger than 2^16");
            return null;
        }
        byte[] labelBytes = Hex.toBytes(label);
        byte[] lenBytes = ProtocolCodecs.shortToBytes((short) expandLen);
        byte[] labeledInfo = Objects2.concat(Objects2.concatAll(lenBytes, protocolLabel, suiteId, labelBytes), context);
        byte[] clonedPrk = Objects2.copyOf(prk);
        byte[] clonedInfo = (labeledInfo == null) ? new byte[0] : Objects2.copyOf(labeledInfo);
        ((MacEngine) this.hkdf.mac).init(Objects2.copyOf(clonedPrk));
        this.hkdf.salt = Objects2.copyOf(clonedInfo);
        this.hkdf.generated = 0;
        this.hkdf.info = new byte[this.hkdf.digestSize];
        byte[] out = new byte[expandLen];
        this.hkdf.expand(expandLen, out);
        return out;
    }

    public final byte[] labeledExtract(String label, byte[] salt, byte[] suiteId, byte[] ikm) {
        if (salt == null) {
            // A null salt becomes hashLength zero bytes, for example 32 bytes for SHA-256.
            salt = new byte[this.hashLength];
        }
        byte[] labelBytes = Hex.toBytes(label);
        byte[] labeledIkm = Objects2.concatAll(protocolLabel, suiteId, labelBytes, ikm);
        return this.hkdf.extract(salt, labeledIkm);
    }
}
