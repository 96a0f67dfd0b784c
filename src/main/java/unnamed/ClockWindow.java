package unnamed;

/**
 * The time window of one probed exchange: the clock it is stamped with, when the request went out
 * (sentAt) and when the reply came back (receivedAt).
 */
public final class ClockWindow {
    public final int mode;
    public final Task clock;
    public long sentAt;
    public long receivedAt;

    public ClockWindow(int mode, Task clock) {
        this.mode = mode;
        this.clock = clock;
    }
}
