package unnamed;

/**
 * The step of a secure session's key exchange that asks the issuer to derive and send its key
 * material.
 */
public final class DeriveAction implements Action2 {
    public static final DeriveAction INSTANCE = new DeriveAction();

    private DeriveAction() {
    }

    @Override
    public Object invoke(Object value) {
        return this;
    }

    @Override
    public String toString() {
        return "Derive";
    }
}
