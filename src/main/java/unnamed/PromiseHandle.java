package unnamed;

/** A channel promise as wrapped by other promises: it also tells whether it can still be cancelled. */
public interface PromiseHandle extends ChannelPromise {
    boolean isCancellable();

    @Override
    default PromiseHandle unvoid() {
        return this;
    }
}
