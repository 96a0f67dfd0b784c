/*
 * Gates a handler call on a relay route. Given an account snapshot, a trust store and a hydration
 * handler, it returns RouteOutcome.NONE unless the app is unlocked, the activity's operations
 * accept the route and the account passes setup checks; otherwise it wraps the next handler's
 * result in RouteResult. When a pending challenge exists it is bound to the account in place of
 * the kit, label and expiry checks, and a RelaySetupChangedException from either path becomes
 * NONE.
 */
package unnamed;

import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexRelaysActivity;

public final class RouteAttempt implements ActionHandler {
    public final DraraNexRelaysActivity activity;
    public final ExpiringEntry route;
    /**
     * Bound to the account on each call; null selects the direct readiness, label and expiry
     * checks instead.
     */
    public final Challenge2 pending;
    public final ActionHandler next;
    public final boolean verifyRoute;

    public RouteAttempt(DraraNexRelaysActivity draraNexRelaysActivity, ExpiringEntry expiringEntry, Challenge2 challenge2, boolean z, ActionHandler actionHandler) {
        this.activity = draraNexRelaysActivity;
        this.route = expiringEntry;
        this.pending = challenge2;
        this.verifyRoute = z;
        this.next = actionHandler;
    }

    @Override // unnamed.ActionHandler
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // The untyped arguments are cast in order (account, trust store, hydration handler), so a
        // wrong type fails with ClassCastException before any check, and the getClass calls below
        // reject null with NullPointerException.
        AccountSnapshot account = (AccountSnapshot) obj;
        TrustStore trustStore = (TrustStore) obj2;
        ActionHandler hydrate = (ActionHandler) obj3;
        int flags = DraraNexRelaysActivity.defaultFlags;
        account.getClass();
        trustStore.getClass();
        hydrate.getClass();
        DraraNexApplication application = this.activity.getAppInstance();
        // A locked app returns NONE without looking at the route or the account.
        if (!AppLockGate.isLocked(application)) {
            if (this.activity.operations.accepts(this.route)) {
                try {
                    if (this.pending != null) {
                        this.pending.bind(account);
                    } else {
                        // The account qualifies only if it needs no kit and its status is READY or
                        // DORMANT; for example READY with needsKit false passes, while DORMANT
                        // with needsKit true throws.
                        if (account.needsKit || !ByteArrays.asList(new KitState[]{KitState.READY, KitState.DORMANT}).contains(account.status)) {
                            throw new RelaySetupChangedException();
                        }
                        // Label and expiry are both required before relay setup can go on.
                        if (account.label == null) {
                            throw new RelaySetupChangedException();
                        }
                        if (account.expiresAt == null) {
                            throw new RelaySetupChangedException();
                        }
                    }
                } catch (RelaySetupChangedException setupChanged) {
                    // Setup failures are not propagated; the caller gets the same NONE as for a
                    // locked app or a rejected route.
                    return RouteOutcome.NONE;
                }
                // With verifyRoute set, the route must still be current and is claimed, so the next
                // handler runs once for it. The next handler's result is wrapped in RouteResult.
                if (!this.verifyRoute || this.activity.operations.tryClaim(this.route)) {
                    return new RouteResult(this.next.invoke(account, trustStore, hydrate));
                }
            }
        }
        return RouteOutcome.NONE;
    }
}
