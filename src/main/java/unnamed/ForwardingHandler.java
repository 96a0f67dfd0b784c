/*
 * Pool that answers resolve by passing the observer straight to the wrapped provider and returning
 * its result.
 */
package unnamed;

public final class ForwardingHandler extends Pool {
    public final ValueProvider delegate;

    public ForwardingHandler(ValueProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Object resolve(ValueObserver television) {
        return this.delegate.resolve(television);
    }
}
