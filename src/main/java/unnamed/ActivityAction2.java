/*
 * Runs one UI action for a single activity, chosen by an integer kind, or builds an object for it.
 * The actions open a file picker, show the notification dialogs, start the relays screen or
 * navigate. The built objects are theme colors, a request holder, a home row and a refresh
 * scheduler. Callers create one instance per kind and call a(), which runs the chosen branch
 * directly and returns at once. Kind 10 builds a scheduler that holds a new kind-7 instance, so
 * that scheduler reads the activity's account through this same class.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexRelaysActivity;

/**
 * Each kind is one no-argument action bound to the same activity. Kinds 5, 7, 8, 9 and 10 return a
 * built object; the rest return UnitType.a.
 */
public final class ActivityAction2 implements KotlinFunction0, Task {
    /**
     * Selects the branch in a(). Any value outside 0 to 10 falls to the default branch, which
     * opens the photo picker.
     */
    public final int kind;

    /**
     * Every branch acts on this activity or builds from it.
     */
    public final DraraNexActivity activity;

    public ActivityAction2(DraraNexActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Each case returns at once, so exactly one action runs per call. Only case 5 ever sets
     * darkMode.
     */
    @Override
    public final Object a() {
        int kind = this.kind;
        UnitType unit = UnitType.a;
        boolean darkMode = false;
        switch (kind) {
            case 0: {
                DraraNexActivity activity = this.activity;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                activity.pickFile(DocumentType.PAGES);
                return unit;
            }
            case 1: {
                Activity activity = this.activity;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                Application application = activity.getApplication();
                // getClass() throws NullPointerException here if there is no application, before
                // the cast below is tried.
                application.getClass();
                // The cast requires the app's own application class. Its controller supplies both
                // the paused flag and the user's choices read below.
                NotificationController notificationController = ((DraraNexApplication) application).getController();
                // The paused check comes first, so a paused controller always gets the recovery
                // dialog, whatever its enabled choice says.
                if (notificationController.paused) {
                    new AlertDialog.Builder(activity).setTitle("Avvisi non disponibili").setMessage("Non è stato possibile completare l’operazione sul profilo degli avvisi. Disattivali e poi riattivali. Gli aggiornamenti restano disponibili aprendo l’app.").setNegativeButton("Chiudi", null).setPositiveButton("Disattiva", new NotificationToggleListener(activity, notificationController, 0)).show();
                    return unit;
                }
                // Enabled and not paused: an informational dialog whose positive button offers to
                // turn the notifications off.
                if (notificationController.choices.isEnabled()) {
                    new AlertDialog.Builder(activity).setTitle("Avvisi sul telefono").setMessage("DraraNex ascolta in silenzio e ti avvisa senza nomi né contenuti. Funziona senza servizi Google. Android può rimandarli quando il telefono riposa. Puoi disattivarli e ricevere gli aggiornamenti quando apri l’app.").setNegativeButton("Va bene così", null).setPositiveButton("Disattiva", new NotificationToggleListener(activity, notificationController, 1)).show();
                    return unit;
                }
                // Neither paused nor enabled: the enable dialog. It adds a neutral button labelled
                // for the system settings, for users whose permission prompt never appeared.
                new AlertDialog.Builder(activity).setTitle("Attiva gli avvisi di DraraNex").setMessage("Funziona senza servizi Google o altre app. Android mostrerà una notifica di servizio. Sul telefono conserviamo solo un piccolo profilo cifrato per riprendere l’ascolto; nessuno storico degli avvisi. Il servizio può consumare batteria e Android può sospenderlo.\n\nSe Android non mostra la richiesta del permesso, apri Impostazioni Android. Dopo aver consentito le notifiche, torna qui e premi Attiva.").setNeutralButton("Impostazioni Android", new DialogClickListener(activity, 1)).setNegativeButton("Non ora", null).setPositiveButton("Attiva", new NotificationToggleListener(activity, notificationController, 2)).show();
                return unit;
            }
            case 2: {
                Context context = this.activity;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                context.startActivity(new Intent(context, (Class<?>) DraraNexRelaysActivity.class));
                return unit;
            }
            case 3: {
                DraraNexActivity activity = this.activity;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                CborCodec.present(activity, new ActivityCallback(activity, 0));
                return unit;
            }
            case 4: {
                DraraNexActivity activity = this.activity;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                activity.navigateBack();
                return unit;
            }
            case 5: {
                Context context = this.activity;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                // Masking uiMode with 48 (UI_MODE_NIGHT_MASK) keeps the night bits, and 32 is
                // UI_MODE_NIGHT_YES. Any other value, including undefined, leaves darkMode false.
                if ((context.getResources().getConfiguration().uiMode & 48) == 32) {
                    darkMode = true;
                }
                return new ThemeColors(darkMode);
            }
            case 6: {
                DraraNexActivity activity = this.activity;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                activity.navigate("pile");
                return unit;
            }
            case 7:
                // Returns the account field as is. The scheduler built by kind 10 reads the
                // account this way, through its kind-7 instance.
                return this.activity.account;
            case 8: {
                DraraNexActivity activity = this.activity;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                return new CancellableRequestHolder(new RequestAction(0, activity), new ActivityActionCallback(activity, 10));
            }
            case 9: {
                DraraNexActivity activity = this.activity;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                // The row is built with a kind-19 callback. It then gets three children in order:
                // the icon frame, the label block and the chevron.
                ViewGroup buildRow = activity.buildRow("home-entry", "Qualcuno si è seduto a un tuo tavolo. Entra per vedere chi c’è", new ActivityActionCallback(activity, 19));
                FrameLayout frameLayout = new FrameLayout(activity);
                frameLayout.setBackground(TableProtocol.createSolidDrawable(activity.theme().surface, activity.dp(8), activity.theme().border, activity.dp(1)));
                // 4 is IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, so accessibility services
                // skip the decorative icon frame.
                frameLayout.setImportantForAccessibility(4);
                // A 28dp icon centered by gravity 17 inside the 48dp frame, which leaves 10dp on
                // each side.
                frameLayout.addView(TableProtocol.createIconView(activity, "nav_table", activity.theme().accent, 28), new FrameLayout.LayoutParams(activity.dp(28), activity.dp(28), 17));
                buildRow.addView(frameLayout, new LinearLayout.LayoutParams(activity.dp(48), activity.dp(48)));
                ViewGroup buildLabelBlock = activity.buildLabelBlock("Qualcuno si è seduto a un tuo tavolo", "");
                // Child 1 of the label block is kept as the activity's timeLabel. The cast fails
                // if buildLabelBlock puts anything other than a TextView in that slot.
                View childAt = buildLabelBlock.getChildAt(1);
                childAt.getClass();
                activity.timeLabel = (TextView) childAt;
                // A width of 0 with weight 1 gives the label block all the space left between the
                // 48dp frame and the chevron. The 12dp start margin separates it from the icon.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                layoutParams.setMarginStart(activity.dp(12));
                buildRow.addView(buildLabelBlock, layoutParams);
                buildRow.addView(TableProtocol.createIconView(activity, "chev", activity.theme().onSurfaceMuted, 18));
                Application application = activity.getApplication();
                application.getClass();
                Number recentTimestamp = ((DraraNexApplication) application).getController().getRecentTimestamp();
                // With no recent timestamp the label keeps the empty subtitle passed to
                // buildLabelBlock. Otherwise it shows the elapsed time followed by the fixed
                // suffix.
                if (recentTimestamp != null) {
                    long longValue = recentTimestamp.longValue();
                    TextView textView = activity.timeLabel;
                    if (textView != null) {
                        textView.setText(DraraNexActivity.timeAgo(longValue).concat(" · entra per vedere chi c’è"));
                    }
                }
                return buildRow;
            }
            case 10: {
                DraraNexActivity activity = this.activity;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                // The scheduler gets three things: a fresh kind-7 action that returns
                // activity.account, a supplier that delegates to privateUiAdmitted(), and a kind-1
                // activity callback.
                return new RefreshScheduler(activity, new ActivityAction2(activity, 7), new DelegatingSupplier(0, activity, DraraNexActivity.class, "privateUiAdmitted", "privateUiAdmitted()Z", 23), new ActivityCallback(activity, 1));
            }
            default: {
                DraraNexActivity activity = this.activity;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                // Reached by every kind not listed above, so any value from 11 up, or below 0,
                // opens the photo picker.
                activity.pickFile(DocumentType.PHOTO);
                return unit;
            }
        }
    }
}
