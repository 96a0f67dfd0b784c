package unnamed;

/**
 * Callback with separate success and failure hooks, each taking an untyped value.
 */
public abstract class ValueObserver implements BaseLease {
    public abstract void onSuccess(Object value);
    public abstract void onFailure(Object error);

    /** Gives a pooled object back: the same as onSuccess. */
    @Override
    public void recycle(Object value) {
        onSuccess(value);
    }
}
