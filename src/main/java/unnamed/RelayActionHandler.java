/*
 * Dispatches user actions on the relays screen; each instance is bound to one
 * DraraNexRelaysActivity and one action id. Case 0 starts preparing an owner handoff and wires in
 * a handler with id 2. That handler receives the resulting RelayOwnerHandoff, which case 2 stores
 * on the activity and shows in a dialog. The other cases toggle the list, switch to the account
 * screen, open a setup preview, reload configurations, or share or copy a link.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.view.View;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexRelaysActivity;

/**
 * Runs one of several relays-screen actions, chosen by actionId. Any id above 10 falls to the
 * clipboard copy. Every path returns UnitType.a except the failure paths of case 0, which return null.
 */
public final class RelayActionHandler implements Action2 {
    /**
     * Selects the branch taken in handle; it stays fixed for the life of the handler.
     */
    public final int actionId;
    public final DraraNexRelaysActivity activity;

    public RelayActionHandler(DraraNexRelaysActivity draraNexRelaysActivity, int id) {
        this.actionId = id;
        this.activity = draraNexRelaysActivity;
    }

    @Override
    public final Object handle(Object item) {
        switch (this.actionId) {
            // With no relayState nothing happens, yet the action still counts as done. Otherwise
            // the account must not need a kit, must be READY or DORMANT, and must carry both
            // detail and expiresAt; any missing condition is reported and yields null.
            case 0: {
                View view = (View) item;
                int classInit = DraraNexRelaysActivity.classInit;
                // view.getClass() throws NullPointerException on a null view before any work is
                // done.
                view.getClass();
                ViewState viewState = this.activity.relayState;
                if (viewState != null) {
                    AccountSnapshot info = viewState.account;
                    if (!info.needsKit) {
                        KitState[] readyStates = new KitState[2];
                        readyStates[0] = KitState.READY;
                        readyStates[1] = KitState.DORMANT;
                        if (ByteArrays.setOf(readyStates).contains(info.status)) {
                            String proof = info.detail;
                            if (proof == null) {
                                ErrorReporter.report();
                                return null;
                            }
                            Long expiresAt = info.expiresAt;
                            if (expiresAt == null) {
                                ErrorReporter.report();
                                return null;
                            }
                            // The handler passed last has id 2, so whatever runPreview delivers to
                            // it lands in case 2 as a RelayOwnerHandoff.
                            Challenge2 auth = new Challenge2(expiresAt.longValue(), proof);
                            DraraNexRelaysActivity relaysActivity = this.activity;
                            relaysActivity.runPreview("Preparazione del configuratore\u2026", auth, new OwnerHandoffTask(relaysActivity, auth, 0), "Non riusciamo a preparare il collegamento adesso. Riapri questa schermata e riprova.", CloseFileAction.CLOSE_FILE, new RelayActionHandler(relaysActivity, 2));
                            return UnitType.a;
                        }
                    }
                    ErrorReporter.report();
                    return null;
                }
                return UnitType.a;
            }
            case 1: {
                View view = (View) item;
                int classInit = DraraNexRelaysActivity.classInit;
                view.getClass();
                this.activity.startOwnerQr();
                return UnitType.a;
            }
            case 2: {
                RelayOwnerHandoff session = (RelayOwnerHandoff) item;
                DraraNexRelaysActivity relaysActivity = this.activity;
                RelayOwnerHandoff relayOwnerHandoff = relaysActivity.shareSession;
                // The previous handoff is closed before it is replaced, so the activity holds at
                // most one open session.
                if (relayOwnerHandoff != null) {
                    relayOwnerHandoff.close();
                }
                relaysActivity.shareSession = session;
                // The dialog's three buttons go to RelaysDialogClickListener ids 0, 1 and 2, and
                // cancelling goes to DialogCancelHandler. Its text tells the user the link carries
                // their name and the phone's public identity, never private keys or recovery
                // words.
                relaysActivity.dialog = new AlertDialog.Builder(relaysActivity).setTitle("Crea il relay dal computer").setMessage("Apri il collegamento sul tuo computer per creare il relay. Il configuratore riconoscer\u00e0 gi\u00e0 il tuo account.\n\nCondividilo soltanto con te stesso: contiene il tuo nome e l\u2019identit\u00e0 pubblica del telefono, mai le chiavi private o le parole di recupero.").setPositiveButton("Condividi", new RelaysDialogClickListener(relaysActivity, 0)).setNeutralButton("Copia collegamento", new RelaysDialogClickListener(relaysActivity, 1)).setNegativeButton("Annulla", new RelaysDialogClickListener(relaysActivity, 2)).setOnCancelListener(new DialogCancelHandler(0, relaysActivity)).show();
                return UnitType.a;
            }
            case 3: {
                View view = (View) item;
                int classInit = DraraNexRelaysActivity.classInit;
                view.getClass();
                DraraNexRelaysActivity relaysActivity = this.activity;
                // Flips whether removed relays are listed, then redraws with no status message.
                relaysActivity.showRemoved = !relaysActivity.showRemoved;
                relaysActivity.renderList(null);
                return UnitType.a;
            }
            case 4: {
                View view = (View) item;
                int classInit = DraraNexRelaysActivity.classInit;
                view.getClass();
                DraraNexRelaysActivity relaysActivity = this.activity;
                // Finishing right after the start leaves the account screen in place of this one.
                relaysActivity.startActivity(new Intent(relaysActivity, DraraNexAccountActivity.class));
                relaysActivity.finish();
                return UnitType.a;
            }
            case 5: {
                // Cases 5, 7, 8 and 9 behave the same: a null plan throws, otherwise it opens in
                // the preview.
                RelayServiceSetupPlan request = (RelayServiceSetupPlan) item;
                int classInit = DraraNexRelaysActivity.classInit;
                request.getClass();
                this.activity.showPreview(request);
                return UnitType.a;
            }
            case 6: {
                UnitType it = (UnitType) item;
                int classInit = DraraNexRelaysActivity.classInit;
                it.getClass();
                // Reloads configurations with a message that the association is verified and
                // tables can be created on this relay.
                this.activity.loadConfigs("Associazione verificata. Puoi creare tavoli su questo relay.");
                return UnitType.a;
            }
            case 7: {
                RelayServiceSetupPlan request = (RelayServiceSetupPlan) item;
                int classInit = DraraNexRelaysActivity.classInit;
                request.getClass();
                this.activity.showPreview(request);
                return UnitType.a;
            }
            case 8: {
                RelayServiceSetupPlan request = (RelayServiceSetupPlan) item;
                int classInit = DraraNexRelaysActivity.classInit;
                request.getClass();
                this.activity.showPreview(request);
                return UnitType.a;
            }
            case 9: {
                RelayServiceSetupPlan request = (RelayServiceSetupPlan) item;
                int classInit = DraraNexRelaysActivity.classInit;
                request.getClass();
                this.activity.showPreview(request);
                return UnitType.a;
            }
            case 10: {
                String url = (String) item;
                int classInit = DraraNexRelaysActivity.classInit;
                url.getClass();
                // A plain-text SEND intent carries the link, offered through a chooser titled to
                // continue on the computer.
                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.TEXT", url);
                this.activity.startActivity(Intent.createChooser(sendIntent, "Continua sul computer"));
                return UnitType.a;
            }
            default: {
                String url = (String) item;
                int classInit = DraraNexRelaysActivity.classInit;
                url.getClass();
                ClipboardManager clipboard = this.activity.getSystemService(ClipboardManager.class);
                ClipData clip = ClipData.newPlainText("Configuratore DraraNex", url);
                // From API 33 the clip is flagged with the IS_SENSITIVE extra, which Android uses
                // to hide the content from clipboard previews; older versions copy it unflagged.
                if (Build.VERSION.SDK_INT >= 33) {
                    PersistableBundle bundle = new PersistableBundle();
                    bundle.putBoolean("android.content.extra.IS_SENSITIVE", true);
                    clip.getDescription().setExtras(bundle);
                }
                clipboard.setPrimaryClip(clip);
                // Redraws the list with a notice that the link was copied, to be opened in the
                // computer's browser.
                this.activity.renderList("Collegamento copiato. Aprilo nel browser del tuo computer.");
                return UnitType.a;
            }
        }
    }
}
