package unnamed;

/**
 * Receipt keys to check against the lane's pending notices; the router closes them after use. Start
 * and end map to epoch and listener.
 */
public final class VerifyEvent implements Span {
    public final Lane lane;
    public final long epoch;
    public final long listener;
    public final SessionKeys keys;

    public VerifyEvent(Lane lane, long epoch, long listener, SessionKeys keys) {
        this.lane = lane;
        this.epoch = epoch;
        this.listener = listener;
        this.keys = keys;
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
