package unnamed;

/** A BIT STRING read or built in parts (the constructed BER form); its value is the parts joined. */
public final class ConstructedBitString extends KeyUsage {
    public ConstructedBitString(byte[] data, int padBits) {
        super(data, padBits);
    }

    public ConstructedBitString(KeyUsage[] parts) {
        this(join(parts), parts.length == 0 ? 0 : parts[parts.length - 1].padBits);
    }

    /** Only the last part may have unused bits. */
    private static byte[] join(KeyUsage[] parts) {
        int length = 0;
        for (int i = 0; i < parts.length; i++) {
            if (i < parts.length - 1 && parts[i].padBits != 0) {
                throw new IllegalArgumentException("only the last nested bitstring can have padding");
            }
            length += parts[i].data.length;
        }
        byte[] joined = new byte[length];
        int offset = 0;
        for (KeyUsage part : parts) {
            System.arraycopy(part.data, 0, joined, offset, part.data.length);
            offset += part.data.length;
        }
        return joined;
    }
}
