/*
 * Adds each byte's ListFactory.table entry, indexed unsigned, into checksum and returns true.
 */
package unnamed;

public final class CrcAccumulator implements ByteProcessor {
    public long checksum;

    @Override
    public final boolean b(byte value) {
        this.checksum += (long) ListFactory.table[value & 255];
        return true;
    }
}
