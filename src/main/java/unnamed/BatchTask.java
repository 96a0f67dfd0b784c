package unnamed;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A table step run on the controller's scheduler, chosen by mode. Mode 3 files a member's loaded
 * catalog (its table cards) in the page state under the member's id, as long as the controller is
 * still active on the same live table.
 */
public final class BatchTask implements Runnable {
    /** Every copy bit but extras (256): the page keeps all other fields. */
    private static final int KEEP_ALL_BUT_EXTRAS = 131071 & ~256;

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
            TavoloPage page = controller.state;
            LinkedHashMap extras = new LinkedHashMap(page.extras);
            extras.put(table.name, rows);
            controller.setState(TavoloPage.copy(page, null, null, null, null, null, null, null, extras, null, false,
                    null, null, null, null, null, KEEP_ALL_BUT_EXTRAS));
        }
    }
}
