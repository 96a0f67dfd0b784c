package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** The live data connection a client context holds, opened for one live backend. */
public final class TunnelConnection implements AutoCloseable {
    public final ControlSocialLiveBackend owner;
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public TunnelConnection(ControlSocialLiveBackend owner) {
        this.owner = owner;
    }

    public final boolean isOpen() {
        return !closed.get();
    }

    @Override
    public final void close() {
        closed.set(true);
    }
}
