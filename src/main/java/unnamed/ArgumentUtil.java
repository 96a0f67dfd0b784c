package unnamed;

/** Throws for an argument outside what the field accepts. */
public final class ArgumentUtil {
    private ArgumentUtil() {
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
