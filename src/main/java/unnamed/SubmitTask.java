package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * Work handed to an event loop. Mode 3 starts a pairing over an admitted opening lease: while the
 * client runs, the lease is valid and the session allows it, the pairing starts and its outcome
 * completes the result; otherwise the result fails with REVOKED. A failed pairing hangs the
 * session up. Mode 7 runs a channel's input shutdown on its loop.
 */
public final class SubmitTask implements Runnable {
    public final Object owner;
    public final Object target;
    public final Object result;
    public final Object allowed;
    public final Object hangup;
    public final Object task;
    public final int mode;

    public SubmitTask(RelayClient client, RelayOpeningLease lease, CompletableFuture result, ReflectiveAction allowed, ReflectiveAction hangup, PairingTask task, int mode) {
        this.owner = client;
        this.target = lease;
        this.result = result;
        this.allowed = allowed;
        this.hangup = hangup;
        this.task = task;
        this.mode = mode;
    }

    public SubmitTask(Callback5 channel, Callback3 promise, int mode) {
        this.owner = channel;
        this.target = promise;
        this.result = null;
        this.allowed = null;
        this.hangup = null;
        this.task = null;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (this.mode == 7) {
            ((Callback5) this.owner).runNow((Callback3) this.target);
            return;
        }
        RelayClient client = (RelayClient) this.owner;
        RelayOpeningLease lease = (RelayOpeningLease) this.target;
        CompletableFuture result = (CompletableFuture) this.result;
        Object ok;
        try {
            ok = client.running.get() && RelayOpeningLease.isValid(lease) && (Boolean) ((ReflectiveAction) this.allowed).invoke();
        } catch (Throwable t) {
            ok = Boolean.FALSE;
        }
        if (!(Boolean) ok) {
            result.completeExceptionally(new ClosedException(ConnectionErrorCode.REVOKED, 0));
            return;
        }
        CompletableFuture started;
        try {
            started = (CompletableFuture) ((PairingTask) this.task).a();
        } catch (Exception e) {
            started = new CompletableFuture();
            started.completeExceptionally(ProtocolUtil.toProtocolError(e));
        }
        started.whenComplete(new ConsumerDelegate(new SessionCallback(this, 4), 0));
    }

    /** The opening's outcome goes to the result; a failed opening also hangs the session up. */
    public final void settle(Object value, Throwable error) {
        CompletableFuture result = (CompletableFuture) this.result;
        if (error != null) {
            result.completeExceptionally(error);
            try {
                ((ReflectiveAction) this.hangup).invoke();
            } catch (Throwable ignored) {
                // The session is gone either way.
            }
        } else {
            result.complete(value);
        }
    }
}
