package unnamed;

/**
 * Thrown by the default branch of an exhaustive when (Kotlin's NoWhenBranchMatchedException).
 */
public final class NoBranchMatchedException extends RuntimeException {
    public final int kind;

    public NoBranchMatchedException(int kind) {
        this.kind = kind;
    }
}
