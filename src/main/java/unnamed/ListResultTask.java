package unnamed;

import java.util.List;

/**
 * Hands a thing's note list, read again after a note was left, to its listener on the main
 * thread, while the controller's screen is active and the thing's buffer can still be read.
 * mode is the decompiled lambda's kind.
 */
public final class ListResultTask implements Runnable {
    public final TableController controller;
    public final SecureBuffer document;
    public final Transform listener;
    public final List items;
    public final int mode;

    public ListResultTask(TableController controller, SecureBuffer document, Transform listener, List items, int mode) {
        this.controller = controller;
        this.document = document;
        this.listener = listener;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (!this.controller.active || !this.document.isUsable()) {
            return;
        }
        this.listener.invoke(this.items);
    }
}
