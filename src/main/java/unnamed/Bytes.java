package unnamed;

/**
 * A CBOR byte string, as CborBytes models it, plus the byte-array helpers that callers reach under
 * this name; those hand on to ByteArrays.
 */
public final class Bytes extends CborBytes {
    public Bytes(byte[] bytes) {
        super(bytes);
    }

    public static byte[] concat(byte[] a, byte[] b) {
        return ByteArrays.concat(a, b);
    }

    public static byte[] slice(byte[] bytes, int from, int to) {
        return ByteArrays.slice(bytes, from, to);
    }

    /** Copies all of source into target at offset. */
    public static byte[] copyAll(int offset, int defaultsMask, byte[] source, byte[] target) {
        return ByteArrays.copyInto(offset, defaultsMask, source, target);
    }

    /** Copies source[from, to) into target at offset. */
    public static byte[] copyInto(int offset, int from, int to, byte[] source, byte[] target) {
        return ByteArrays.copyInto(offset, from, to, source, target);
    }

    public static String toTextHex(byte[] bytes, Object function) {
        return ByteArrays.toHex(bytes, function);
    }
}
