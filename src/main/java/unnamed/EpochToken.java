package unnamed;

/**
 * The epoch of an app session as it stood when a check was set up; the check holds only while the
 * session is still in that epoch.
 */
public final class EpochToken {
    public final long epoch;

    public EpochToken(long epoch) {
        this.epoch = epoch;
    }
}
