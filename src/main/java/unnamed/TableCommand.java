package unnamed;

/**
 * A note ("biglietto") command for one table, run on the table controller's worker; the table's
 * outbox entry as it stands afterwards (null when there is none) goes to callback on the main
 * thread. Mode 24 checks the delivery: the outbox entry is read again against the table's notes.
 * Mode 25 retries it: the same check, then the offers due to the people seated are sent again.
 */
public final class TableCommand implements Task {
    public final int mode;
    public final TableController controller;
    public final String tableId;
    public final Transform callback;

    public TableCommand(TableController controller, String tableId, Transform callback, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.tableId = tableId;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        TableController controller = this.controller;
        new RelationDeleteTask(controller, this.tableId, 1).execute();
        if (this.mode == 25) {
            controller.scheduleRefresh();
        }
        final SocialNoteOutbox outbox = controller.requireSession().conditionHost.findOutbox(this.tableId);
        final Transform callback = this.callback;
        controller.mainHandler.post(new ActionRunnable(2, callback, outbox));
        return Unit.INSTANCE;
    }
}
