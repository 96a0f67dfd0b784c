package unnamed;

/**
 * A plain object used only as a monitor: holders synchronize on it. The mode tells the owner that
 * made it (26: the trust state holder).
 */
public final class MonitorToken {
    public final int mode;

    public MonitorToken(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "MonitorToken(" + this.mode + ")";
    }
}
