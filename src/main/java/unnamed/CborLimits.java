/*
 * Holds five size limits for decoding CBOR envelopes and checks them once, when the object is
 * built. The four-argument constructor turns a bitmask into default values and then passes them to
 * the five-argument one, so both paths go through the same checks. equals, hashCode and toString
 * all work on the five fields. reject is a static helper that always throws a
 * RelayServiceException for the given kind.
 */
package unnamed;

/**
 * Limits applied while decoding CBOR envelopes.
 */
public final class CborLimits {
    public final int maxBytes;
    public final int maxDepth;
    public final int maxTokens;
    public final int maxMapPairs;
    public final int maxArrayLength;

    public CborLimits(
            int maxBytes,
            int maxDepth,
            int maxTokens,
            int maxMapPairs,
            int maxArrayLength) {
        this.maxBytes = maxBytes;
        this.maxDepth = maxDepth;
        this.maxTokens = maxTokens;
        this.maxMapPairs = maxMapPairs;
        this.maxArrayLength = maxArrayLength;

        // The fields are assigned before the checks run. maxBytes and maxTokens must be at least
        // 1, while maxDepth, maxMapPairs and maxArrayLength may be 0. Every failure raises the
        // same "Failed requirement." message through ErrorReporter, so the message does not say
        // which limit was wrong.
        boolean invalid = maxBytes < 1;
        if (invalid) {
            ErrorReporter.throwIllegalArgument("Failed requirement.");
            throw null;
        }

        invalid = maxDepth < 0;
        if (invalid) {
            ErrorReporter.throwIllegalArgument("Failed requirement.");
            throw null;
        }

        invalid = maxTokens < 1;
        if (invalid) {
            ErrorReporter.throwIllegalArgument("Failed requirement.");
            throw null;
        }

        invalid = maxMapPairs < 0;
        if (invalid) {
            ErrorReporter.throwIllegalArgument("Failed requirement.");
            throw null;
        }

        invalid = maxArrayLength < 0;
        if (invalid) {
            ErrorReporter.throwIllegalArgument("Failed requirement.");
            throw null;
        }
    }

    /**
     * @param maxBytes     Max envelope bytes.
     * @param maxDepth     Max nesting depth.
     * @param maxTokens    Max CBOR items.
     * @param defaultsMask Bits 0, 1 and 2 replace maxBytes, maxDepth and maxTokens with their defaults;
     *                     bit 4 selects 64 instead of 256 for maxArrayLength. maxMapPairs is always 32.
     */
    public CborLimits(int maxBytes,
                      int maxDepth,
                      int maxTokens,
                      int defaultsMask) {
        // Example: a mask of 0b10101 gives maxBytes 16384, maxDepth as passed, maxTokens 256,
        // maxMapPairs 32 and maxArrayLength 64. A mask of 0 keeps the three passed values and
        // gives 32 and 256. Bit 3 is never read. A negative maxDepth fails the checks only when
        // bit 1 is clear, because a set bit replaces it with 8.
        this(
                (defaultsMask & 0b1) != 0b0
                        ? 16384
                        : maxBytes,
                (defaultsMask & 0b10) != 0b0
                        ? 8
                        : maxDepth,
                (defaultsMask & 0b100) != 0b0
                        ? 256
                        : maxTokens,
                32,
                (defaultsMask & 0b10000) != 0b0
                        ? 64
                        : 256
        );
    }

    /** Throws the relay-service error of the given kind. */
    public static void reject(ErrorKind2 kind) {
        // Declared void but never returns normally, so callers can use it as a plain statement.
        throw new RelayServiceException(kind);
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof CborLimits) {
                CborLimits other = (CborLimits) o;
                if (maxBytes == other.maxBytes && maxDepth == other.maxDepth && maxTokens == other.maxTokens
                        && maxMapPairs == other.maxMapPairs && maxArrayLength == other.maxArrayLength) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines all five fields in declaration order with the multiplier 31. equals compares
        // the same five fields, so equal limits produce equal hashes.
        int result = Integer.hashCode(maxBytes) * 31;
        result = HashUtil.hashInts(maxDepth, result, 31);
        result = HashUtil.hashInts(maxTokens, result, 31);
        result = HashUtil.hashInts(maxMapPairs, result, 31);
        return Integer.hashCode(maxArrayLength) + result;
    }

    @Override
    public final String toString() {
        // The printed label is GateBV2CborLimits, not the class name, so log searches must use
        // that prefix.
        return HashUtil.concatIntPair("GateBV2CborLimits(maxBytes=", maxBytes, ", maxDepth=", maxDepth, ", maxTokens=")
                .append(maxTokens)
                .append(", maxMapPairs=").append(maxMapPairs)
                .append(", maxArrayLength=").append(maxArrayLength)
                .append(")").toString();
    }
}
