package unnamed;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The route side of an in-person exchange: the latest known remote account, and the events
 * (route updates, observed returns) published for the exchange's listener to take in order.
 */
public final class RouteEvents {
    public final LinkedBlockingQueue events = new LinkedBlockingQueue();
    private volatile RemoteAccount latest;

    public final RemoteAccount latest() {
        return latest;
    }

    public final void update(RemoteAccount account) {
        this.latest = account;
    }

    public final void publish(Object event) {
        events.add(event);
    }

    public final Object take() throws InterruptedException {
        return events.take();
    }
}
