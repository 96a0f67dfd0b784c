package unnamed;

/**
 * The read timing of a tunnel session: how many end-to-end reads completed and the time they
 * took in total.
 */
public final class WindowState {
    public final long count;
    public final long elapsed;

    public WindowState(long count, long elapsed) {
        this.count = count;
        this.elapsed = elapsed;
    }

    @Override
    public final String toString() {
        return "WindowState(count=" + this.count + ", elapsed=" + this.elapsed + ")";
    }
}
