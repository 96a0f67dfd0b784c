// Part of the stand-in for the relay that users run, for runs and tests here: the canonical CBOR that the relay's
// messages use (definite lengths, shortest heads, map keys in the order of their encoded bytes), with unsigned
// integers, byte and text strings, arrays, maps with unsigned integer or text keys, and true and false.
package stubs.relay;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Cbor {
    private Cbor() {
    }

    /** Encoded keys in the order of their bytes read unsigned. */
    static final class UnsignedOrder implements Comparator<byte[]> {
        @Override
        public int compare(byte[] a, byte[] b) {
            return java.util.Arrays.compareUnsigned(a, b);
        }
    }

    /** A map with the given key/value pairs, in canonical key order. */
    public static TreeMap<Long, Object> map(Object... pairs) {
        TreeMap<Long, Object> map = new TreeMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(((Number) pairs[i]).longValue(), pairs[i + 1]);
        }
        return map;
    }

    public static byte[] encode(Object value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, value);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, Object value) {
        if (value instanceof Number) {
            head(out, 0, ((Number) value).longValue());
        } else if (value instanceof Boolean) {
            out.write((Boolean) value ? 0xf5 : 0xf4);
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            head(out, 2, bytes.length);
            out.write(bytes, 0, bytes.length);
        } else if (value instanceof String) {
            byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
            head(out, 3, bytes.length);
            out.write(bytes, 0, bytes.length);
        } else if (value instanceof List) {
            head(out, 4, ((List<?>) value).size());
            for (Object item : (List<?>) value) {
                write(out, item);
            }
        } else if (value instanceof Map) {
            TreeMap<byte[], byte[]> sorted = new TreeMap<>(new UnsignedOrder());
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                sorted.put(encode(entry.getKey()), encode(entry.getValue()));
            }
            head(out, 5, sorted.size());
            for (Map.Entry<byte[], byte[]> entry : sorted.entrySet()) {
                out.writeBytes(entry.getKey());
                out.writeBytes(entry.getValue());
            }
        } else {
            throw new IllegalArgumentException("not encodable: " + value);
        }
    }

    private static void head(ByteArrayOutputStream out, int major, long n) {
        int type = major << 5;
        if (n < 24) {
            out.write(type | (int) n);
        } else if (n < 0x100) {
            out.write(type | 24);
            out.write((int) n);
        } else if (n < 0x10000) {
            out.write(type | 25);
            out.write((int) (n >> 8));
            out.write((int) n);
        } else if (n < 0x100000000L) {
            out.write(type | 26);
            for (int shift = 24; shift >= 0; shift -= 8) {
                out.write((int) (n >> shift));
            }
        } else {
            out.write(type | 27);
            for (int shift = 56; shift >= 0; shift -= 8) {
                out.write((int) (n >> shift));
            }
        }
    }

    /** Decodes one item that fills [data]: Long, Boolean, byte[], String, List or TreeMap; refuses other encodings. */
    public static Object decode(byte[] data) {
        return decode(data, 16, Integer.MAX_VALUE);
    }

    /** Decodes as decode(data) does, refusing items nested deeper than [depth] and arrays or maps of more than [items]. */
    public static Object decode(byte[] data, int depth, int items) {
        int[] at = {0};
        Object value = read(data, at, 0, depth, items);
        if (at[0] != data.length || !java.util.Arrays.equals(encode(value), data)) {
            throw new IllegalArgumentException("not one canonical CBOR item");
        }
        return value;
    }

    /** Reads one item that fills [data] as it is written, maps with text keys included, without the canonical check. */
    public static Object parse(byte[] data) {
        int[] at = {0};
        Object value = read(data, at, 0, 16, Integer.MAX_VALUE);
        if (at[0] != data.length) {
            throw new IllegalArgumentException("not one CBOR item");
        }
        return value;
    }

    private static Object read(byte[] data, int[] at, int depth, int maxDepth, int maxItems) {
        if (depth > maxDepth) {
            throw new IllegalArgumentException("too deep");
        }
        int initial = data[at[0]++] & 0xff;
        if (initial == 0xf4 || initial == 0xf5) {
            return initial == 0xf5;
        }
        int major = initial >> 5;
        int info = initial & 31;
        long n;
        if (info < 24) {
            n = info;
        } else if (info <= 27) {
            int size = 1 << (info - 24);
            n = 0;
            for (int i = 0; i < size; i++) {
                n = (n << 8) | (data[at[0]++] & 0xff);
            }
        } else {
            throw new IllegalArgumentException("indefinite or reserved head");
        }
        if ((major == 4 || major == 5) && n > maxItems) {
            throw new IllegalArgumentException("too many items");
        }
        switch (major) {
            case 0:
                return n;
            case 2:
            case 3: {
                if (n > data.length - at[0]) {
                    throw new IllegalArgumentException("truncated");
                }
                byte[] bytes = java.util.Arrays.copyOfRange(data, at[0], at[0] + (int) n);
                at[0] += (int) n;
                return major == 2 ? bytes : new String(bytes, StandardCharsets.UTF_8);
            }
            case 4: {
                List<Object> list = new ArrayList<>();
                for (long i = 0; i < n; i++) {
                    list.add(read(data, at, depth + 1, maxDepth, maxItems));
                }
                return list;
            }
            case 5: {
                TreeMap<Object, Object> map = new TreeMap<>();
                for (long i = 0; i < n; i++) {
                    Object key = read(data, at, depth + 1, maxDepth, maxItems);
                    map.put(key, read(data, at, depth + 1, maxDepth, maxItems));
                }
                return map;
            }
            default:
                throw new IllegalArgumentException("unsupported major type " + major);
        }
    }
}
