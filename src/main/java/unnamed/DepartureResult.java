package unnamed;

/** A table departure reconciled with the table it leaves: the table as revised by the departure. */
public final class DepartureResult {
    public final Controller controller;
    public final Controller base;

    public DepartureResult(Controller controller, Controller base) {
        this.controller = controller;
        this.base = base;
    }
}
