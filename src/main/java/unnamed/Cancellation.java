package unnamed;

/**
 * The cancellation check a relay exchange runs between its steps; check() runs the given task,
 * which throws once the exchange must stop (client closed, deadline spent).
 */
public final class Cancellation {
    public final Supplier task;

    public Cancellation(Supplier task) {
        this.task = task;
    }

    public final void check() {
        this.task.invoke();
    }
}
