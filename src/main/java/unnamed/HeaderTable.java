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

    /** Symbol by (length << 32 | code). */
    public static final HashMap<Long, Integer> HUFFMAN_SYMBOLS = new HashMap<>();

    static {
        // The octets' codes are the encoder's table; EOS (256) is the 30-bit code 0x3fffffff.
        for (int i = 0; i < HuffmanTables.CODES.length; i++) {
            HUFFMAN_SYMBOLS.put(((long) HuffmanTables.CODE_LENGTHS[i] << 32) | (HuffmanTables.CODES[i] & 0xffffffffL), i);
        }
        HUFFMAN_SYMBOLS.put((30L << 32) | 0x3fffffffL, 256);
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
