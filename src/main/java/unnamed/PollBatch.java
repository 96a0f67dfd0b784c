package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** One poll request: its version, whether it is urgent, its header and query options and the items it asks for. */
public final class PollBatch implements AutoCloseable {
    public final int version;
    public final boolean urgent;
    public final EmptyOptions headers;
    public final EmptyOptions options;
    public final List items;
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public PollBatch(int version, boolean urgent, EmptyOptions headers, EmptyOptions options, List items) {
        this.version = version;
        this.urgent = urgent;
        this.headers = headers;
        this.options = options;
        this.items = new ArrayList(items);
    }

    @Override
    public final void close() {
        if (closed.compareAndSet(false, true)) {
            items.clear();
        }
    }
}
