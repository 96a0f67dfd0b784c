package unnamed;

/**
 * HashUtil helpers under another name.
 */
public final class CoreHelpers {
    private CoreHelpers() {
    }

    public static boolean matchesRegex(String pattern, String input) {
        return HashUtil.matchesRegex(pattern, input);
    }

    public static int mixHash(int value, int accumulated, int multiplier) {
        return HashUtil.hashInts(value, accumulated, multiplier);
    }

    public static StringBuilder startBuilder(String a, int first, String middle, int second, String end) {
        return HashUtil.concatIntPair(a, first, middle, second, end);
    }
}
