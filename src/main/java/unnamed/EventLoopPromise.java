package unnamed;

/** A settable future of the event-loop side, notifying its listeners on the given executor. */
public class EventLoopPromise extends Renderer implements EventLoopFuture {
    public EventLoopPromise(ThreadMatcher executor) {
        super(executor);
    }
}
