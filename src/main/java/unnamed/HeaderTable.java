package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * HPACK (RFC 7541) decoding of header blocks: the static table, the Huffman code of Appendix B,
 * and the limits of one connection: maxSize caps the decoded header list (names, values and 32
 * bytes per field), maxTableSize caps the dynamic table that size updates may ask for.
 */
public final class HeaderTable {
    public static final String[][] STATIC_TABLE = {
        {":authority", ""}, {":method", "GET"}, {":method", "POST"}, {":path", "/"},
        {":path", "/index.html"}, {":scheme", "http"}, {":scheme", "https"}, {":status", "200"},
        {":status", "204"}, {":status", "206"}, {":status", "304"}, {":status", "400"},
        {":status", "404"}, {":status", "500"}, {"accept-charset", ""}, {"accept-encoding", "gzip, deflate"},
        {"accept-language", ""}, {"accept-ranges", ""}, {"accept", ""}, {"access-control-allow-origin", ""},
        {"age", ""}, {"allow", ""}, {"authorization", ""}, {"cache-control", ""},
        {"content-disposition", ""}, {"content-encoding", ""}, {"content-language", ""}, {"content-length", ""},
        {"content-location", ""}, {"content-range", ""}, {"content-type", ""}, {"cookie", ""},
        {"date", ""}, {"etag", ""}, {"expect", ""}, {"expires", ""},
        {"from", ""}, {"host", ""}, {"if-match", ""}, {"if-modified-since", ""},
        {"if-none-match", ""}, {"if-range", ""}, {"if-unmodified-since", ""}, {"last-modified", ""},
        {"link", ""}, {"location", ""}, {"max-forwards", ""}, {"proxy-authenticate", ""},
        {"proxy-authorization", ""}, {"range", ""}, {"referer", ""}, {"refresh", ""},
        {"retry-after", ""}, {"server", ""}, {"set-cookie", ""}, {"strict-transport-security", ""},
        {"transfer-encoding", ""}, {"user-agent", ""}, {"vary", ""}, {"via", ""},
        {"www-authenticate", ""},
    };

    /** Huffman codes of the octets 0..255 and of EOS (256), RFC 7541 Appendix B. */
    public static final int[] HUFFMAN_CODES = {
        0x1ff8, 0x7fffd8, 0xfffffe2, 0xfffffe3, 0xfffffe4, 0xfffffe5, 0xfffffe6, 0xfffffe7,
        0xfffffe8, 0xffffea, 0x3ffffffc, 0xfffffe9, 0xfffffea, 0x3ffffffd, 0xfffffeb, 0xfffffec,
        0xfffffed, 0xfffffee, 0xfffffef, 0xffffff0, 0xffffff1, 0xffffff2, 0x3ffffffe, 0xffffff3,
        0xffffff4, 0xffffff5, 0xffffff6, 0xffffff7, 0xffffff8, 0xffffff9, 0xffffffa, 0xffffffb,
        0x14, 0x3f8, 0x3f9, 0xffa, 0x1ff9, 0x15, 0xf8, 0x7fa,
        0x3fa, 0x3fb, 0xf9, 0x7fb, 0xfa, 0x16, 0x17, 0x18,
        0x0, 0x1, 0x2, 0x19, 0x1a, 0x1b, 0x1c, 0x1d,
        0x1e, 0x1f, 0x5c, 0xfb, 0x7ffc, 0x20, 0xffb, 0x3fc,
        0x1ffa, 0x21, 0x5d, 0x5e, 0x5f, 0x60, 0x61, 0x62,
        0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6a,
        0x6b, 0x6c, 0x6d, 0x6e, 0x6f, 0x70, 0x71, 0x72,
        0xfc, 0x73, 0xfd, 0x1ffb, 0x7fff0, 0x1ffc, 0x3ffc, 0x22,
        0x7ffd, 0x3, 0x23, 0x4, 0x24, 0x5, 0x25, 0x26,
        0x27, 0x6, 0x74, 0x75, 0x28, 0x29, 0x2a, 0x7,
        0x2b, 0x76, 0x2c, 0x8, 0x9, 0x2d, 0x77, 0x78,
        0x79, 0x7a, 0x7b, 0x7ffe, 0x7fc, 0x3ffd, 0x1ffd, 0xffffffc,
        0xfffe6, 0x3fffd2, 0xfffe7, 0xfffe8, 0x3fffd3, 0x3fffd4, 0x3fffd5, 0x7fffd9,
        0x3fffd6, 0x7fffda, 0x7fffdb, 0x7fffdc, 0x7fffdd, 0x7fffde, 0xffffeb, 0x7fffdf,
        0xffffec, 0xffffed, 0x3fffd7, 0x7fffe0, 0xffffee, 0x7fffe1, 0x7fffe2, 0x7fffe3,
        0x7fffe4, 0x1fffdc, 0x3fffd8, 0x7fffe5, 0x3fffd9, 0x7fffe6, 0x7fffe7, 0xffffef,
        0x3fffda, 0x1fffdd, 0xfffe9, 0x3fffdb, 0x3fffdc, 0x7fffe8, 0x7fffe9, 0x1fffde,
        0x7fffea, 0x3fffdd, 0x3fffde, 0xfffff0, 0x1fffdf, 0x3fffdf, 0x7fffeb, 0x7fffec,
        0x1fffe0, 0x1fffe1, 0x3fffe0, 0x1fffe2, 0x7fffed, 0x3fffe1, 0x7fffee, 0x7fffef,
        0xfffea, 0x3fffe2, 0x3fffe3, 0x3fffe4, 0x7ffff0, 0x3fffe5, 0x3fffe6, 0x7ffff1,
        0x3ffffe0, 0x3ffffe1, 0xfffeb, 0x7fff1, 0x3fffe7, 0x7ffff2, 0x3fffe8, 0x1ffffec,
        0x3ffffe2, 0x3ffffe3, 0x3ffffe4, 0x7ffffde, 0x7ffffdf, 0x3ffffe5, 0xfffff1, 0x1ffffed,
        0x7fff2, 0x1fffe3, 0x3ffffe6, 0x7ffffe0, 0x7ffffe1, 0x3ffffe7, 0x7ffffe2, 0xfffff2,
        0x1fffe4, 0x1fffe5, 0x3ffffe8, 0x3ffffe9, 0xffffffd, 0x7ffffe3, 0x7ffffe4, 0x7ffffe5,
        0xfffec, 0xfffff3, 0xfffed, 0x1fffe6, 0x3fffe9, 0x1fffe7, 0x1fffe8, 0x7ffff3,
        0x3fffea, 0x3fffeb, 0x1ffffee, 0x1ffffef, 0xfffff4, 0xfffff5, 0x3ffffea, 0x7ffff4,
        0x3ffffeb, 0x7ffffe6, 0x3ffffec, 0x3ffffed, 0x7ffffe7, 0x7ffffe8, 0x7ffffe9, 0x7ffffea,
        0x7ffffeb, 0xffffffe, 0x7ffffec, 0x7ffffed, 0x7ffffee, 0x7ffffef, 0x7fffff0, 0x3ffffee,
        0x3fffffff
    };

