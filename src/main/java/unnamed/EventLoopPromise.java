package unnamed;

/** A settable future of the event-loop side, notifying its listeners on the given executor. */
public class EventLoopPromise extends Renderer implements mj0 {
    public EventLoopPromise(ThreadMatcher executor) {
        super(executor);
    }
}
