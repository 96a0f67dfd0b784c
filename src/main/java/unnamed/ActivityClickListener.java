/*
 * Runs one of four click handlers for the relays screen, chosen by a kind code. Kind 0 shows the
 * identity of the plan's source. Kind 1 saves the previewed plan behind a progress message. Kind 2
 * starts verification of the plan's pending target. Any other kind clears the plan's ready flag
 * and reloads configs. Kinds 1 and 2 first need the activity's relay state, and its account must
 * not need a kit, must be READY or DORMANT, and must have both a detail and an expiry. If any of
 * these fails, ErrorReporter.failMissing is called and null is returned. Otherwise each click
 * returns Unit.INSTANCE.
 */
package unnamed;

import android.view.View;

import org.draranex.app.DraraNexRelaysActivity;

public final class ActivityClickListener implements Action2 {
    public final int kind;
    public final RelayServiceSetupPlan state;
    public final DraraNexRelaysActivity activity;

    /**
     * The two-argument form fixes the kind at 3, which lands in the default branch.
     */
    public ActivityClickListener(RelayServiceSetupPlan p, DraraNexRelaysActivity dPAct) {
        this.kind = 3;
        this.state = p;
        this.activity = dPAct;
    }

    public ActivityClickListener(DraraNexRelaysActivity dPAct, RelayServiceSetupPlan p, int i) {
        this.kind = i;
        this.activity = dPAct;
        this.state = p;
    }

    @Override
    public final Object onClick(Object obj) {
        switch (this.kind) {
            case 0: {
                DraraNexRelaysActivity activity = this.activity;
                RelayServiceSetupPlan server = this.state;
                View view = (View) obj;
                int flags = DraraNexRelaysActivity.defaultFlags;
                // getClass is called only for its null check: a null view throws here, before the
                // activity is touched.
                view.getClass();
                activity.showIdentity(server.source);
                return Unit.INSTANCE;
            }
            case 1: {
                DraraNexRelaysActivity activity = this.activity;
                RelayServiceSetupPlan server = this.state;
                View view = (View) obj;
                int flags = DraraNexRelaysActivity.defaultFlags;
                view.getClass();
                // Acts only when no operation is running and this plan is still the one previewed,
                // so a stale or repeated click does nothing.
                if (!activity.busy && activity.preview == server) {
                    ViewState viewState = activity.relayState;
                    if (viewState != null) {
                        AccountSnapshot accountSnapshot = viewState.account;
                        if (accountSnapshot.needsKit || !ByteArrays.setOf(new KitState[]{KitState.READY, KitState.DORMANT}).contains(accountSnapshot.status)) {
                            ErrorReporter.failMissing();
                            return null;
                        }
                        String str = accountSnapshot.detail;
                        if (str == null) {
                            ErrorReporter.failMissing();
                            return null;
                        }
                        Long expiresAt = accountSnapshot.expiresAt;
                        if (expiresAt == null) {
                            ErrorReporter.failMissing();
                            return null;
                        }
                        // Pairs the account's expiry with its detail string; kind 2 builds the
                        // same pair.
                        Challenge2 challenge = new Challenge2(expiresAt, str);
                        // Preview is cleared before the save starts, so the check above turns away
                        // further clicks while the save runs.
                        activity.preview = null;
                        // SaveCallback (mode 4) is built from the plan and the activity, and
                        // FailureCallback (mode 1) from the activity and the challenge; the
                        // trailing 16 goes to runWithProgress as is.
                        DraraNexRelaysActivity.runWithProgress(activity, "Salvataggio della configurazione\u2026", challenge, new SaveCallback(server, activity, 4), null, new FailureCallback(activity, challenge, 1), 16);
                    }
                }
                return Unit.INSTANCE;
            }
            case 2: {
                DraraNexRelaysActivity activity = this.activity;
                RelayServiceSetupPlan server = this.state;
                View view = (View) obj;
                int flags = DraraNexRelaysActivity.defaultFlags;
                view.getClass();
                ViewState viewState = activity.relayState;
                if (viewState != null) {
                    AccountSnapshot account = viewState.account;
                    if (account.needsKit || !ByteArrays.setOf(new KitState[]{KitState.READY, KitState.DORMANT}).contains(account.status)) {
                        ErrorReporter.failMissing();
                        return null;
                    }
                    String str2 = account.detail;
                    if (str2 == null) {
                        ErrorReporter.failMissing();
                        return null;
                    }
                    Long expiresAt = account.expiresAt;
                    if (expiresAt == null) {
                        ErrorReporter.failMissing();
                        return null;
                    }
                    Challenge2 challenge2 = new Challenge2(expiresAt, str2);
                    AccountEntry pendingTarget = server.target;
                    // With no pending target nothing changes: the plan stays ready and the preview
                    // stays set.
                    if (pendingTarget != null) {
                        // ready is written under the plan's own monitor, as in the default branch.
                        synchronized (server) {
                            server.ready = false;
                        }
                        activity.preview = null;
                        activity.showPendingVerify(pendingTarget, challenge2);
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                RelayServiceSetupPlan server = this.state;
                DraraNexRelaysActivity activity = this.activity;
                View view = (View) obj;
                int flags = DraraNexRelaysActivity.defaultFlags;
                view.getClass();
                synchronized (server) {
                    server.ready = false;
                }
                // Dropping the preview before reloading with null discards the plan that was on
                // screen.
                activity.preview = null;
                activity.loadConfigs(null);
                return Unit.INSTANCE;
            }
        }
    }
}
