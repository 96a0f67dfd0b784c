package unnamed;

/**
 * A Result failure.
 */
public final class ResultFailureValue extends Failure {
    public ResultFailureValue(Throwable exception) {
        super(exception);
    }
}
