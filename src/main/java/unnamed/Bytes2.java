package unnamed;

/** Small parsing and numeric helpers of the bootstrap and document code. */
public final class Bytes2 {
    private Bytes2() {
    }

    /** A SHA-256 digest given as 64 lowercase hex digits. */
    public static HexDigest parseDigest(String hex) {
        if (hex == null || !hex.matches("[0-9a-f]{64}")) {
            Preconditions.fail(VerificationError2.INVALID_VALUE, "Expected 32-byte lowercase hex", null);
            throw null;
        }
        return new HexDigest(hex);
    }

    /** The nearest int, halves rounded up; NaN is refused. */
    public static int toInt(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : value < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) Math.round(value);
    }
}