    public static final byte[] HUFFMAN_CODE_LENGTHS = {
        13, 23, 28, 28, 28, 28, 28, 28, 28, 24, 30, 28, 28, 30, 28, 28,
        28, 28, 28, 28, 28, 28, 30, 28, 28, 28, 28, 28, 28, 28, 28, 28,
        6, 10, 10, 12, 13, 6, 8, 11, 10, 10, 8, 11, 8, 6, 6, 6,
        5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 7, 8, 15, 6, 12, 10,
        13, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
        7, 7, 7, 7, 7, 7, 7, 7, 8, 7, 8, 13, 19, 13, 14, 6,
        15, 5, 6, 5, 6, 5, 6, 6, 6, 5, 7, 7, 6, 6, 6, 5,
        6, 7, 6, 5, 5, 6, 7, 7, 7, 7, 7, 15, 11, 14, 13, 28,
        20, 22, 20, 20, 22, 22, 22, 23, 22, 23, 23, 23, 23, 23, 24, 23,
        24, 24, 22, 23, 24, 23, 23, 23, 23, 21, 22, 23, 22, 23, 23, 24,
        22, 21, 20, 22, 22, 23, 23, 21, 23, 22, 22, 24, 21, 22, 23, 23,
        21, 21, 22, 21, 23, 22, 23, 23, 20, 22, 22, 22, 23, 22, 22, 23,
        26, 26, 20, 19, 22, 23, 22, 25, 26, 26, 26, 27, 27, 26, 24, 25,
        19, 21, 26, 27, 27, 26, 27, 24, 21, 21, 26, 26, 28, 27, 27, 27,
        20, 24, 20, 21, 22, 21, 21, 23, 22, 22, 25, 25, 24, 24, 26, 23,
        26, 27, 26, 26, 27, 27, 27, 27, 27, 28, 27, 27, 27, 27, 27, 26,
        30
    };

    /** Symbol by (length << 32 | code). */
    public static final HashMap<Long, Integer> HUFFMAN_SYMBOLS = new HashMap<>();

    static {
        for (int i = 0; i < HUFFMAN_CODES.length; i++) {
            HUFFMAN_SYMBOLS.put(((long) HUFFMAN_CODE_LENGTHS[i] << 32) | (HUFFMAN_CODES[i] & 0xffffffffL), i);
        }
    }

    public int maxSize = 8192;
    public int maxTableSize = 4096;
    /** The dynamic table size the last size update set. */
    public int tableSize = 4096;

    /**
     * Decodes one complete header block against the dynamic table (newest entry first, each a
     * {name, value} pair), which it updates as the block says.
     */
    public EntryList decodeBlock(ArrayList dynamicTable, AbstractByteBuf block) {
        if (block == null) {
            return new EntryList(true, true, 16);
        }
        byte[] bytes = new byte[block.readableBytes()];
        block.readBytes(bytes);
        return decodeBlock(dynamicTable, java.nio.ByteBuffer.wrap(bytes));
    }

