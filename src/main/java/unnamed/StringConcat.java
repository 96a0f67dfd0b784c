package unnamed;

/**
 * String concatenations of the decompiled code.
 */
public final class StringConcat {
    private StringConcat() {
    }

    public static String appendNumber(int value, String before) {
        return before + value;
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    public static String of(String a, String b, String c) {
        return a + b + c;
    }

    public static String triple(String a, String b, String c) {
        return a + b + c;
    }
}
