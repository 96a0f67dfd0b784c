package unnamed;

/** Lowercase hex text of bytes. */
public final class HexText {
    private HexText() {
    }

    public static String encode(byte[] bytes) {
        return ExceptionUtil.toHex(bytes);
    }
}
