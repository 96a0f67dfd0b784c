package unnamed;

/** Thrown when the private things changed under an operation, so the list must be read again. */
public final class ReloadRequired extends IllegalStateException {
    public ReloadRequired() {
        super("Private things changed; reload required");
    }
}
