/*
 * Holds copies of secret byte arrays in two modes: mode 0 is given an export key, and mode 1
 * derives one from `secretC`. Every accessor and `close` lock the instance. Accessors refuse once
 * the bundle is closed and return copies. `close` zeroes all five arrays. `unwrapWith` gives out
 * `secretD` only when its two arguments match `secretB` and `secretA`.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Arrays;

public final class SecretBundle2 implements AutoCloseable {
    /**
     * Read and written only while holding the instance lock.
     */
    public boolean closed;
    public final int mode;
    public final byte[] exportKey;
    public final byte[] secretA;
    public final byte[] secretB;
    public final byte[] secretC;
    public final byte[] secretD;
    /** secretC, the sealed note body the relay takes, under the name the note client reads it by. */
    public final byte[] sessionKey;

    public SecretBundle2(byte[] bArr, byte[] bArr2, byte[] bArr3, byte[] bArr4, byte[] bArr5) {
        this.mode = 0;
        // Copying means later changes to the caller's arrays do not reach the bundle, and zeroing
        // here leaves the caller's arrays alone.
        this.secretA = Arrays.copyOf(bArr, bArr.length);
        this.secretB = Arrays.copyOf(bArr2, bArr2.length);
        this.secretC = Arrays.copyOf(bArr3, bArr3.length);
        this.secretD = Arrays.copyOf(bArr4, bArr4.length);
        this.exportKey = Arrays.copyOf(bArr5, bArr5.length);
        // The same array, not a copy, so zeroing `secretC` on close clears this too.
        this.sessionKey = this.secretC;
    }

    public SecretBundle2(byte[] bArr, byte[] bArr2, byte[] bArr3, byte[] bArr4) {
        this.mode = 1;
        this.secretA = Arrays.copyOf(bArr, bArr.length);
        this.secretB = Arrays.copyOf(bArr2, bArr2.length);
        this.secretC = Arrays.copyOf(bArr3, bArr3.length);
        this.secretD = Arrays.copyOf(bArr4, bArr4.length);
        // The derived export key belongs to the bundle and is zeroed on close like the rest.
        this.exportKey = RecoveryCrypto.derive(this.secretC);
        this.sessionKey = this.secretC;
    }

    @Override
    public final void close() {
        int i = this.mode;
        synchronized (this) {
            switch (i) {
                // Both branches zero the same five arrays and set `closed`; only the order
                // differs, and the lock keeps accessors from seeing the state in between.
                case 0: {
                    Arrays.fill(this.secretA, 0, this.secretA.length, (byte) 0);
                    Arrays.fill(this.secretB, 0, this.secretB.length, (byte) 0);
                    Arrays.fill(this.secretC, 0, this.secretC.length, (byte) 0);
                    Arrays.fill(this.secretD, 0, this.secretD.length, (byte) 0);
                    Arrays.fill(this.exportKey, 0, this.exportKey.length, (byte) 0);
                    this.closed = true;
                    return;
                }
                default: {
                    this.closed = true;
                    Arrays.fill(this.secretA, 0, this.secretA.length, (byte) 0);
                    Arrays.fill(this.secretB, 0, this.secretB.length, (byte) 0);
                    Arrays.fill(this.secretC, 0, this.secretC.length, (byte) 0);
                    Arrays.fill(this.secretD, 0, this.secretD.length, (byte) 0);
                    Arrays.fill(this.exportKey, 0, this.exportKey.length, (byte) 0);
                    break;
                }
            }
        }
    }

    /**
     * The 32-byte digest of the sealed body (the export key of mode 1), as a share request names
     * the body before it is sent; fails once closed.
     */
    public synchronized byte[] encoded() {
        return copyExportKey();
    }

    public synchronized byte[] copyExportKey() {
        if (this.closed) {
            RecoveryCrypto.raise(ErrorKind.CLOSED);
            // If `raise` ever returns, `throw null` still throws, so a closed bundle never gives
            // out the key.
            throw null;
        }
        byte[] bArr = this.exportKey;
        // A copy, so callers cannot change the stored key or keep a view of it past close.
        return Arrays.copyOf(bArr, bArr.length);
    }

    public synchronized byte[] unwrapWith(byte[] bArr, byte[] bArr2) {
        boolean z;
        if (this.closed) {
            RecoveryCrypto.raise(ErrorKind.CLOSED);
            throw null;
        }
        // The argument order matters: the first is compared with `secretB` and the second with
        // `secretA`.
        if (Arrays.equals(this.secretB, bArr) && Arrays.equals(this.secretA, bArr2)) {
            z = true;
        } else {
            z = false;
        }
        if (!z) {
            // A mismatch raises `CONTEXT` rather than returning anything.
            RecoveryCrypto.raise(ErrorKind.CONTEXT);
            throw null;
        }
        byte[] bArr3 = this.secretD;
        return Arrays.copyOf(bArr3, bArr3.length);
    }

    @Override
    public final String toString() {
        switch (this.mode) {
            case 0:
                return "RecoverySecrets(REDACTED)";
            default:
                return "SharedNoteBody(REDACTED)";
        }
    }

    public synchronized byte[] computeShared(byte[] key) {
        if (this.closed) {
            // Throws the exception directly instead of going through `raise`.
            throw new RecoveryCryptoException(ErrorKind.CLOSED);
        }
        BigInteger b = ByteUtils.FIELD_PRIME;
        // The result is `ByteUtils.multiply` applied to `secretA` and the given key.
        return ByteUtils.multiply(this.secretA, key);
    }
}
