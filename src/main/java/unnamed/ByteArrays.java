package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Array helpers in the manner of Kotlin's array extensions: lists and sets of array elements,
 * byte-array copies, concatenation, wiping, and joining bytes to text through a per-byte function.
 */
public final class ByteArrays {
    public static final byte[] EMPTY = new byte[0];

    private ByteArrays() {
    }

    public static <T> List<T> asList(T[] values) {
        return Arrays.asList(values);
    }

    public static <T> List<T> listOf(T[] values) {
        return Arrays.asList(values);
    }

    public static <T> Iterable<T> toIterable(T[] values) {
        return Arrays.asList(values);
    }

    public static <T> ArrayList<T> toArrayList(T[] values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    public static List<Byte> toList(byte[] bytes) {
        List<Byte> list = new ArrayList<>(bytes.length);
        for (byte b : bytes) {
            list.add(b);
        }
        return list;
    }

    /** An ordered set of the values. */
    @SafeVarargs
    public static <T> Set<T> setOf(T... values) {
        return new LinkedHashSet<>(Arrays.asList(values));
    }

    @SafeVarargs
    public static <T> Set<T> asSet(T... values) {
        return setOf(values);
    }

    @SafeVarargs
    public static <T> Set<T> toSet(T... values) {
        return setOf(values);
    }

    public static <T> boolean contains(T[] values, T value) {
        return Arrays.asList(values).contains(value);
    }

    public static <T> boolean containsValue(T[] values, T value) {
        return contains(values, value);
    }

    public static <T> T first(T[] values) {
        if (values.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        return values[0];
    }

    public static byte last(byte[] bytes) {
        if (bytes.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        return bytes[bytes.length - 1];
    }

    public static <T> List<T> filterNotNull(T[] values) {
        List<T> list = new ArrayList<>();
        for (T value : values) {
            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    public static byte[] concatBytes(byte[] a, byte[] b) {
        return concat(a, b);
    }

    public static byte[] plus(byte[] a, byte[] b) {
        return concat(a, b);
    }

    public static byte[] copyOfRange(byte[] bytes, int from, int to) {
        Objects2.checkBounds(bytes, from, to);
        return Arrays.copyOfRange(bytes, from, to);
    }

    public static byte[] copyRange(byte[] bytes, int from, int to) {
        return copyOfRange(bytes, from, to);
    }

    public static byte[] slice(byte[] bytes, int from, int to) {
        return copyOfRange(bytes, from, to);
    }

    /** Copies all of source into target at offset (the mask marks the defaulted arguments). */
    public static byte[] copyInto(int offset, int defaultsMask, byte[] source, byte[] target) {
        System.arraycopy(source, 0, target, offset, source.length);
        return target;
    }

    /** Copies source[from, to) into target at offset. */
    public static byte[] copyInto(int offset, int from, int to, byte[] source, byte[] target) {
        System.arraycopy(source, from, target, offset, to - from);
        return target;
    }

    public static byte[] copy(int offset, int defaultsMask, byte[] source, byte[] target) {
        return copyInto(offset, defaultsMask, source, target);
    }

    public static byte[] copy(int offset, int from, int to, byte[] source, byte[] target) {
        return copyInto(offset, from, to, source, target);
    }

    public static byte[] copyRange(int offset, int from, int to, byte[] source, byte[] target) {
        return copyInto(offset, from, to, source, target);
    }

    public static byte[] mixInto(int offset, int defaultsMask, byte[] source, byte[] target) {
        return copyInto(offset, defaultsMask, source, target);
    }

    /** XORs the first length bytes of source into target. */
    public static void xor(int length, byte[] source, byte[] target) {
        for (int i = 0; i < length; i++) {
            target[i] ^= source[i];
        }
    }

    /** Opens an AES-GCM box laid out as a 12-byte nonce followed by ciphertext and 16-byte tag (no AAD). */
    public static byte[] decrypt(byte[] key, byte[] sealed) {
        if (sealed.length < 12 + 16) {
            throw new IllegalArgumentException("Sealed data too short");
        }
        byte[] nonce = Arrays.copyOfRange(sealed, 0, 12);
        byte[] body = Arrays.copyOfRange(sealed, 12, sealed.length);
        return NoteCrypto2.aesGcm(javax.crypto.Cipher.DECRYPT_MODE, key, nonce, EMPTY, body);
    }

    public static void wipe(byte[] bytes) {
        if (bytes != null) {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    public static void clear(byte[] bytes) {
        wipe(bytes);
    }

    public static void zeroize(byte[] bytes) {
        wipe(bytes);
    }

    public static void wipeInts(int[] values) {
        Arrays.fill(values, 0);
    }

    public static void fill(float[] values, float value) {
        Arrays.fill(values, value);
    }

    /** A key with content equality over a copy of the bytes. */
    public static ByteBuffer keyOf(byte[] bytes) {
        return ByteBuffer.wrap(bytes.clone());
    }

    public static ByteBuffer wrap(byte[] bytes) {
        return keyOf(bytes);
    }

    public static ByteBuffer wrapKey(byte[] bytes) {
        return keyOf(bytes);
    }

    /** Joins the text that function gives for each byte, with no separator. */
    public static String joinToString(byte[] bytes, Object function) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            Object text = function instanceof Transform ? ((Transform) function).invoke(b) : ((Action2) function).invoke(b);
            out.append(text);
        }
        return out.toString();
    }

    public static String join(byte[] bytes, Object function) {
        return joinToString(bytes, function);
    }

    public static String asString(byte[] bytes, Object function) {
        return joinToString(bytes, function);
    }

    public static String encodeHex(byte[] bytes, Object function) {
        return joinToString(bytes, function);
    }

    public static String toText(byte[] bytes, Object function) {
        return joinToString(bytes, function);
    }

    public static String applyFilter(byte[] bytes, Object function) {
        return joinToString(bytes, function);
    }

    public static String encodeWith(byte[] bytes, Object function) {
        return joinToString(bytes, function);
    }

    public static String hexEncode(byte[] bytes, Object function) {
        return joinToString(bytes, function);
    }

    public static String mapToString(byte[] bytes, Object function) {
        return joinToString(bytes, function);
    }

    public static String toHex(byte[] bytes, Object function) {
        return joinToString(bytes, function);
    }

    public static String asKey(byte[] bytes, Object function) {
        return joinToString(bytes, function);
    }

    public static String toKey(byte[] bytes, Object function) {
        return joinToString(bytes, function);
    }

    public static String digestHex(byte[] bytes, Object function) {
        return joinToString(bytes, function);
    }

    public static String truncate(byte[] bytes, Object function) {
        return joinToString(bytes, function);
    }

    /** An immutable key with content equality. */
    public static ByteBuffer toImmutable(byte[] bytes) {
        return keyOf(bytes).asReadOnlyBuffer();
    }

    public static IndexRange indices(byte[] bytes) {
        return new IndexRange(0, bytes.length - 1, 1);
    }

    public static IndexSpan indexRange(byte[] bytes) {
        return new IndexSpan(0, bytes.length - 1, 1);
    }

    public static String digest(byte[] bytes, Object function) {
        return joinToString(bytes, function);
    }
}
