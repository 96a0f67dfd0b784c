package unnamed;

/**
 * Holds a public key decoded from exactly 57 bytes.
 */
public final class PublicKeyHolder extends FlagOption {
    public final Limbs publicKey;

    public PublicKeyHolder(byte[] bArr) {
        super(false);
        // Any other length is rejected before any decoding. The copy keeps later changes to the
        // caller's array out of the key.
        if (bArr.length != 57) {
            ErrorReporter.throwInvalid("'buf' must have length 57");
            throw null;
        }
        Objects2.checkBounds(bArr, 0, 57);
        byte[] copyOfRange = new byte[57];
        System.arraycopy(bArr, 0, copyOfRange, 0, 57);
        int[] iArr = Objects2.MODULUS;
        Limbs limbs;
        decode:
        {
            // Rejects out-of-range encodings before decoding the point.
            if ((copyOfRange[56] & 127) == 0) {
                // Words are read from offset 52 down to offset 0. t stays zero while every word
                // read so far is zero. diff stays zero while every word equals the matching
                // MODULUS word.
                int t = Curve25519Field.readInt(52, copyOfRange);
                int diff = iArr[13] ^ t;
                int i = 12;
                while (true) {
                    if (i <= 0) {
                        int t2 = Curve25519Field.readInt(0, copyOfRange);
                        // Rejects values 0 and 1, and values at or above MODULUS minus one.
                        if (t == 0 && FieldElement.compareUnsigned(t2, 1) <= 0 || diff == 0 && FieldElement.compareUnsigned(t2, iArr[0] - 1) >= 0) {
                            break;
                        }
                        ScalarPair scalarPair = new ScalarPair(3);
                        if (!Objects2.decodePoint(copyOfRange, false, scalarPair)) {
                            break;
                        }
                        // Both halves of the decoded pair go into one 32-int array, the second
                        // starting at offset 16.
                        int[] iArr2 = new int[32];
                        ListFactory.copyInto(0, 0, scalarPair.first, iArr2);
                        ListFactory.copyInto(0, 16, scalarPair.second, iArr2);
                        limbs = new Limbs(iArr2);
                        break decode;
                    }
                    int t3 = Curve25519Field.readInt(i * 4, copyOfRange);
                    if (diff == 0 && FieldElement.compareUnsigned(t3, iArr[i]) > 0) {
                        break;
                    }
                    t |= t3;
                    diff |= t3 ^ iArr[i];
                    i--;
                }
            }
            // Every failed check ends here with limbs null, which makes the constructor throw.
            limbs = null;
        }
        if (limbs != null) {
            this.publicKey = limbs;
        } else {
            ErrorReporter.throwInvalid("invalid public key");
            throw null;
        }
    }

    /**
     * Takes already-decoded limbs with no length or range check.
     */
    public PublicKeyHolder(Limbs limbs) {
        super(false);
        this.publicKey = limbs;
    }
}
