package unnamed;

import java.util.concurrent.Future;

/**
 * Work queued on the table controller's scheduler. Kind 9 refreshes the controller after the
 * recovery screen changed the account: it runs only while the controller still shows that account
 * (same account id and generation, both may be null), so a refresh queued for an account that has
 * since been replaced is dropped. Kind 4 is the same refresh queued by the recovery screen's
 * reconcile once the account is READY, with the account's recovery entries at that moment.
 * Kind 10 loads message first for listener second, then runs the Task third; kind 12 (on the main
 * thread) runs the screen action first and lets the next one start; kind 13 runs the Supplier first,
 * then second when given, and drops the job held in third[0] from the controller's jobs; kind 14 runs
 * a table action with the table's note outbox, kind 15 an offer's upload.
 */
public final class ControllerTask implements Runnable {
    public final int kind;
    public final TableController controller;
    public final String accountId;
    public final Long accountGeneration;
    public final java.util.List entries;
    public final Object first;
    public final Object second;
    public final Object third;

    public ControllerTask(TableController controller, String accountId, Long accountGeneration, int kind) {
        this(controller, accountId, accountGeneration, java.util.Collections.emptyList(), kind);
    }

    public ControllerTask(TableController controller, String accountId, Long accountGeneration, java.util.List entries, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.accountId = accountId;
        this.accountGeneration = accountGeneration;
        this.entries = entries;
        this.first = null;
        this.second = null;
        this.third = null;
    }

    public ControllerTask(TableController controller, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.accountId = null;
        this.accountGeneration = null;
        this.entries = java.util.Collections.emptyList();
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        TableController controller = this.controller;
        switch (this.kind) {
            case 10:
                try {
                    new DispatchTask3(controller, (String) this.first, (StateListener) this.second, 24).invoke();
                } finally {
                    ((Task) this.third).invoke();
                }
                return;
            case 12:
                try {
                    ((Supplier) this.first).invoke();
                } finally {
                    controller.actionRunning.set(false);
                }
                return;
            case 13: {
                Future[] self = (Future[]) this.third;
                try {
                    ((Supplier) this.first).invoke();
                } finally {
                    if (this.second != null) {
                        ((Supplier) this.second).invoke();
                    }
                    if (self[0] != null) {
                        controller.jobs.remove(self[0]);
                    }
                }
                return;
            }
            case 14: {
                // A table action on the worker with the table's note outbox (null while it has
                // none), then the Supplier third on the main thread.
                AppSession current = (AppSession) this.first;
                ValuePair action = (ValuePair) this.second;
                ConditionHost host = current != null ? current.conditionHost : null;
                ((Transform) action.second).invoke(host != null ? host.findOutbox((String) action.first) : null);
                controller.mainHandler.post(new ActionRunnable(7, this.third));
                return;
            }
            case 15: {
                // An offer's upload (first) on the worker; the callback (second) hears on the main
                // thread whether it was handed to the table.
                boolean handed = false;
                try {
                    ((RelayConnectTask) this.first).get();
                    handed = true;
                } catch (RuntimeException e) {
                    handed = false;
                } finally {
                    controller.mainHandler.post(new ActionRunnable(2, this.second, handed));
                }
                return;
            }
            default:
                break;
        }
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
