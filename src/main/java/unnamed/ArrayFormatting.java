package unnamed;

/** Joins the bytes of an array into text, each byte written by the given formatter. */
public final class ArrayFormatting {
    private ArrayFormatting() {
    }

    public static String joinToString(byte[] bytes, Transform formatter) {
        return ByteArrays.joinToString(bytes, formatter);
    }
}
