/*
 * Tracks key material across 512-byte records. While the state is open and active, onRecord
 * remembers the key bytes of the first qualifying record and clears active on any later mismatch
 * or unexpected type byte. Both methods synchronize on the instance, and close zeroes and drops
 * the stored keys.
 */
package unnamed;

public final class SecureRecordState implements AutoCloseable {
    public int counter;
    public final boolean primary;
    public final boolean secondary;
    public boolean open;
    public boolean active;
    public byte[] sessionKey;
    public byte[] expectedKey;
    public byte[] firstDigest;

    public SecureRecordState(boolean primary, boolean secondary) {
        this.primary = primary;
        this.secondary = secondary;
        this.open = true;
    }

    @Override
    public synchronized void close() {
        this.open = false;
        this.active = false;
        byte[] key = this.sessionKey;
        if (key != null) {
            java.util.Arrays.fill(key, 0, key.length, (byte) 0);
        }
        this.sessionKey = null;
        byte[] expectedKey = this.expectedKey;
        if (expectedKey != null) {
            java.util.Arrays.fill(expectedKey, 0, expectedKey.length, (byte) 0);
        }
        this.expectedKey = null;
    }

    public synchronized void onRecord(byte[] secret) {
        // A closed state or a record that is not 512 bytes long fails with
        // ConnectionErrorCode.STATE, even while inactive.
        if (!this.open || secret.length != 512) {
            Errors.failWith(ConnectionErrorCode.STATE);
            throw null;
        }
        if (!this.active) {
            return;
        }
        // Byte 8 must be 3 or 6; any other value clears active.
        if (!ByteArrays.setOf(new Integer[]{3, 6}).contains((int) secret[8])) {
            this.active = false;
            return;
        }
        // Takes bytes 9 to 72 (64 bytes), plus bytes 81 to 112 when secondary is set, giving 64 or
        // 96 bytes in all.
        byte[] keyMaterial = ByteArrays.concat(ByteArrays.copyRange(secret, 9, 73), this.secondary ? ByteArrays.copyRange(secret, 81, 113) : new byte[0]);
        try {
            byte[] expectedKey = this.expectedKey;
            if (expectedKey == null) {
                // The first qualifying record stores a copy as the reference, because keyMaterial
                // itself is zeroed in the finally block.
                this.expectedKey = java.util.Arrays.copyOf(keyMaterial, keyMaterial.length);
                return;
            }
            // Constant-time comparison; any difference clears active.
            if (!java.security.MessageDigest.isEqual(expectedKey, keyMaterial)) {
                this.active = false;
            }
        } finally {
            java.util.Arrays.fill(keyMaterial, 0, keyMaterial.length, (byte) 0);
        }
    }
}
