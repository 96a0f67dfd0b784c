package unnamed;

/** Ends a generated toString: appends the last value and the closing text. */
public final class StringSupport {
    private StringSupport() {
    }

    public static String appendEnd(StringBuilder builder, Object value, String end) {
        return builder.append(value).append(end).toString();
    }
}
