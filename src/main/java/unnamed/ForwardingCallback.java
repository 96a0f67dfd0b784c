package unnamed;

/**
 * What runs once a named table request has finished, picked by mode. Mode 2 forwards the request's
 * outcome to the screen: the table is read again, so it shows the request's effect.
 */
public final class ForwardingCallback implements Supplier {
    public final TableController controller;
    public final String name;
    public final int mode;

    public ForwardingCallback(TableController controller, String name, int mode) {
        this.controller = controller;
        this.name = name;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        if (mode == 2) {
            controller.refresh();
            return Unit.INSTANCE;
        }
        throw new IllegalStateException("No callback for mode " + mode + " of request " + name);
    }
}
