package unnamed;

/**
 * Decodes CBOR values from bytes within the depth and item limits of options; position is the
 * offset just past the last value decoded.
 */
public final class CborDecoder {
    public final byte[] bytes;
    public final CborOptions options;
    public int position;
    private final CborCodec.Reader reader;

    public CborDecoder(byte[] bytes, CborOptions options) {
        this.bytes = bytes;
        this.options = options;
        this.reader = new CborCodec.Reader(bytes, options.maxDepth, options.maxItems);
        this.reader.tableForms = true;
    }

    /** The next value, nested at depth. */
    public CborValue decodeValue(int depth) {
        this.reader.pos = this.position;
        CborValue value = this.reader.read(depth);
        this.position = this.reader.pos;
        return value;
    }
}
