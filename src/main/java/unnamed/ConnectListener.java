/*
 * Fails the shared future slot with a TCP_CONNECT-stage error when the watched operation ends
 * unsuccessfully; on success the future is left untouched.
 */
package unnamed;

public final class ConnectListener implements CompletionListener {
    public final FutureSlot f;

    public ConnectListener(FutureSlot future) {
        this.f = future;
    }

    @Override
    public final void onComplete(ResultFuture op) {
        if (!op.isSuccess()) {
            Throwable cause = op.cause();
            this.f.future.completeExceptionally(ErrorMapper.toErrorResult(FailureStage.TCP_CONNECT, cause));
        }
    }
}
