/*
 * Provides four DraraNexActivity callbacks, chosen by classId, each taking two arguments and
 * returning UnitType.a. One fills a layout with the home page's explanation section, and one
 * stores an account snapshot and refreshes the recovery key row. A third reacts to a reported
 * Throwable by scheduling work on the UI thread, and the default posts a runnable with a delay on
 * the activity's uiHandler.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

import org.draranex.app.DraraNexActivity;

public final class ActivityCallback implements BinaryOperation {
    public final int classId;
    public final DraraNexActivity acquireHandle;

    public ActivityCallback(DraraNexActivity draraNexActivity, int i) {
        this.classId = i;
        this.acquireHandle = draraNexActivity;
    }

    @Override
    public final Object accept(Object obj, Object obj2) {
        switch (this.classId) {
            case 0: {
                LinearLayout linearLayout = (LinearLayout) obj;
                Task task = (Task) obj2;
                Set pages = DraraNexActivity.PAGE_NAMES;
                linearLayout.getClass();
                task.getClass();
                DraraNexActivity draraNexActivity = this.acquireHandle;
                // Builds a heading, an Italian body text, a smaller caption and a soft button,
                // with margins from createMarginParams. The button runs SwitchTask2 with the
                // passed task and the activity.
                linearLayout.addView(TableProtocol.createDisplayText(draraNexActivity, "Come funziona", 24.0f));
                linearLayout.addView(TableProtocol.createBodyText(draraNexActivity, "Ci si conosce di persona. Ci si siede a un tavolo. Quello che appoggi lo vede chi è seduto, e se ne va con te quando ti alzi. Nessuno in mezzo legge niente."), TableProtocol.createMarginParams(draraNexActivity, 8, 0, 0, 28));
                linearLayout.addView(TableProtocol.createBodyTextSmall(draraNexActivity, "Idee, funzionamento e limiti, anche senza connessione.", 12.5f), TableProtocol.createMarginParams(draraNexActivity, 12, 0, 0, 28));
                linearLayout.addView(TableProtocol.createActionButton(draraNexActivity, "Leggi idee, funzionamento e limiti", ButtonStyle.SOFT, null, "info", new SwitchTask2(task, draraNexActivity, 10), 40), TableProtocol.createMarginParams(draraNexActivity, 18, 0, 0, 28));
                return UnitType.a;
            }
            case 1: {
                AccountSnapshot accountSnapshot = (AccountSnapshot) obj;
                RecoveryFileStatus recoveryFileStatus = (RecoveryFileStatus) obj2;
                Set pages = DraraNexActivity.PAGE_NAMES;
                accountSnapshot.getClass();
                recoveryFileStatus.getClass();
                String message = recoveryFileStatus.message;
                DraraNexActivity draraNexActivity2 = this.acquireHandle;
                // The snapshot is stored even when the activity is inactive or on another page.
                // The key text and its accessibility description change only on an active home
                // page, and missing views are skipped.
                draraNexActivity2.account = accountSnapshot;
                if (draraNexActivity2.isActive() && Objects2.valuesEqual(draraNexActivity2.page, "home")) {
                    TextView textView = draraNexActivity2.recoveryKeyView;
                    if (textView != null) {
                        textView.setText(message);
                    }
                    View view = draraNexActivity2.recoveryRow;
                    if (view != null) {
                        view.setContentDescription("La chiave. Se perdi il telefono, ritrovi il tuo account: ".concat(message));
                    }
                }
                return UnitType.a;
            }
            case 2: {
                Throwable th = (Throwable) obj2;
                Set pages = DraraNexActivity.PAGE_NAMES;
                // Only a non-null Throwable triggers ActionRunnable(0) on the UI thread; a null
                // one does nothing.
                if (th != null) {
                    this.acquireHandle.runOnUiThread(new ActionRunnable(0, this.acquireHandle));
                }
                return UnitType.a;
            }
            default: {
                Runnable runnable = (Runnable) obj;
                // obj2 must be a Long, because unboxing a null delay throws.
                long delayMs = (Long) obj2;
                Set pages = DraraNexActivity.PAGE_NAMES;
                runnable.getClass();
                this.acquireHandle.uiHandler.postDelayed(runnable, delayMs);
                return UnitType.a;
            }
        }
    }
}
