package unnamed;

import java.util.concurrent.ScheduledFuture;

/** A task scheduled on an event loop, such as a connect timeout, that can still be cancelled. */
public interface TimeoutFuture extends ScheduledFuture<Object> {
}
