package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

/**
 * Runs beside a started stream on the context's executor and closes the stream as soon as its
 * connection or managed session ends, or the context stops accepting streams.
 */
public final class StreamPump implements Runnable {
    public final ClientContext host;
    public final StreamSession session;
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public StreamPump(ClientContext host, StreamSession session) {
        this.host = host;
        this.session = session;
    }

    @Override
    public final void run() {
        while (!closed.get() && session.isOpen() && host.isAccepting()) {
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(250L));
        }
        if (closed.compareAndSet(false, true)) {
            session.close();
        }
    }
}
