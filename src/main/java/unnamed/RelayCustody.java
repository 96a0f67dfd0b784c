/*
 * Holds an index and two key arrays, and can be closed so both arrays are zeroed. Kind 1 copies
 * its inputs and needs two 32-byte keys and an index from 1 to 65535; kind 0 keeps the caller's
 * arrays as they are. Every accessor and encoder is synchronized and fails once the object is
 * closed, and close takes the same lock, so none of them reads keys that close is still wiping.
 * duplicate returns a kind 1 object whose first key is the SHA-256 hash of this one's.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class RelayCustody implements AutoCloseable {
    /** 0 for custody material, 1 for join material (validated and copied). */
    public final int kind;

    public final int index;
    public final byte[] keyOne;
    public final byte[] keyTwo;
    public boolean closed;

    public RelayCustody(int i, int kind, byte[] bArr, byte[] bArr2) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.index = i;
                byte[] orig = Arrays.copyOf(bArr, bArr.length);
                this.keyOne = orig;
                byte[] orig2 = Arrays.copyOf(bArr2, bArr2.length);
                this.keyTwo = orig2;
                // Checks run on the copies. Index 0, index 65536 or a 31-byte key all fail; index
                // 65535 is the largest that fits the two-byte field encodeState writes.
                if ((1 > i || i >= 65536) || orig.length != 32 || orig2.length != 32) {
                    ErrorReporter.illegalArgument("Failed requirement.");
                    throw null;
                }
                break;
            default:
                this.index = i;
                // Kind 0 shares the caller's arrays, so close zeroes the caller's buffers as well.
                this.keyOne = bArr;
                this.keyTwo = bArr2;
                break;
        }
    }

    public final synchronized RelayCustody duplicate() {
        if (this.closed) {
            RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
            throw null;
        }
        // The second key is passed as is, and the kind 1 constructor copies it, so closing the
        // duplicate does not wipe this object's key.
        return new RelayCustody(this.index, 1, RelayProtocol2.sha256(this.keyOne), this.keyTwo);
    }

    public final synchronized byte[] keyOneCopy() {
        if (this.closed) {
            RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
            throw null;
        }
        byte[] orig = Arrays.copyOf(this.keyOne, this.keyOne.length);
        return orig;
    }

    @Override
    public final void close() {
        // Both kinds close the same way: mark the object closed, then zero both arrays under the
        // lock.
        switch (this.kind) {
            case 0:
                synchronized (this) {
                    this.closed = true;
                    byte[] bArr = this.keyOne;
                    Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                    byte[] bArr2 = this.keyTwo;
                    Arrays.fill(bArr2, 0, bArr2.length, (byte) 0);
                }
                break;
            default:
                synchronized (this) {
                    this.closed = true;
                    byte[] bArr3 = this.keyOne;
                    Arrays.fill(bArr3, 0, bArr3.length, (byte) 0);
                    byte[] bArr4 = this.keyTwo;
                    Arrays.fill(bArr4, 0, bArr4.length, (byte) 0);
                }
                break;
        }
    }

    public final synchronized byte[] keyTwoCopy() {
        if (this.closed) {
            RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
            throw null;
        }
        byte[] orig = Arrays.copyOf(this.keyTwo, this.keyTwo.length);
        return orig;
    }

    public final synchronized byte[] deriveSecret() {
        if (this.closed) {
            RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
            throw null;
        }
        // buildHello receives the tag 1, the hash of key one, key one itself and the hash of key
        // two.
        return ProtocolFrames.buildHello(1, RelayProtocol2.sha256(this.keyOne), this.keyOne, RelayProtocol2.sha256(this.keyTwo));
    }

    public final String toString() {
        switch (this.kind) {
            case 0:
                return "RelayCustody(REDACTED)";
            default:
                return "RelayJoin(REDACTED)";
        }
    }

    public final synchronized byte[] encodeState() {
        if (this.closed) {
            RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
            throw null;
        }
        // 67 bytes is 1 tag byte (2), a 2-byte index and two 32-byte keys, so the layout fits only
        // when both keys are 32 bytes.
        byte[] bytes = ByteBuffer.allocate(67).put((byte) 2).putShort((short) this.index).put(this.keyOne).put(this.keyTwo).array();
        return bytes;
    }

    public final synchronized byte[] encodeStateCopy() {
        if (this.closed) {
            RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
            throw null;
        }
        // Builds the same 67 bytes as encodeState, in a newly allocated buffer.
        byte[] bytes = ByteBuffer.allocate(67).put((byte) 2).putShort((short) this.index).put(this.keyOne).put(this.keyTwo).array();
        return bytes;
    }
}
