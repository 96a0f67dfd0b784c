package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a new stream channel on an HTTP/2 connection is opened with: the parent channel, the
 * options its config takes and the handler set up on its pipeline.
 */
public final class BootstrapBuilder {
    public final Http2StreamChannel parent;
    public final Map<Message, Object> options = new LinkedHashMap<>();
    public volatile Object handler;

    public BootstrapBuilder(Http2StreamChannel parent) {
        Checks2.checkNotNull(parent, "parentChannel");
        this.parent = parent;
    }

    /** Sets an option of the stream channels; a null value removes it. */
    public BootstrapBuilder option(Message option, Object value) {
        Checks2.checkNotNull(option, "option");
        synchronized (options) {
            if (value == null) {
                options.remove(option);
            } else {
                options.put(option, value);
            }
        }
        return this;
    }

    public BootstrapBuilder handler(Object handler) {
        Checks2.checkNotNull(handler, "handler");
        this.handler = handler;
        return this;
    }
}
