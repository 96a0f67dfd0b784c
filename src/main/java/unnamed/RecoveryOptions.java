package unnamed;

/**
 * How an account's root is rotated when it is unlocked: the epoch the rotated root is bound to, as
 * a kit's epoch key is bound to its epoch.
 */
public final class RecoveryOptions {
    public final long epoch;

    public RecoveryOptions(long epoch) {
        this.epoch = epoch;
    }
}
