/*
 * Holds three CBOR decoding limits as a value type: equal limits compare and hash equal, and
 * toString prints all three.
 */
package unnamed;

public final class CborLimits2
{
    public static final CborLimits2 DEFAULT;
    public final int maxDepth;
    public final int maxItems;
    public final int maxBytes;

    static {
        // Defaults are depth 32, 10000 items and 1048576 bytes, which is 1 MiB.
        DEFAULT = new CborLimits2(32, 10000, 1048576);
    }

    public CborLimits2(final int maxDepth, final int maxItems, final int maxBytes) {
        this.maxDepth = maxDepth;
        this.maxItems = maxItems;
        this.maxBytes = maxBytes;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this != o) {
            if (!(o instanceof CborLimits2)) {
                return false;
            }
            final CborLimits2 cborLimits = (CborLimits2)o;
            if (this.maxDepth != cborLimits.maxDepth || this.maxItems != cborLimits.maxItems || this.maxBytes != cborLimits.maxBytes) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the same three fields that equals compares, folding depth, then items, then
        // bytes with multiplier 31.
        return Integer.hashCode(this.maxBytes) + HashUtil.hashInts(this.maxItems, Integer.hashCode(this.maxDepth) * 31, 31);
    }

    @Override
    public final String toString() {
        return HashUtil.concatIntPair("CborLimits(maxDepth=", this.maxDepth, ", maxItems=", this.maxItems, ", maxBytes=").append(this.maxBytes).append(")").toString();
    }
}
