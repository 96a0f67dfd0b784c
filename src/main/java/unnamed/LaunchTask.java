/*
 * Packs one of two deferred jobs into a single Runnable: getIntLE records which constructor built
 * the task, and the other fields hold that constructor's arguments as plain Object or long values
 * that run() casts back. In mode 0, run() runs a ResourceCloseAction under the application's
 * account authority and sends any Throwable to the lease scope's outcome. In mode 1, it checks
 * that the table controller is still active and still on the same foreground and session tokens
 * and the same client. If so it passes the entered gifts to onRelease, otherwise it completes the
 * outer release.
 */
package unnamed;

import org.draranex.app.DraraNexApplication;

public final class LaunchTask implements Runnable {
    // Selects which of the two tasks run() performs.
    public final int getIntLE;
    /**
     * The fields are shared between the two modes, and their names say nothing about their
     * contents: for example, forEachByte holds the SessionMode in mode 0 and the DeferredAction in
     * mode 1, so a cast in run() must match the constructor that stored the value.
     */
    public final Object forEachByte;
    public final Object getSignedShortBE;
    public final AutoCloseable getUnsignedShortLeAt;
    public final Object makeFixedArray;
    public final long rejectDuplicate;
    public final Object toPublicScalar;
    public final long writeBigEndianLong;

    /**
     * Sets mode 0, the application-authority close task.
     */
    public LaunchTask(long block, long session, SessionMode role, RelayLeaseScope scope, String riser, String leaseId, DraraNexApplication application) {
        this.getIntLE = 0;
        this.toPublicScalar = application;
        this.getUnsignedShortLeAt = scope;
        this.forEachByte = role;
        this.makeFixedArray = riser;
        this.rejectDuplicate = block;
        this.getSignedShortBE = leaseId;
        this.writeBigEndianLong = session;
    }

    /**
     * Sets mode 1, the session-checked hand-over.
     */
    public LaunchTask(TableController self, long seq, long identity, ClientContext client, DeferredAction onTrigger, ReopenedResult form, DeferredTask2 token) {
        this.getIntLE = 1;
        this.toPublicScalar = self;
        this.rejectDuplicate = seq;
        this.writeBigEndianLong = identity;
        this.getUnsignedShortLeAt = client;
        this.forEachByte = onTrigger;
        this.makeFixedArray = form;
        this.getSignedShortBE = token;
    }

    @Override
    public final void run() {
        // Any value other than 0 takes the default branch, which the second constructor reaches by
        // setting 1.
        switch (this.getIntLE) {
            case 0:
                DraraNexApplication application = (DraraNexApplication) this.toPublicScalar;
                RelayLeaseScope scope = (RelayLeaseScope) this.getUnsignedShortLeAt;
                SessionMode role = (SessionMode) this.forEachByte;
                String riser = (String) this.makeFixedArray;
                long block = this.rejectDuplicate;
                String leaseId = (String) this.getSignedShortBE;
                long session = this.writeBigEndianLong;
                try {
                    application.withAccountAuthority(new ResourceCloseAction(block, session, role, scope, riser, leaseId, application));
                    return;
                } catch (Throwable th) {
                    // Catching Throwable means any failure, errors included, is reported through
                    // the scope's outcome and does not escape run().
                    scope.outcome.fail(th);
                    return;
                }
            default:
                TableController tableController = (TableController) this.toPublicScalar;
                long gameInstanceId = this.rejectDuplicate;
                long gameTicketId = this.writeBigEndianLong;
                ClientContext claim = (ClientContext) this.getUnsignedShortLeAt;
                DeferredAction onRelease = (DeferredAction) this.forEachByte;
                ReopenedResult entered = (ReopenedResult) this.makeFixedArray;
                DeferredTask2 outerRelease = (DeferredTask2) this.getSignedShortBE;
                // Hand over the result only if the controller is still on the same session.
                if (!tableController.active || gameInstanceId != tableController.foregroundToken.get() || gameTicketId != tableController.sessionToken.get() || !tableController.isCurrentSession(claim)) {
                    // A stale task releases the outer task without delivering anything; for
                    // example, if the task carries instance id 7 but foregroundToken now holds 8,
                    // only outerRelease.complete() runs.
                    outerRelease.complete();
                    return;
                } else {
                    onRelease.invoke(entered.gifts);
                    return;
                }
        }
    }
}
