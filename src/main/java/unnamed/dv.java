package unnamed;

/** A settable future of the event-loop side, notifying its listeners on the given executor. */
public class dv extends Renderer implements mj0 {
    public dv(ThreadMatcher executor) {
        super(executor);
    }
}
