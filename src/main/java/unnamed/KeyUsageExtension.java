/*
 * Asn1Object whose primitive form is its KeyUsage field.
 */
package unnamed;

public final class KeyUsageExtension extends Asn1Object {
    public KeyUsage usage;

    @Override
    public final Asn1Primitive toPrimitive() {
        return usage;
    }

    /** Formatted view: reports usage bitstrings in hex. */
    @Override
    public final String toString() {
        byte[] data = usage.getBytes();
        // With two bytes, data[1] is printed as the high byte, so {0x80, 0x01} prints as 0x180.
        return (data.length == 1)
            ? ("KeyUsage: 0x" + Integer.toHexString(data[0] & 0xff))
            : ("KeyUsage: 0x" + Integer.toHexString((data[1] & 0xff) << 8 | (data[0] & 0xff)));
    }
}
