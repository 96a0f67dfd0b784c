/*
 * Task with two behaviours chosen by kind, which depends on the constructor used. Kind 0 finishes
 * an activity operation: it clears busy and the progress message and re-enables the root layout.
 * When requestId still matches navToken and the UI can be shown, it then either delivers the
 * result or maps its failure to a user message; otherwise it handles the result as stale. Kind 1
 * runs a ResultFunction through the session's vault and returns its bytes.
 */
package unnamed;

import android.widget.LinearLayout;

import org.draranex.app.DraraNexActivity;

public final class ProgressCompletionTask implements Task {
    public final int kind;
    public final Object owner;
    public final int requestId;
    /**
     * data, input and callback are typed Object so both kinds can share them: kind 0 stores
     * Transforms in input and callback, while kind 1 stores byte arrays and a Route.
     */
    public final Object data;
    public final Object input;
    public final Object callback;

    public ProgressCompletionTask(DraraNexActivity activity, int requestId, Object data, Transform input, Transform callback) {
        this.kind = 0;
        this.owner = activity;
        this.requestId = requestId;
        this.data = data;
        this.input = input;
        this.callback = callback;
    }

    public ProgressCompletionTask(SyncSession2 owner, byte[] data, int requestId, byte[] input, Route callback) {
        this.kind = 1;
        this.owner = owner;
        this.data = data;
        this.requestId = requestId;
        this.input = input;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                DraraNexActivity activity = (DraraNexActivity) this.owner;
                int requestId = this.requestId;
                Object data = this.data;
                // The fields are read crosswise: the input field serves stale results, and the
                // callback field receives successful data.
                Transform staleCallback = (Transform) this.input;
                Transform input = (Transform) this.callback;
                // busy is cleared first, whatever the outcome, so clicks gated on it in
                // ActivityClickListener2 are accepted again.
                activity.busy = false;
                OperationProgressView progress = activity.progress;
                StorageStatus error = null;

                if (progress == null) {
                    // A null progress view is reported by throwUninitialized; the throw null only
                    // ends the branch.
                    Objects2.throwUninitialized("progress");
                    throw null;
                }

                progress.setMessage(null);
                LinearLayout root = activity.root;

                if (root == null) {
                    Objects2.throwUninitialized("root");
                    throw null;
                }

                activity.setEnabledRecursive(root, true);
                // A requestId that differs from navToken, or a UI that cannot be shown now, sends
                // the result down the stale path below.
                if (requestId == activity.navToken && activity.canShowUi()) {
                    Throwable throwable = BoxedResult.a(data);
                    // A null from BoxedResult.a(data) takes the success path and passes data on.
                    if (throwable == null) {
                        input.accept(data);
                    } else {
                        // A wrapped failure is unwrapped one level so the underlying cause is the
                        // one classified.
                        Throwable cause = throwable.getCause();
                        if (cause != null) {
                            throwable = cause;
                        }
                        // ReloadRequired triggers a reload of the list instead of an error
                        // message.
                        if (throwable instanceof ReloadRequired) {
                            activity.loadThings();
                        } else {
                            PrivateTableOperationException failure;
                            if (throwable instanceof PrivateTableOperationException) {
                                failure = (PrivateTableOperationException) throwable;
                            } else {
                                failure = null;
                            }

                            if (failure != null) {
                                error = failure.kind;
                            }
                            int index;
                            // A failure that is not a PrivateTableOperationException leaves error
                            // null and index -1, which selects the generic message. A status maps
                            // through the switch map to cases 1 to 4, and statuses absent from the
                            // map also fall to the default.
                            if (error == null) {
                                index = -1;
                            } else {
                                index = StorageStatusSwitchMap.$SwitchMap$unnamed$bc[error.ordinal()];
                            }

                            String message;
                            switch (index) {
                                case 1:
                                    message = "Controlla il titolo e il contenuto. Il testo può occupare al massimo 4.000 byte.";
                                    break;
                                case 2:
                                    message = "Lo spazio tra le tue cose è pieno (massimo 32 cose). Togli una cosa che non vuoi conservare per liberare spazio.";
                                    break;
                                case 3:
                                    message = "Non puoi aggiungere altre cose in questa installazione: è stato raggiunto il limite di sicurezza dell’archivio. Le cose che hai conservato restano disponibili.";
                                    break;
                                case 4:
                                    message = "Questo contenuto non è più disponibile.";
                                    break;
                                default:
                                    message = "Non siamo riusciti a completare l’operazione. Il file potrebbe essere troppo grande o non supportato, oppure lo spazio privato non è disponibile.";
                            }

                            activity.showError(message);
                        }
                    }
                } else {
                    // A stale result still reaches staleCallback unless it is a ResultFailureValue or null; the
                    // list is then reloaded now, or flagged for reload when UI cannot be shown.
                    Object result = data;
                    if (result instanceof ResultFailureValue) {
                        result = null;
                    }

                    if (result != null) {
                        staleCallback.accept(result);
                    }

                    if (activity.canShowUi()) {
                        activity.needsReload = false;
                        activity.loadThings();
                    } else {
                        activity.needsReload = true;
                    }
                }

                // Runs on both paths after the outcome has been handled.
                activity.handlePendingUri();
                return UnitType.a;
            }
            default: {
                SyncSession2 session = (SyncSession2) this.owner;
                byte[] data = (byte[]) this.data;
                int requestId = this.requestId;
                byte[] input = (byte[]) this.input;
                Route route = (Route) this.callback;
                // Submits a ResultFunction to vault, reported to the tracker's timing recorder, and returns
                // its result cast to byte[].
                return (byte[]) session.vault.runWith(session.tracker.logger.reporter, new ResultFunction(session, data, requestId, input, route));
            }
        }
    }
}
