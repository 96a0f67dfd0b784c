package unnamed;

/** A promise bound to an event executor. */
public class ErrorBase extends Renderer {
    public ErrorBase(ThreadMatcher executor) {
        super(executor);
    }
}
