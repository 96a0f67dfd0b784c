/*
 * Supplier with two behaviors picked by kind. Kind 0 returns true only when the dispatcher is
 * running, its epoch is enabled, and confirmSent(envelope, false) on the current session completes
 * without throwing. Any other kind returns owner.dispatch(envelope).
 */
package unnamed;

import java.util.Set;

public final class StateSupplier implements Task {
    public final int kind;
    public final Dispatcher owner;
    public final Envelope target;

    public StateSupplier(Dispatcher channel3, Envelope envelope, int i) {
        this.kind = i;
        this.owner = channel3;
        this.target = envelope;
    }

    @Override
    public final Object get() {
        Object invoke2;
        int i = this.kind;
        Envelope envelope = this.target;
        Dispatcher channel3 = this.owner;
        switch (i) {
            case 0:
                Boolean r1 = Boolean.FALSE;
                boolean z = false;
                // When either gate fails, the session is never touched and false is returned.
                if (channel3.running.get() && ((SocialEpoch) channel3.epoch.get()).enabled) {
                    try {
                        ShareSession openSession = channel3.currentSession();
                        Set set = ShareSession.BLANK_CODE_POINTS;
                        openSession.confirmSent(envelope, false);
                        invoke2 = Boolean.TRUE;
                    } catch (Throwable th) {
                        invoke2 = new ResultFailureValue(th);
                    }
                    // a failed attempt counts as not accepted
                    if ((Boolean) (invoke2 instanceof ResultFailureValue ? r1 : invoke2)) {
                        z = true;
                    }
                }
                return z;
            default:
                return channel3.dispatch(envelope);
        }
    }
}
