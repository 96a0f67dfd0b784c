package unnamed;

/** Passes the outcome of one future on to a promise. */
public final class Notifier2 {
    private static final Logger2 LOG = LoggerFactory3.getLogger(Notifier2.class.getName());

    private Notifier2() {
    }

    /**
     * When the future completes, the sink is offered the completed future, or the cause when it
     * failed. With logFailure, an outcome the sink no longer takes is logged.
     */
    public static void dispatch(boolean logFailure, ResultFuture future, ResultSink sink) {
        future.addListener(new CompletionListener2(sink, Boolean.valueOf(logFailure), 6));
    }

    /** The sink is offered the completed future, or its cause when it failed. */
    public static void offer(ResultFuture f, ResultSink sink, boolean logFailure) {
        if (!sink.accept(f.isSuccess() ? f : f.cause()) && logFailure) {
            LOG.warn("Failed to pass the outcome of {} on to {}", f, sink);
        }
    }

    /**
     * When the future completes, the promise gets the same success, failure or cancellation; when
     * the promise is cancelled first, so is the future. With logFailure, an outcome the promise
     * can no longer take is logged.
     */
    public static void link(boolean logFailure, ResultFuture future, Completion promise) {
        promise.addListener(new CompletionCallback(1, future));
        future.addListener(new CompletionListener2(promise, Boolean.valueOf(logFailure), 7));
    }

    /** The promise gets the completed future's success, failure or cancellation. */
    public static void pass(ResultFuture f, Completion promise, boolean logFailure) {
        boolean taken;
        if (f.isSuccess()) {
            taken = promise.complete(f.getNow());
        } else if (f.isCancelled()) {
            taken = promise.cancel(false);
        } else {
            taken = promise.completeExceptionally(f.cause());
        }
        if (!taken && logFailure) {
            LOG.warn("Failed to pass the outcome of {} on to {}", f, promise);
        }
    }
}
