package unnamed;

/**
 * The data stream of a live table: the channel of the transfer running on it, while one runs, so
 * that leaving the screen can stop it; empty while no transfer runs.
 */
public final class LiveStream {
    private volatile Channel3 active;

    public final Channel3 activeChannel() {
        return this.active;
    }
}
