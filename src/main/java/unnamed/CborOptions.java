package unnamed;

/**
 * Bounds for encoding and decoding CBOR: nesting depth, number of items and number of bytes.
 */
public final class CborOptions {
    public static final CborOptions DEFAULT = new CborOptions(32, 10000, 1048576);

    public final int maxDepth;
    public final int maxItems;
    public final int maxBytes;

    public CborOptions(int maxDepth, int maxItems, int maxBytes) {
        if (maxDepth < 0 || maxItems < 1 || maxBytes < 1) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        this.maxDepth = maxDepth;
        this.maxItems = maxItems;
        this.maxBytes = maxBytes;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CborOptions)) {
            return false;
        }
        CborOptions that = (CborOptions) other;
        return maxDepth == that.maxDepth && maxItems == that.maxItems && maxBytes == that.maxBytes;
    }

    @Override
    public int hashCode() {
        return (maxDepth * 31 + maxItems) * 31 + maxBytes;
    }

    @Override
    public String toString() {
        return "CborOptions(maxDepth=" + maxDepth + ", maxItems=" + maxItems + ", maxBytes=" + maxBytes + ")";
    }
}
