/*
 * Runs one Task for a recovery coordinator and turns a failure into changes to the coordinator's
 * state. On an exception it moves the coordinator's request counter 5000 ms past the
 * elapsedRealtime clock. It tears down the inbox session when the failure is STALE or the session
 * is no longer current, and it picks a user message from the failure's operation. The secondary
 * flag decides which of the coordinator's completing or refreshing flags is cleared afterwards,
 * and whether a message is shown for every failure.
 */
package unnamed;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one task and always releases the flag it was started under.
 */
public final class RecoveryRunnable implements Runnable {

    public final Task task;
    public final RecoveryCoordinator owner;
    /**
     * True selects the completing flag and shows a message for any failure; false selects the
     * refreshing flag.
     */
    public final boolean secondary;

    public RecoveryRunnable(Task task, RecoveryCoordinator owner, boolean secondary) {
        this.task = task;
        this.owner = owner;
        this.secondary = secondary;
    }

    @Override
    public final void run() {
        Task task = this.task;
        RecoveryCoordinator this$0 = this.owner;
        boolean z = this.secondary;
        try {
            task.execute();
        } catch (Exception th) {
            // Stores a time 5000 ms ahead on the elapsedRealtime clock. It is set before any other
            // handling, so it applies to every caught failure.
            this$0.requestCounter.set(SystemClock.elapsedRealtime() + 5000L);
            RecoveryOperationRejectedException roe;
            if (th instanceof RecoveryOperationRejectedException) {
                roe = (RecoveryOperationRejectedException) th;
            } else
                roe = null;
            // Only a RecoveryOperationRejectedException carries an operation. Any other exception
            // leaves this null, which later selects the default message.
            SyncStatus operation = (roe != null) ? roe.operation : null;
            InboxSession current = this$0.service;
            if (operation == SyncStatus.STALE || (current != null && !current.isCurrent())) {
                // Drop the broken session and clear everything derived from it.
                try {
                    InboxSession session = this$0.service;
                    if (session != null) {
                        session.close();
                    }
                } catch (Throwable ignored) {
                }
                this$0.service = null;
                EmptyList empty = EmptyList.EMPTY;
                this$0.cachedRelays = empty;
                this$0.reviewIdStore.updateKeys(empty);
                this$0.updateState(RecoveryPage.copy(this$0.state, null, false, empty, empty, empty, false, null, null, empty, null, false, 739));
                TableController controller = this$0.app.getCacheService();
                AccountSnapshot account = this$0.state.session;
                String accountId = account != null ? account.detail : null;
                AccountSnapshot account1 = this$0.state.session;
                Long accountGeneration = account1 != null ? account1.expiresAt : null;
                // The cache controller is then asked to run a mode-9 ControllerTask with the
                // account detail and expiry read from the updated state, or with nulls when the
                // state holds no session.
                controller.scheduler.execute(new ControllerTask(controller, accountId, accountGeneration, 9));
            }
            // -1 marks a missing operation and falls to the default message, which says the step
            // can be retried without restarting the recovery.
            int indicator = operation == null ? -1 : EvidenceStatusSwitchMap.$SwitchMap$unnamed$ErrorCode5[operation.ordinal()];
            final String msg;
            switch (indicator) {
                case 1:
                    msg = "Prima completa e verifica il file di recupero.";
                    break;
                case 2:
                    msg = "Il recupero non è ancora pronto: l’app riproverà da sola.";
                    break;
                case 3:
                    msg = "I dati di questo account sono cambiati. Chiudi e riapri questa schermata prima di continuare.";
                    break;
                default:
                    msg = "Questo passaggio non è stato completato. Puoi riprovare senza ricominciare il recupero.";
                    break;
            }
            // The non-secondary path shows a message only for CAPACITY, while the secondary path
            // shows one for every failure.
            if (z || operation == SyncStatus.CAPACITY) {
                this$0.updateState(RecoveryPage.copy(this$0.state, null, false, null, null, null, false, msg, null, null, null, false, 1983));
            }
        } finally {
            AtomicBoolean flag = z ? this$0.completing : this$0.refreshing;
            // The flag is cleared before the final update, so the completing value written into
            // the state already reflects it. This runs whether the task succeeds, fails, or throws
            // an Error.
            flag.set(false);
            this$0.updateState(RecoveryPage.copy(this$0.state, null, false, null, null, null, this$0.completing.get(), null, null, null, null, false, 2015));
        }
    }
}
