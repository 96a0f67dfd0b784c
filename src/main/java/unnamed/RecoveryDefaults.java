package unnamed;

/**
 * Marks the recovery file's initial state, before anything was saved: no receipt and no pending
 * write.
 */
public final class RecoveryDefaults {
    public static final RecoveryDefaults DEFAULT = new RecoveryDefaults();

    private RecoveryDefaults() {
    }
}
