package unnamed;

/**
 * HashUtil under a second name, with the helpers only its callers use: hash steps, string
 * builders and a clamp.
 */
public final class CryptoUtil extends HashUtil {
    public static int hashInt(int value, int accumulated, int multiplier) {
        return hashInts(value, accumulated, multiplier);
    }

    public static int combineHash(int value, int accumulated, int multiplier) {
        return hashInts(value, accumulated, multiplier);
    }

    public static int hashStep(int value, int accumulated, int multiplier) {
        return hashInts(value, accumulated, multiplier);
    }

    public static int combineHash(int accumulated, int multiplier, String s) {
        return hashString(accumulated, multiplier, s);
    }

    public static int hashStep(int accumulated, int multiplier, String s) {
        return hashString(accumulated, multiplier, s);
    }

    public static int mixHash(int accumulated, int multiplier, String s) {
        return hashString(accumulated, multiplier, s);
    }

    public static int hashLongStep(int accumulated, int multiplier, long value) {
        return hashLong(accumulated, multiplier, value);
    }

    public static int combineBoolean(int accumulated, int multiplier, boolean value) {
        return hashBoolean(accumulated, multiplier, value);
    }

    public static int combineLong(int accumulated, int multiplier, long value) {
        return hashLong(accumulated, multiplier, value);
    }

    public static int hashArrayStep(byte[] bytes, int accumulated, int multiplier) {
        return hashBytes(bytes, accumulated, multiplier);
    }

    public static int hashBytesStep(byte[] bytes, int accumulated, int multiplier) {
        return hashBytes(bytes, accumulated, multiplier);
    }

    public static byte[] digest(String algorithm, byte[] input) {
        return digest2(algorithm, input);
    }

    public static boolean matches(String pattern, String input) {
        return matchesRegex(pattern, input);
    }

    public static boolean matchesInput(String pattern, String unused, String input) {
        return matchesRegexBoth(pattern, unused, input);
    }

    public static String concat(int value, String before, String after) {
        return concatIntMiddle(value, before, after);
    }

    public static String join(int value, String before, String after) {
        return concatIntMiddle(value, before, after);
    }

    public static String wrap(int value, String before, String after) {
        return concatIntMiddle(value, before, after);
    }

    public static String wrapNumber(int value, String before, String after) {
        return concatIntMiddle(value, before, after);
    }

    public static StringBuilder builderOf(String a, String b, String c, String d, String e) {
        return concatAll(a, b, c, d, e);
    }

    public static StringBuilder newBuilder(String a, String b, String c, String d, String e) {
        return concatAll(a, b, c, d, e);
    }

    public static StringBuilder newBuilder(String a, int first, String middle, int second, String end) {
        return concatIntPair(a, first, middle, second, end);
    }

    public static StringBuilder startBuilder(String a, int first, String middle, int second, String end) {
        return concatIntPair(a, first, middle, second, end);
    }

    public static void appendField(StringBuilder builder, String a, long value, String b) {
        appendLongPart(builder, a, value, b);
    }

    public static void appendLong(StringBuilder builder, String a, long value, String b) {
        appendLongPart(builder, a, value, b);
    }

    public static void appendParts(StringBuilder builder, String a, String b, String c, String d) {
        appendAllParts(builder, a, b, c, d);
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Opens a page bundle; strict also inflates PNG pages to check them fully. */
    public static BundleReader open(boolean strict, byte[] blob) {
        return new BundleReader(PngCodec.parseImage(strict, blob), blob);
    }
}
