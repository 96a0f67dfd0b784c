package unnamed;

/** The store's slot for the one recovery continuation approval that may be used now. */
public final class LeaseSlot {
    public final RecoveryToken token;

    public LeaseSlot(RecoveryToken token) {
        this.token = token;
    }

    @Override
    public final String toString() {
        return "LeaseSlot(REDACTED)";
    }
}
