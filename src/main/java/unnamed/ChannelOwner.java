package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Hands out one channel at a time: current is the promise of the channel now held, and releasing
 * it lets the owner hand out the next.
 */
public final class ChannelOwner {
    private final AtomicReference<Callback3> current = new AtomicReference<>();

    public ChannelOwner(Callback3 current) {
        this.current.set(current);
    }

    public Callback3 current() {
        return this.current.get();
    }

    /** Gives the channel back; only the one currently held is released. */
    public void release(Callback3 info) {
        if (info != null) {
            this.current.compareAndSet(info, null);
        }
    }
}
