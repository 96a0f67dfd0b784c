package unnamed;

/**
 * Thrown by the default branch of an exhaustive when (Kotlin's NoWhenBranchMatchedException).
 */
public final class ri extends RuntimeException {
    public final int kind;

    public ri(int kind) {
        this.kind = kind;
    }
}
