package unnamed;

/** A settable future of the event-loop side, notifying its listeners on the given executor. */
public class dv extends Renderer implements EventLoopFuture {
    public dv(ThreadMatcher executor) {
        super(executor);
    }
}
