package unnamed;

/**
 * A one-argument function that keeps nothing: the message sink of a short-lived notify client that
 * only submits. The reader wipes each message once the sink returns.
 */
public final class TaskFactory implements Transform {
    public final int mode;

    public TaskFactory(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        // Mode 22 is the only one its callers build: the message is dropped.
        return Unit.INSTANCE;
    }
}
