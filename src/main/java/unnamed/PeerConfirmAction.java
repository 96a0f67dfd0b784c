package unnamed;

import org.draranex.app.DraraNexRecoveryActivity;

/**
 * "Sì, è lui o lei": confirms that a contact's new phone is really theirs. The review handle goes
 * to the recovery service as a completion run; nothing happens when the screen is no longer in
 * front or the contact no longer needs a confirmation.
 */
public final class PeerConfirmAction implements Action2 {
    public final DraraNexRecoveryActivity activity;
    public final RecoveryPeerSnapshot peer;
    public final int kind;

    public PeerConfirmAction(DraraNexRecoveryActivity activity, RecoveryPeerSnapshot peer, int kind) {
        this.activity = activity;
        this.peer = peer;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object view) {
        RecoveryCoordinator coordinator = activity.getDataStore();
        if (activity.resumed && !AppLockGate.isLocked(activity) && coordinator.needsConsent(peer)) {
            RecoveryCoordinator.startSync(coordinator, null, new ActionTask(coordinator, peer.endpoint, 18), 3);
        }
        return Unit.INSTANCE;
    }
}
