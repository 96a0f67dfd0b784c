package unnamed;

/**
 * The step of a secure session's key exchange that says the exchange is complete.
 */
public final class CompleteAction implements Action2 {
    public static final CompleteAction INSTANCE = new CompleteAction();

    private CompleteAction() {
    }

    @Override
    public Object invoke(Object value) {
        return this;
    }

    @Override
    public String toString() {
        return "Complete";
    }
}
