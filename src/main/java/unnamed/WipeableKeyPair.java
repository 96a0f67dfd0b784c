/*
 * Holds a key array and an IV array, and zero-fills both on close.
 */
package unnamed;

import java.util.Arrays;

public final class WipeableKeyPair implements AutoCloseable {
    public final byte[] key;
    public final byte[] iv;

    public WipeableKeyPair(byte[] bArr, byte[] bArr2) {
        // The arrays are stored, not copied, so close also wipes the caller's arrays.
        this.key = bArr;
        this.iv = bArr2;
    }

    @Override
    public final void close() {
        byte[] bArr = this.key;
        Arrays.fill(bArr, 0, bArr.length, (byte) 0);
        byte[] bArr2 = this.iv;
        Arrays.fill(bArr2, 0, bArr2.length, (byte) 0);
    }
}
