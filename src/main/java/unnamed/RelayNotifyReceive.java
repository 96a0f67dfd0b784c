/*
 * Holds three 32-byte values as one closable unit. The constructor copies them and requires each
 * to be 32 bytes. It also requires the second to equal the encoding of what BinaryReader.derive
 * yields from the first. encode() and derive() throw once close() has run, and close() passes each
 * copy to ByteArrays.wipe. The shared monitor keeps close from running while encode or derive
 * reads the arrays.
 */
package unnamed;

import java.util.Arrays;

public final class RelayNotifyReceive
        implements AutoCloseable {

    public final byte[] secretOne;
    public final byte[] checksum;
    public final byte[] secretTwo;
    public boolean closed;

    public RelayNotifyReceive(byte[] secretOne,
                              byte[] checksum,
                              byte[] secretTwo) {
        // Arrays.copyOf gives this object its own arrays, so wiping on close leaves the caller's
        // arrays untouched.
        this.secretOne = Arrays.copyOf(secretOne, secretOne.length);
        this.checksum = Arrays.copyOf(checksum, checksum.length);
        this.secretTwo = Arrays.copyOf(secretTwo, secretTwo.length);

        if (secretOne.length != 32
                || checksum.length != 32
                || secretTwo.length != 32) {
            ErrorReporter.illegalArgument("Failed requirement.");
            throw null;
        }

        // The second value must be what the first one derives to.
        byte[] seed = new byte[32];
        System.arraycopy(secretOne, 0, seed, 0, 32);
        Limbs limbs;
        synchronized (seed) {
            limbs = BinaryReader.derive(seed);
        }

        byte[] encoded = new byte[32];
        BinaryReader.encode(limbs, encoded);
        boolean valid = Arrays.equals(encoded, checksum);
        if (!valid) {
            ErrorReporter.illegalArgument("Failed requirement.");
            throw null;
        }
    }

    @Override
    public final synchronized void close() {
        closed = true;
        ByteArrays.wipe(secretOne);
        ByteArrays.wipe(checksum);
        ByteArrays.wipe(secretTwo);
    }

    /**
     * Only the synchronized methods call this, so the flag is read under the same monitor that
     * close() sets it with.
     */
    public final void checkOpen() {
        if (closed) {
            RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
            throw null;
        }
    }

    public final synchronized byte[] encode() {
        checkOpen();
        // The result is 97 bytes: a leading 1, then secretOne, checksum and secretTwo at 32 bytes
        // each.
        byte[] prefix = new byte[]{1};
        return ByteArrays.concat(
                ByteArrays.concat(
                        ByteArrays.concat(prefix, secretOne), checksum), secretTwo);
    }

    @Override
    public final String toString() {
        // toString never prints the held bytes.
        return "RelayNotifyReceive(REDACTED)";
    }

    public final synchronized byte[] derive() {
        checkOpen();
        byte[] label = PacketCrypto.headerLabel;
        // The key comes from checksum and secretTwo alone; secretOne takes no part in it.
        return PacketCrypto.deriveKey(checksum, secretTwo);
    }
}
