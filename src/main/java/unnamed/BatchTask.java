package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A table step run on the controller's scheduler, chosen by mode. Mode 3 files a member's loaded
 * catalog (its table cards) in the page state under the member's id (DispatchAction 0), as long
 * as the controller is still active on the same live table.
 */
public final class BatchTask implements Runnable {
    public final List rows;
    public final TableController controller;
    public final LiveTableHandle connection;
    public final SessionRecord table;
    public final int mode;

    public BatchTask(List rows, TableController controller, LiveTableHandle connection, SessionRecord table, int mode) {
        this.rows = rows;
        this.controller = controller;
        this.connection = connection;
        this.table = table;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (this.mode != 3) {
            throw new IllegalStateException("No batch step for mode " + this.mode);
        }
        synchronized (controller.stateLock) {
            if (!controller.active || controller.connection != connection) {
                return;
            }
            // DispatchAction 0 files the rows only while the page shows this table and the member
            // is present; otherwise it gives null and the page stays as it is.
            TavoloPage next = (TavoloPage) new DispatchAction(connection, table, new ArrayList(rows), 0).dispatch(controller.state);
            if (next != null) {
                controller.setState(next);
            }
        }
    }
}
