package unnamed;

/**
 * A NOTIFY key the relay confirmed as forgotten (settled) on a lane's connection. Start and end map
 * to epoch and listener.
 */
public final class ForgetEvent implements Span {
    public final Lane lane;
    public final long epoch;
    public final long listener;
    public final String key;

    public ForgetEvent(Lane lane, long epoch, long listener, String key) {
        this.lane = lane;
        this.epoch = epoch;
        this.listener = listener;
        this.key = key;
    }

    @Override
    public final long start() {
        return this.epoch;
    }

    @Override
    public final long end() {
        return this.listener;
    }

    @Override
    public final Lane getRange() {
        return this.lane;
    }
}
