package unnamed;

/** Big- and little-endian reads and writes of heap byte arrays, and an int clamp. */
public final class HeapByteArrays {
    private HeapByteArrays() {
    }

    public static int getInt(int index, byte[] a) {
        return (a[index] & 0xFF) << 24 | (a[index + 1] & 0xFF) << 16 | (a[index + 2] & 0xFF) << 8 | a[index + 3] & 0xFF;
    }

    public static int getIntLE(int index, byte[] a) {
        return a[index] & 0xFF | (a[index + 1] & 0xFF) << 8 | (a[index + 2] & 0xFF) << 16 | (a[index + 3] & 0xFF) << 24;
    }

    public static int getMediumLE(int index, byte[] a) {
        return a[index] & 0xFF | (a[index + 1] & 0xFF) << 8 | (a[index + 2] & 0xFF) << 16;
    }

    public static long getLong(int index, byte[] a) {
        return ((long) getInt(index, a) << 32) | (getInt(index + 4, a) & 0xFFFFFFFFL);
    }

    public static long getLongLE(int index, byte[] a) {
        return (getIntLE(index, a) & 0xFFFFFFFFL) | ((long) getIntLE(index + 4, a) << 32);
    }

    public static void setInt(byte[] a, int index, int value) {
        a[index] = (byte) (value >>> 24);
        a[index + 1] = (byte) (value >>> 16);
        a[index + 2] = (byte) (value >>> 8);
        a[index + 3] = (byte) value;
    }

    public static void setLong(long value, int index, byte[] a) {
        setInt(a, index, (int) (value >>> 32));
        setInt(a, index + 4, (int) value);
    }

    /** The key of a DER PKCS#8 PrivateKeyInfo (Ed25519 or X25519), as DerKeyDecoder.a decodes it. */
    public static AsymmetricKey y(byte[] privateKey) {
        return DerKeyDecoder.a(privateKey);
    }

    /** The value limited to the range from min to max. */
    public static int r(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + '.');
        }
        return value < min ? min : (value > max ? max : value);
    }
}
