package unnamed;

/**
 * A dial of a lane that produced a notify connection; the router adopts it if the epoch and
 * listener are still current. Start and end map to epoch and listener.
 */
public final class ConnectEvent implements Span {
    public final Lane lane;
    public final long epoch;
    public final long listener;
    public final RelayNotifyClient connection;

    public ConnectEvent(Lane lane, long epoch, long listener, RelayNotifyClient connection) {
        this.lane = lane;
        this.epoch = epoch;
        this.listener = listener;
        this.connection = connection;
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
