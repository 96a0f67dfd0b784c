package unnamed;

/** Small parsing, numeric and bit-spreading helpers of the bootstrap, document and binary-field code. */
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

    /** The text field under key of a decoded map. */
    public static String segment(LongKeyMap map, int key) {
        return ProtocolCodecs.readString(map, key);
    }

    /** The integer field under key of a decoded map. */
    public static long readInt(LongKeyMap map, int key) {
        return ProtocolCodecs.readLong(map, key);
    }

    /** True when both arrays hold the same bytes, compared in constant time. */
    public static boolean equalBytes(byte[] a, byte[] b) {
        return java.security.MessageDigest.isEqual(a, b);
    }

    /** The big-endian long at offset of bytes. */
    public static long bigEndianToLong(int offset, byte[] bytes) {
        return org.bouncycastle.util.Pack.bigEndianToLong(bytes, offset);
    }

    /** The big-endian int at offset of bytes. */
    public static int bigEndianToInt(int offset, byte[] bytes) {
        return org.bouncycastle.util.Pack.bigEndianToInt(bytes, offset);
    }

    /** The nearest int, halves rounded up; NaN is refused. */
    public static int toInt(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : value < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) Math.round(value);
    }

    /** Splits the even and odd bits of [x] into its low and high halves. */
    public static long deinterleave(long x) {
        return org.bouncycastle.math.raw.Interleave.unshuffle(x);
    }

    /** Spreads the bits of [count] words of [x] into 2 * count words of [zz], a zero between each bit. */
    public static void expandBits(int count, long[] x, long[] zz) {
        org.bouncycastle.math.raw.Interleave.expand64To128(x, 0, count, zz, 0);
    }

    /** The card of a private text: its title (when it has one) over the body, on the theme's paper. */
    public static android.widget.LinearLayout buildTextCard(org.draranex.app.DraraNexActivity activity, String title, String text) {
        ThemeColors theme = activity.theme();
        android.widget.LinearLayout card = new android.widget.LinearLayout(activity);
        card.setOrientation(android.widget.LinearLayout.VERTICAL);
        card.setBackground(TableProtocol.createSolidDrawable(theme.surface, activity.dp(8), theme.border, activity.dp(1)));
        card.setPadding(activity.dp(18), activity.dp(16), activity.dp(18), activity.dp(18));
        if (title != null && !title.isEmpty()) {
            card.addView(TableProtocol.createTitleTextWithDefaults(activity, title, null, 22.0F, 4));
        }
        android.widget.TextView body = TableProtocol.createBodyText(activity, text);
        body.setTextIsSelectable(true);
        card.addView(body);
        return card;
    }
}
