package unnamed;

/**
 * Makes the entry a SessionKeyHolder keeps for a handshake stage the first time the stage is
 * reached: the monotonic time (System.nanoTime) of that moment.
 */
public final class PipePlanner2 {
    public static final PipePlanner2 DEFAULT = new PipePlanner2();

    public final Long create() {
        return System.nanoTime();
    }
}
