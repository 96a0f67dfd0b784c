package unnamed;

/**
 * Runs when a result can no longer be shown: the result goes to its release callback, unless it
 * is a failure, which holds nothing to release.
 */
public final class ResultFallback implements Task {
    public final Object value;
    public final Transform release;
    public final int code;

    public ResultFallback(Object value, Transform release, int code) {
        this.value = value;
        this.release = release;
        this.code = code;
    }

    @Override
    public final Object invoke() {
        if (value != null && !(value instanceof Failure) && release != null) {
            release.invoke(value);
        }
        return Unit.INSTANCE;
    }
}
