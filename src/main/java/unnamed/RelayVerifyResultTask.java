/*
 * Runnable that applies a relay check's outcome to the relays activity, but only when the check is
 * still current, the activity is alive, its loadTask is this request's result and the lock gate is
 * open. It then ends the busy state, re-enables the body and clears the progress message; with no
 * error it runs the preview plan under progress with a cancel hook, otherwise it clears the list
 * and shows the error or a fixed dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.LinearLayout;

import org.draranex.app.DraraNexRelaysActivity;

public final class RelayVerifyResultTask implements Runnable {
  public final DraraNexRelaysActivity activity;
  public final ExpiringEntry relayCheck;
  public final PendingResult request;
  public final Throwable error;
  public final boolean showErrorDialog;
  public final Challenge2 previewPlan;
  public final RelayOwnerSetup setupPlan;

  public RelayVerifyResultTask(DraraNexRelaysActivity activity, ExpiringEntry relayCheck, PendingResult request, Throwable error, boolean showErrorDialog,
      Challenge2 previewPlan, RelayOwnerSetup setupPlan) {
    super();
    this.activity = activity;
    this.relayCheck = relayCheck;
    this.request = request;
    this.error = error;
    this.showErrorDialog = showErrorDialog;
    this.previewPlan = previewPlan;
    this.setupPlan = setupPlan;
  }

  @Override public final void run() {
    DraraNexRelaysActivity activity = this.activity;
    // Each early return happens before any field or view changes, so a result that no longer
    // matches is dropped without side effects.
    if (!activity.operations.isCurrent(relayCheck)) return;
    if (activity.isFinishing() || activity.isDestroyed()) return;
    if (activity.loadTask != request.result) return;
    if (AppLockGate.isLocked(activity)) return;
    activity.loadTask = null;
    activity.busy = false;
    LinearLayout body = activity.bodyLayout;
    if (body == null) {
      // loadTask and busy are already cleared when a missing body aborts here.
      Objects2.throwUninitialized("body");
      throw null;
    } else {
      DraraNexRelaysActivity.setEnabledRecursive(body, true);
      OperationProgressView progress = activity.progressView.progress;
      if (progress == null) {
        Objects2.throwUninitialized("progress");
        throw null;
      } else {
        progress.setMessage(null);
        Throwable error = this.error;
        PlanStep runVerifiedRelay;
        AlertDialog dialog;
        if (error == null) {
          runVerifiedRelay = new PlanStep(activity, setupPlan, 3);
          final SwitchingTask cancelRef = new SwitchingTask(1, SessionHelper.INSTANCE, SessionHelper.class, "cancel", "cancel(Lorg/draranex/relay/RelayServiceSetupPlan;)V", 9);
          // The preview plan goes to runWithProgress together with a PlanStep over setupPlan and a
          // cancel reference bound to SessionHelper.cancel.
          DraraNexRelaysActivity.runWithProgress(activity, "Preparazione dell\u2019anteprima\u2026", previewPlan, runVerifiedRelay, cancelRef, new RelayActionHandler(activity, 9), 8);
        } else {
          activity.renderList(null);
          // Without showErrorDialog the error goes to showError and no dialog is stored on the
          // activity.
          if (!showErrorDialog) {
            activity.showError(error);
            return;
          }

          dialog = new AlertDialog.Builder(activity).setTitle("Relay non verificato").setMessage("Non riusciamo a verificare questa configurazione. Controlla che il relay sia pronto e inquadra di nuovo il QR nella sua pagina.").setPositiveButton("Ho capito", null).show();
          activity.dialog = dialog;
        }

      }
    }
  }
}
