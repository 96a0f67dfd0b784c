package unnamed;

/**
 * A Result failure under its short name.
 */
public final class ek1 extends Failure {
    public ek1(Throwable exception) {
        super(exception);
    }
}
