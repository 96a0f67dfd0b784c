package unnamed;

/** Argument checks that fail with an exception naming the parameter. */
public final class ParamChecks {
    private ParamChecks() {
    }

    public static <T> T checkParameter(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name);
        }
        return value;
    }
}
