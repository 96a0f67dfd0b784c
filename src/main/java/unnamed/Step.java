package unnamed;

/**
 * A step of entering a table's media, chosen by mode. Mode 8 prepares the entry: it gives the
 * controller's live table when the request still holds, the import is still the current one and
 * the table is open and takes the import's audience; otherwise null, and nothing is entered.
 */
public final class Step implements Task {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int mode;

    public Step(Object first, Object second, Object third, Object fourth, int mode) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        if (this.mode != 8) {
            throw new IllegalStateException("Unknown step " + this.mode);
        }
        Task request = (Task) this.first;
        TableController controller = (TableController) this.second;
        MediaImportTarget target = (MediaImportTarget) this.third;
        LiveTableHandle table = controller.connection;
        if ((Boolean) request.invoke() && table != null && table.isOpen() && controller.isImportCurrent(target)
                && TableController.isAllowedRecipient(table, target.mediaKind)) {
            return table;
        }
        return null;
    }
}
