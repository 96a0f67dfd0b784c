/*
 * Encodes an ASN.1 GeneralizedTime and first rewrites text ending in Z into a canonical form.
 * Missing minutes or seconds are filled with zeros, and trailing zeros in fractional seconds are
 * dropped. asBer and asDer both return the element itself. encode and encodedLength each rebuild
 * the canonical bytes, so the length and the written bytes follow the same rule.
 */
package unnamed;

import java.io.IOException;

public final class GeneralizedTimeElement extends ByteValue {
    @Override
    public final Asn1Object asBer() {
        return this;
    }

    @Override
    public final Asn1Object asDer() {
        return this;
    }

    public final byte[] canonicalBytes() {
        byte[] bArr = this.contents;
        // Byte 90 is ASCII Z. Text without a trailing Z skips every rewrite and is returned as the
        // same contents array.
        if (bArr[bArr.length - 1] == 90) {
            if (!isDigitAt(10) || !isDigitAt(11)) {
                // Hour only: the Z is overwritten and 0000Z appended, so YYYYMMDDHHZ (11 bytes)
                // becomes YYYYMMDDHH0000Z (15 bytes).
                byte[] bArr2 = new byte[(bArr.length + 4)];
                System.arraycopy(bArr, 0, bArr2, 0, bArr.length - 1);
                System.arraycopy(Hex.asciiBytes("0000Z"), 0, bArr2, bArr.length - 1, 5);
                return bArr2;
            } else if (!isDigitAt(12) || !isDigitAt(13)) {
                byte[] bArr3 = new byte[(bArr.length + 2)];
                System.arraycopy(bArr, 0, bArr3, 0, bArr.length - 1);
                System.arraycopy(Hex.asciiBytes("00Z"), 0, bArr3, bArr.length - 1, 3);
                return bArr3;
            } else if (hasFractionalSeconds()) {
                // The scan moves back from the byte before Z over ASCII 0 (48). For SS.500Z it
                // stops on the 5 and gives SS.5Z; for SS.000Z it stops on the dot (46), which is
                // dropped too, giving SSZ.
                int length = bArr.length - 2;
                while (true) {
                    if (length <= 0) {
                        break;
                    } else if (bArr[length] != 48) {
                        break;
                    } else {
                        length--;
                    }
                }
                if (bArr[length] == 46) {
                    byte[] bArr4 = new byte[(length + 1)];
                    System.arraycopy(bArr, 0, bArr4, 0, length);
                    bArr4[length] = 90;
                    return bArr4;
                }
                byte[] bArr5 = new byte[(length + 2)];
                int i2 = length + 1;
                System.arraycopy(bArr, 0, bArr5, 0, i2);
                bArr5[i2] = 90;
                return bArr5;
            }
        }
        return bArr;
    }

    @Override
    public final void encode(EntryStore runner, boolean withTag) throws IOException {
        // Tag 24 is the universal ASN.1 GeneralizedTime tag.
        runner.writeEncoded(24, withTag, canonicalBytes());
    }

    @Override
    public final int encodedLength(boolean withTag) {
        return EntryStore.encodedLengthOf(canonicalBytes().length, withTag);
    }

    public GeneralizedTimeElement(byte[] contents) {
        super(contents);
    }
}
