package unnamed;

/**
 * Callback with separate success and failure hooks, each taking an untyped value.
 */
public abstract class ValueObserver {
    public abstract void onSuccess(Object value);
    public abstract void onFailure(Object error);
}
