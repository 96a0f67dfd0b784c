package unnamed;

/**
 * A result held as a value: either the value itself or a FailedResult. exceptionOrNull tells the
 * two apart for any such value.
 */
public final class ResultUnwrapper {
    public final Object value;

    public ResultUnwrapper(Object value) {
        this.value = value;
    }

    /** The failure's throwable, or null when value is a success. */
    public static Throwable exceptionOrNull(Object value) {
        if (value instanceof ResultUnwrapper) {
            value = ((ResultUnwrapper) value).value;
        }
        return value instanceof FailedResult ? ((FailedResult) value).exception : null;
    }

    @Override
    public final String toString() {
        return value instanceof FailedResult ? value.toString() : "Success(" + value + ")";
    }
}