    public EntryList decodeBlock(ArrayList dynamicTable, java.nio.ByteBuffer block) {
        EntryList headers = new EntryList(true, true, 16);
        long listSize = 0;
        while (block.hasRemaining()) {
            int b = block.get() & 0xff;
            String name;
            String value;
            if ((b & 0x80) != 0) {
                String[] field = field(dynamicTable, readInt(block, b, 7));
                name = field[0];
                value = field[1];
            } else if ((b & 0x20) != 0 && (b & 0x40) == 0) {
                int size = readInt(block, b, 5);
                if (size > this.maxTableSize) {
                    throw new IllegalStateException("COMPRESSION_ERROR: dynamic table size " + size + " over " + this.maxTableSize);
                }
                this.tableSize = size;
                evict(dynamicTable, 0);
                continue;
            } else {
                boolean indexing = (b & 0x40) != 0;
                int index = readInt(block, b, indexing ? 6 : 4);
                name = index == 0 ? readString(block) : field(dynamicTable, index)[0];
                value = readString(block);
                if (indexing) {
                    int entrySize = 32 + name.length() + value.length();
                    evict(dynamicTable, entrySize);
                    if (entrySize <= this.tableSize) {
                        dynamicTable.add(0, new String[]{name, value});
                    }
                }
            }
            listSize += 32 + name.length() + value.length();
            if (listSize > this.maxSize) {
                throw new IllegalStateException("Header size exceeded max allowed size (" + this.maxSize + ")");
            }
            headers.add(name, value);
        }
        return headers;
    }

    /** Drops the oldest entries until an entry of the given size fits. */
    public void evict(ArrayList dynamicTable, int room) {
        int size = 0;
        for (Object entry : dynamicTable) {
            size += 32 + ((String[]) entry)[0].length() + ((String[]) entry)[1].length();
        }
        while (!dynamicTable.isEmpty() && size + room > this.tableSize) {
            String[] oldest = (String[]) dynamicTable.remove(dynamicTable.size() - 1);
            size -= 32 + oldest[0].length() + oldest[1].length();
        }
    }

    public static String[] field(ArrayList dynamicTable, int index) {
        if (index >= 1 && index <= STATIC_TABLE.length) {
            return STATIC_TABLE[index - 1];
        }
        int dynamic = index - STATIC_TABLE.length - 1;
        if (index < 1 || dynamic >= dynamicTable.size()) {
            throw new IllegalStateException("COMPRESSION_ERROR: invalid header index " + index);
        }
        return (String[]) dynamicTable.get(dynamic);
    }

    /** An integer with an N-bit prefix (RFC 7541, 5.1). */
    public static int readInt(java.nio.ByteBuffer block, int first, int prefixBits) {
        int max = (1 << prefixBits) - 1;
        int value = first & max;
        if (value < max) {
            return value;
        }
        int shift = 0;
        while (true) {
            if (!block.hasRemaining()) {
                throw new IllegalStateException("COMPRESSION_ERROR: truncated integer");
            }
            int b = block.get() & 0xff;
            if (shift > 28) {
                throw new IllegalStateException("COMPRESSION_ERROR: integer overflow");
            }
            value += (b & 0x7f) << shift;
            if (value < 0) {
                throw new IllegalStateException("COMPRESSION_ERROR: integer overflow");
            }
            if ((b & 0x80) == 0) {
                return value;
            }
            shift += 7;
        }
    }

    /** A string literal, Huffman-coded when its first bit is set (RFC 7541, 5.2). */
    public static String readString(java.nio.ByteBuffer block) {
        if (!block.hasRemaining()) {
            throw new IllegalStateException("COMPRESSION_ERROR: truncated string");
        }
        int b = block.get() & 0xff;
        int length = readInt(block, b, 7);
        if (length > block.remaining()) {
            throw new IllegalStateException("COMPRESSION_ERROR: truncated string");
        }
        byte[] bytes = new byte[length];
        block.get(bytes);
        if ((b & 0x80) != 0) {
            bytes = huffmanDecode(bytes);
        }
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    public static byte[] huffmanDecode(byte[] input) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(input.length * 2);
        long code = 0;
        int length = 0;
        for (byte octet : input) {
            for (int bit = 7; bit >= 0; bit--) {
                code = (code << 1) | ((octet >> bit) & 1);
                length++;
                Integer symbol = length >= 5 ? HUFFMAN_SYMBOLS.get(((long) length << 32) | code) : null;
                if (symbol != null) {
                    if (symbol == 256) {
                        throw new IllegalStateException("COMPRESSION_ERROR: EOS in Huffman string");
                    }
                    out.write(symbol);
                    code = 0;
                    length = 0;
                } else if (length > 30) {
                    throw new IllegalStateException("COMPRESSION_ERROR: bad Huffman code");
                }
            }
        }
        // What is left must be padding: fewer than 8 bits, all ones (the start of EOS).
        if (length >= 8 || code != (1L << length) - 1) {
            throw new IllegalStateException("COMPRESSION_ERROR: bad Huffman padding");
        }
        return out.toByteArray();
    }
}
