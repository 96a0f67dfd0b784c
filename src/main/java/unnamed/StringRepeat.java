package unnamed;

/**
 * Kotlin's string repeat (b0).
 */
public final class StringRepeat {
    private StringRepeat() {
    }

    public static String b0(int count, String text) {
        return Strings.repeat(count, text);
    }
}
