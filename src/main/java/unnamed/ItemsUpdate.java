package unnamed;

import java.util.List;

/**
 * Hands a table's loaded items to their listener on the main thread, checked there against the
 * request they answer: token is the controller's request counter when the load started, and a
 * load that a newer request has overtaken delivers nothing. mode is the decompiled lambda's kind.
 */
public final class ItemsUpdate implements Runnable {
    public final TableController controller;
    public final long token;
    public final Transform listener;
    public final List items;
    public final int mode;

    public ItemsUpdate(TableController controller, long token, Transform listener, List items, int mode) {
        this.controller = controller;
        this.token = token;
        this.listener = listener;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (this.controller.requestCounter.get() != this.token) {
            return;
        }
        this.listener.invoke(this.items);
    }
}
