package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * Completes a send once its write is done: a failed write fails the future with its protocol
 * error; a finished write completes it only while the transport is still active and the check
 * still passes (a check that throws counts as false), and otherwise fails it with REVOKED.
 */
public final class ValidationCallback implements CompletionListener {
    public final byte[] data;
    public final Disposable transport;
    public final CompletableFuture future;
    public final Task check;

    public ValidationCallback(byte[] data, Disposable transport, CompletableFuture future, Task check) {
        this.data = data;
        this.transport = transport;
        this.future = future;
        this.check = check;
    }

    @Override
    public final void onComplete(ResultFuture event) {
        if (!event.isSuccess()) {
            this.future.completeExceptionally(ProtocolUtil.toProtocolError(event.cause()));
            return;
        }
        boolean passed;
        try {
            passed = this.transport.isActive() && (Boolean) this.check.a();
        } catch (Throwable e) {
            passed = false;
        }
        if (passed) {
            this.future.complete(Unit.INSTANCE);
        } else {
            this.future.completeExceptionally(new ClosedException(ConnectionErrorCode.REVOKED, 0));
        }
    }
}
