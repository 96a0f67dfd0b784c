package unnamed;

/**
 * A failed outcome held as a value, in place of the result it stands for: a Result's Failure.
 */
public final class ResultFailure extends Failure {

    public ResultFailure(Throwable exception) {
        super(exception);
        exception.getClass();
    }
}
