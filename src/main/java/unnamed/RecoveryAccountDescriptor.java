/*
 * Holds four keys as ImmutableBytes and exposes the first as the account key under several names.
 * digest hashes a NUL-terminated domain string followed by IdentityRecoveryCodec's serialization
 * of this descriptor. toString returns fixed text, so no key bytes appear in it.
 */
package unnamed;

public final class RecoveryAccountDescriptor {
    public final ImmutableBytes keyOne;
    public final ImmutableBytes keyTwo;
    public final ImmutableBytes keyThree;
    public final ImmutableBytes keyFour;
    /** The account key (keyOne) under the names other callers read. */
    public final ImmutableBytes key;
    public final ImmutableBytes accountKey;
    public final ImmutableBytes publicKey;
    public final ImmutableBytes identity;

    public RecoveryAccountDescriptor(byte[] bArr, byte[] bArr2, byte[] bArr3, byte[] bArr4) {
        keyOne = new ImmutableBytes(bArr);
        keyTwo = new ImmutableBytes(bArr2);
        keyThree = new ImmutableBytes(bArr3);
        keyFour = new ImmutableBytes(bArr4);
        key = keyOne;
        accountKey = keyOne;
        publicKey = keyOne;
        identity = keyOne;
    }

    /** The account key's bytes, a fresh copy. */
    public final byte[] getBytes() {
        return keyOne.getBytes();
    }

    public final byte[] digest() {
        CborOptions cborLimits2 = IdentityRecoveryCodec.descriptorLimits;
        return CborCodec.hash(ByteArrays.concat(CborCodec.toBytes("INPERSON-RECOVERY-DESCRIPTOR-DIGEST-v1\0"), IdentityRecoveryCodec.serializeAccountDescriptor(this)));
    }

    @Override
    public final String toString() {
        return "RecoveryAccountDescriptor(public, version=1)";
    }
}
