/*
 * Ties a relay session to its NotificationController. flushAndCommit applies the pending relay
 * list to the owner, the trust state and the persona connection. close ends the session and
 * schedules a refresh.
 */
package unnamed;

import java.util.List;

public final class SessionHandle implements AutoCloseable {
    public final RelayMembership session;
    public final NotificationController owner;
    public final UnsavedWithdrawalCache entry;
    public final List pending;
    public final long deadline;

    public SessionHandle(RelayMembership session, NotificationController owner, UnsavedWithdrawalCache entry, List pending, long deadline) {
        this.session = session;
        this.owner = owner;
        this.entry = entry;
        this.pending = pending;
        this.deadline = deadline;
    }

    @Override
    public final void close() throws Exception {
        session.close();
        owner.scheduleRefresh();
        if (owner.disabled.get()) {
            owner.app.controller().stop();
        }
    }

    public final void flushAndCommit() {
        try {
            RelayMembership session = this.session;
            NotificationController owner = this.owner;
            long deadline = this.deadline;
            // Relays are offered and the owner unpaused only if runIfOpen reports that it ran the
            // callback; the trust and persona updates below happen either way.
            if (session.runIfOpen(new ScheduleCallback(owner, deadline, 2))) {
                this.owner.paused = false;
                // The stored profile then follows the saved relays: each active one gets its group.
                owner.offerRelays(this.pending);
            }

            TrustStateHolder trustState = this.owner.app.trustState;
            UnsavedWithdrawalCache entry = this.entry;
            // Holding the trustState monitor makes reading state.first and applying the update one
            // step.
            synchronized (trustState) {
                trustState.update(entry, (String) ((DualHolder)trustState.state).first);
            }

            TrustHost trustHost = this.owner.app.trustHost;
            ((PersonaConnection)trustHost.get()).onDevicesUpdated(this.pending);
        } catch (Exception exception) {
            this.owner.showUnavailableNotification();
            throw exception;
        }
    }
}
