package unnamed;

/** Byte-order and content helpers for buffers. */
public final class ByteUtil {
    private ByteUtil() {
    }

    /** The three low bytes of value in reverse order: 0x010203 gives 0x030201. */
    public static int reverseMedium(int value) {
        return (value & 0xFF) << 16 | value & 0xFF00 | value >>> 16 & 0xFF;
    }

    /** Compares the readable bytes of a and b as unsigned values; a shorter prefix sorts first. */
    public static int compare(AbstractByteBuf a, AbstractByteBuf b) {
        int length = Math.min(a.readableBytes(), b.readableBytes());
        int aIndex = a.readerIndex();
        int bIndex = b.readerIndex();
        for (int i = 0; i < length; i++) {
            int cmp = Integer.compare(a.getUnsignedByte(aIndex + i), b.getUnsignedByte(bIndex + i));
            if (cmp != 0) {
                return cmp;
            }
        }
        return a.readableBytes() - b.readableBytes();
    }

    /** Whether length bytes of a from aIndex equal those of b from bIndex. */
    public static boolean regionEquals(AbstractByteBuf a, int aIndex, AbstractByteBuf b, int bIndex, int length) {
        for (int i = 0; i < length; i++) {
            if (a.getByte(aIndex + i) != b.getByte(bIndex + i)) {
                return false;
            }
        }
        return true;
    }
}
