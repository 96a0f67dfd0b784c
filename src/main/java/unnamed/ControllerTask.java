package unnamed;

/**
 * Work queued on the table controller's scheduler. Kind 9 refreshes the controller after the
 * recovery screen changed the account: it runs only while the controller still shows that account
 * (same account id and generation, both may be null), so a refresh queued for an account that has
 * since been replaced is dropped. Kind 4 is the same refresh queued by the recovery screen's
 * reconcile once the account is READY, with the account's recovery entries at that moment.
 */
public final class ControllerTask implements Runnable {
    public final int kind;
    public final TableController controller;
    public final String accountId;
    public final Long accountGeneration;
    public final java.util.List entries;

    public ControllerTask(TableController controller, String accountId, Long accountGeneration, int kind) {
        this(controller, accountId, accountGeneration, java.util.Collections.emptyList(), kind);
    }

    public ControllerTask(TableController controller, String accountId, Long accountGeneration, java.util.List entries, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.accountId = accountId;
        this.accountGeneration = accountGeneration;
        this.entries = entries;
    }

    @Override
    public final void run() {
        TableController controller = this.controller;
        AccountSnapshot shown = controller.state.session;
        String shownId = shown != null ? shown.detail : null;
        Long shownGeneration = shown != null ? shown.expiresAt : null;
        if (shown != null && !(java.util.Objects.equals(shownId, this.accountId)
                && java.util.Objects.equals(shownGeneration, this.accountGeneration))) {
            return;
        }
        controller.reconcileSession();
        controller.refresh();
        controller.scheduleSessionCheck();
    }
}
