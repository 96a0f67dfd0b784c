package unnamed;

/**
 * A Result failure under its short name.
 */
public final class ResultFailureValue extends Failure {
    public ResultFailureValue(Throwable exception) {
        super(exception);
    }
}
