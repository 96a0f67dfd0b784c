package unnamed;

/**
 * What an unpacked recovery kit yields for checking a route: the account key it belongs to and the
 * pin key it was sealed under.
 */
public final class UnpackedState {
    public final ImmutableBytes accountKey;
    public final ImmutableBytes pinKey;

    public UnpackedState(ImmutableBytes accountKey, ImmutableBytes pinKey) {
        this.accountKey = accountKey;
        this.pinKey = pinKey;
    }

    @Override
    public final String toString() {
        // Key bytes stay out of logs.
        return "UnpackedState(REDACTED)";
    }
}
