/*
 * Carries out one action of the account screen, chosen by the integer kind, on a
 * DraraNexAccountActivity. Most cases change shared fields on the activity (the held phrase, the
 * screen string, pendingRequest), then re-render or reload it, or start another activity, the
 * document picker or a dialog, and return Unit. Kinds 2, 3 and 4 return a value instead: a
 * RefreshScheduler, a ThemeColors, or the current account snapshot. Kind 2's scheduler is given a
 * kind-4 task of this class so it can read the account later. Guards on the activity's resumed,
 * busy and screen fields decide whether a request runs or is silently ignored.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexRecoveryActivity;
import org.draranex.app.DraraNexRelaysActivity;

// Actions of the account screen, selected by kind.
public final class AccountActionTask2 implements Task {
    /**
     * Cases cover 0 to 20; any other value falls through to default, which reloads the account.
     */
    public final int kind;
    public final DraraNexAccountActivity activity;

    /**
     * The activity is used only when invoke runs, so the task can be built early and run later.
     */
    public AccountActionTask2(DraraNexAccountActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Only case 3 reads this; it stays false unless the night-mode test matches.
        boolean enabled = false;
        switch (this.kind) {
            case 0:
                {
                    DraraNexAccountActivity activity = this.activity;
                    // The phrase characters are zeroed in place before the reference is dropped,
                    // so the words do not remain in the array's memory; a null phrase skips
                    // straight to clearing the field.
                    char[] words = activity.phrase;
                    if (words != null) {
                        Arrays.fill(words, 0, words.length, '\0');
                    }
                    activity.phrase = null;
                    return Unit.INSTANCE;
                }
            case 1:
                this.activity.clearSecrets();
                return Unit.INSTANCE;
            case 2:
                {
                    DraraNexAccountActivity activity = this.activity;
                    // Builds a scheduler from three parts: a kind-4 task that returns
                    // activity.account, a supplier bound to privateUiAdmitted, and a SyncStep of
                    // kind 4 on the activity.
                    return new RefreshScheduler(activity, new AccountActionTask2(activity, 4), new DelegatingSupplier(0, activity, DraraNexAccountActivity.class, "privateUiAdmitted", "privateUiAdmitted()Z", 20), new SyncStep(4, activity));
                }
            case 3:
                // 48 is 0x30, Configuration.UI_MODE_NIGHT_MASK, and 32 is 0x20, UI_MODE_NIGHT_YES;
                // for example, uiMode 0x21 masks to 0x20, so dark colors are chosen, while 0x11
                // masks to 0x10 and gives light ones.
                if ((this.activity.getResources().getConfiguration().uiMode & 48) == 32) {
                    enabled = true;
                }
                return new ThemeColors(enabled);
            case 4:
                // This may return null when no account is loaded; kind 2's scheduler receives it
                // through its nested task.
                return this.activity.account;
            case 5:
                this.activity.finish();
                return Unit.INSTANCE;
            case 6:
                {
                    DraraNexAccountActivity activity = this.activity;
                    // Wipes the phrase the same way as case 0, then shows the "words-only" screen.
                    char[] words = activity.phrase;
                    if (words != null) {
                        Arrays.fill(words, 0, words.length, '\0');
                    }
                    activity.phrase = null;
                    activity.screen = "words-only";
                    activity.render();
                    return Unit.INSTANCE;
                }
            case 7:
                {
                    DraraNexAccountActivity activity = this.activity;
                    // Wipes the phrase again, here before showing the "lost-everything" screen.
                    char[] words = activity.phrase;
                    if (words != null) {
                        Arrays.fill(words, 0, words.length, '\0');
                    }
                    activity.phrase = null;
                    activity.screen = "lost-everything";
                    activity.render();
                    return Unit.INSTANCE;
                }
            case 8:
                {
                    DraraNexAccountActivity activity = this.activity;
                    activity.screen = "import";
                    activity.render();
                    return Unit.INSTANCE;
                }
            case 9:
                {
                    DraraNexAccountActivity activity = this.activity;
                    AccountSnapshot accountSnapshot = activity.account;
                    // Without a loaded account nothing happens, and no picker or error is shown.
                    if (accountSnapshot != null) {
                        // The snapshot is stored under request code 42 before the picker opens, so
                        // the result for code 42 can find what to save; it is cleared again if the
                        // launch throws.
                        activity.pendingRequest = new ValuePair(42, accountSnapshot);
                        try {
                            Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                            intent.addCategory("android.intent.category.OPENABLE");
                            intent.setType("application/octet-stream");
                            intent.putExtra("android.intent.extra.TITLE", "DraraNex-recupero.draranex");
                            // 67 is FLAG_GRANT_READ_URI_PERMISSION (1) plus
                            // FLAG_GRANT_WRITE_URI_PERMISSION (2) plus
                            // FLAG_GRANT_PERSISTABLE_URI_PERMISSION (64).
                            intent.addFlags(67);
                            activity.startActivityForResult(intent, 42);
                        } catch (Exception e) {
                            activity.pendingRequest = null;
                            activity.showError("Non riusciamo ad aprire la schermata di Android per scegliere dove salvare il file. Riprova.");
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 10:
                {
                    DraraNexAccountActivity activity = this.activity;
                    // Cases 10 and 11 run the same steps: both show the "export" screen.
                    activity.screen = "export";
                    activity.render();
                    return Unit.INSTANCE;
                }
            case 11:
                {
                    DraraNexAccountActivity activity = this.activity;
                    activity.screen = "export";
                    activity.render();
                    return Unit.INSTANCE;
                }
            case 12:
                {
                    DraraNexAccountActivity activity = this.activity;
                    // The negative button has no listener, so it only dismisses the dialog; only
                    // the positive button runs DialogClickListener kind 0 on the activity.
                    new AlertDialog.Builder(activity).setTitle("Ricominciare con altre parole?").setMessage("Questa preparazione non è stata completata. Se continui, verrà annullata e potrai creare un nuovo account. I contenuti del tuo archivio privato rimangono.").setNegativeButton("Annulla", null).setPositiveButton("Annulla la preparazione", new DialogClickListener(activity, 0)).show();
                    return Unit.INSTANCE;
                }
            case 13:
                {
                    DraraNexAccountActivity activity = this.activity;
                    // While busy, this request is ignored; otherwise secrets are cleared and the
                    // account is reloaded, not just re-rendered.
                    if (!activity.busy) {
                        activity.clearSecrets();
                        activity.screen = "account";
                        activity.loadAccount();
                    }
                    return Unit.INSTANCE;
                }
            case 14:
                {
                    DraraNexAccountActivity activity = this.activity;
                    activity.screen = "account";
                    activity.render();
                    return Unit.INSTANCE;
                }
            case 15:
                {
                    DraraNexAccountActivity activity = this.activity;
                    activity.startActivity(new Intent(activity, DraraNexRelaysActivity.class));
                    return Unit.INSTANCE;
                }
            case 16:
                {
                    DraraNexAccountActivity activity = this.activity;
                    Unit unit = Unit.INSTANCE;
                    AccountSnapshot accountSnapshot = activity.account;
                    if (accountSnapshot != null) {
                        Application application = activity.getApplication();
                        // First gate: the recovery file must be current for this snapshot; if it
                        // is not, the user gets an error and nothing else runs.
                        if (!((DraraNexApplication) application).getStatsStore().buildUiState(accountSnapshot).fileCurrent) {
                            activity.showError("Prima aggiorna e verifica il file di recupero con i dati di questo telefono. Poi potrai continuare con nuovi incontri.");
                        } else if (activity.resumed && !activity.busy && accountSnapshot.status == KitState.DORMANT && !accountSnapshot.needsKit) {
                            Application application1 = activity.getApplication();
                            RecoveryDocumentManager statsStore = ((DraraNexApplication) application1).getStatsStore();
                            // The UI state is built again from the same snapshot; if the file is
                            // not current this time, a refresh is requested instead of starting
                            // the check.
                            if (!statsStore.buildUiState(accountSnapshot).fileCurrent) {
                                activity.refresher().requestRefresh();
                            } else {
                                String detail = accountSnapshot.detail;
                                if (detail != null) {
                                    Long expiresAt = accountSnapshot.expiresAt;
                                    // Both detail and expiresAt must be present; if either is
                                    // null, nothing is started.
                                    if (expiresAt != null) {
                                        long longValue = expiresAt;
                                        activity.clearSecrets();
                                        // The dialog generation is read after clearing secrets and
                                        // passed to the completion callback along with detail,
                                        // expiry and store, so the callback gets the value in
                                        // effect when the operation began.
                                        long epoch = activity.dialogGeneration;
                                        // Starts the loading operation with a TaggedCallback of
                                        // kind 4 on the store as the work, a progress text, a
                                        // failure text, and a RelayChangeCallback to handle
                                        // completion.
                                        DraraNexAccountActivity.runLoadingOperation(activity, new TaggedCallback(statsStore, detail, longValue, 4), new SwitchFunction(25), "Verifica del tuo account recuperato…", "Non possiamo ancora proseguire. Riapri questa schermata e controlla che il file di recupero sia aggiornato e verificato.", null, new RelayChangeCallback(activity, epoch, detail, longValue, statsStore), 16);
                                    }
                                }
                            }
                        }
                    }
                    return unit;
                }
            case 17:
                {
                    DraraNexAccountActivity activity = this.activity;
                    // Cases 17 and 18 run the same steps: both open the recovery activity.
                    activity.startActivity(new Intent(activity, DraraNexRecoveryActivity.class));
                    return Unit.INSTANCE;
                }
            case 18:
                {
                    DraraNexAccountActivity activity = this.activity;
                    activity.startActivity(new Intent(activity, DraraNexRecoveryActivity.class));
                    return Unit.INSTANCE;
                }
            case 19:
                {
                    DraraNexAccountActivity activity = this.activity;
                    // The digital-copy dialog opens only while resumed, on the "words" screen, not
                    // busy, and with a phrase held; otherwise the request is dropped.
                    if (activity.resumed && Objects2.areEqual(activity.screen, "words") && !activity.busy) {
                        char[] words = activity.phrase;
                        if (words != null) {
                            // The copy is locked before the dialog is built, so the dialog's
                            // buttons are what decide later whether the words leave the screen.
                            activity.lockDigitalCopy();
                            LinearLayout linearLayout = new LinearLayout(activity);
                            linearLayout.setOrientation(1);
                            // Turning off state saving on these views keeps the dialog content out
                            // of saved instance state.
                            linearLayout.setSaveEnabled(false);
                            linearLayout.addView(TableProtocol.createDisplayText(activity, "Tenerle anche nel telefono?", 24.0f));
                            linearLayout.addView(TableProtocol.createBodyText(activity, "Il foglio di carta è il posto più sicuro, o un gestore di password. Se preferisci, puoi fotografare lo schermo per stampare le parole, oppure mandarle a un’app."), activity.topMargin(8));
                            LinearLayout linearLayout2 = new LinearLayout(activity);
                            linearLayout2.setOrientation(1);
                            linearLayout2.setPadding(activity.dp(14), activity.dp(12), activity.dp(14), activity.dp(12));
                            // Alpha 23 out of 255 (about 9%) gives a faint tint of the error color
                            // behind the warning box.
                            linearLayout2.setBackground(TableProtocol.createSolidDrawable(Color.argb(23, Color.red(activity.colors().errorColor), Color.green(activity.colors().errorColor), Color.blue(activity.colors().errorColor)), activity.dp(14), null, 0));
                            linearLayout2.addView(TableProtocol.createStyledText(activity, "È meno sicuro della carta.", 14.5f, 500, activity.colors().errorColor));
                            TextView createStyledText = TableProtocol.createStyledText(activity, "La foto finisce nella galleria e spesso, da sola, anche nel cloud. Chi la vede, e ha anche il file, può diventare te. Consentire le foto dello schermo permette anche registrazioni e condivisioni dello schermo.", 13.0f, 400, activity.colors().onSurface);
                            TableProtocol.setLineHeightFactor(createStyledText, 1.45f);
                            linearLayout2.addView(createStyledText, activity.topMargin(3));
                            linearLayout.addView(linearLayout2, activity.topMargin(14));
                            linearLayout.addView(TableProtocol.createBodyTextSmall(activity, "Se la fai: stampala subito, poi cancella la foto dalla galleria e dal cestino. Con la posta, le parole possono restare in bozze o messaggi inviati: manderai solo le 12 parole, senza il file.", 12.5f), activity.topMargin(10));
                            CheckBox checkBox = new CheckBox(activity);
                            checkBox.setText("Ho capito: è meno sicuro della carta");
                            checkBox.setTypeface(TableProtocol.getDmSansTypeface(activity, 400));
                            checkBox.setTextSize(14.0f);
                            checkBox.setTextColor(activity.colors().onSurface);
                            checkBox.setMinHeight(activity.dp(52));
                            // With saving off and the box unchecked here, every time the dialog
                            // opens the user must tick it again.
                            checkBox.setSaveEnabled(false);
                            checkBox.setChecked(false);
                            checkBox.setTag("account-digital-risk");
                            // The first state set that matches wins: a checked box gets onSurface,
                            // and the empty set matches every other state, giving onSurfaceFaint.
                            checkBox.setButtonTintList(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[0]}, new int[]{activity.colors().onSurface, activity.colors().onSurfaceFaint}));
                            linearLayout.addView(checkBox, activity.topMargin(12));
                            // Shared holder: both WordSaveTasks and the dismiss listener take it
                            // before the dialog exists, and its pattern field is filled with the
                            // dialog just after creation.
                            RegexPattern regexPattern = new RegexPattern();
                            Button createPrimaryButton = activity.actionButton("Fai una foto dello schermo", false, "account-allow-screenshot", new WordSaveTask(activity, checkBox, words, regexPattern, 0));
                            // Both buttons start disabled; the CheckedChangeListener added below
                            // is given both buttons and the checkbox.
                            createPrimaryButton.setEnabled(false);
                            Button createPrimaryButton2 = activity.actionButton("Mandale a un’app", false, "account-share-words", new WordSaveTask(activity, checkBox, words, regexPattern, 1));
                            createPrimaryButton2.setEnabled(false);
                            createPrimaryButton.setCompoundDrawablesRelative(TableProtocol.createIconDrawable(activity, "photo", activity.colors().onSurface, 18), null, null, null);
                            createPrimaryButton.setCompoundDrawablePadding(activity.dp(9));
                            linearLayout.addView(createPrimaryButton, activity.topMargin(12));
                            linearLayout.addView(createPrimaryButton2, activity.topMargin(8));
                            checkBox.setOnCheckedChangeListener(new CheckedChangeListener(createPrimaryButton, createPrimaryButton2, checkBox));
                            Dialog createDialog = CborCodec.createDialog(activity, new SyncStep(5, linearLayout));
                            regexPattern.pattern = createDialog;
                            createDialog.setOnDismissListener(new DismissListener(activity, regexPattern, 0));
                            Object obj = regexPattern.pattern;
                            // The holder was filled just above, so this check stops with "dialog"
                            // only if createDialog returned null.
                            if (obj == null) {
                                Objects2.fail("dialog");
                                throw null;
                            }
                            AlertDialog alertDialog = (AlertDialog) obj;
                            // The dialog is kept on the activity, and the holder is given to the
                            // dismiss listener.
                            activity.digitalCopyDialog = alertDialog;
                            // FLAG_SECURE: keep the words out of screenshots and screen recordings
                            Window window = alertDialog.getWindow();
                            if (window != null) {
                                window.addFlags(8192);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 20:
                // Asks the activity's refresher for a refresh and returns at once.
                this.activity.refresher().requestRefresh();
                return Unit.INSTANCE;
            default:
                // Every kind outside 0 to 20 reloads the account.
                this.activity.loadAccount();
                return Unit.INSTANCE;
        }
    }
}
