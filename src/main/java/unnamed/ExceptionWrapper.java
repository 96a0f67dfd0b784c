/*
 * An ErrorBase built from a ThreadMatcher that adds no state or behaviour.
 */
package unnamed;

public final class ExceptionWrapper extends ErrorBase {
    public ExceptionWrapper(ThreadMatcher threadMatcher) {
        super(threadMatcher);
    }
}
