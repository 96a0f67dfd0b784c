/*
 * Completion listener that picks one of four reactions by kind when a ResultFuture finishes. It
 * can forward an outcome into a CompletableFuture, fail a future and close a StreamConnection
 * after a failed write, queue a RefreshTask on a client's executor, or fail a FutureSlot's future
 * and close a channel. Both constructors only store the pair of objects that onComplete casts
 * back. So argument and target must hold the types the chosen kind expects, or a
 * ClassCastException follows.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class CallbackTask implements CompletionListener {

    public final int kind;
    public final Object argument;
    public final Object target;

    /**
     * Shortcut for kind 1: target is the future that is failed on a write error, and argument is
     * the connection closed along with it.
     */
    public CallbackTask(CompletableFuture future, StreamConnection channel) {
        this.kind = 1;
        this.target = future;
        this.argument = channel;
    }

    public CallbackTask(Object argument,
                        Object target,
                        int kind) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
    }

    @Override
    public final void onComplete(ResultFuture result) {
        int currentKind = kind;
        Object targetValue = target;
        Object argumentValue = argument;

        switch (currentKind) {
            case 0: {
                // Kind 0 forwards the stored argument, not the result passed in; result is unused
                // in this branch.
                ErrorMapper.forward((ResultFuture)argumentValue, (CompletableFuture)targetValue);
                return;
            }
            case 1: {
                CompletableFuture future = (CompletableFuture)targetValue;
                StreamConnection d = (StreamConnection)argumentValue;
                // A successful write leaves the future alone. Only a failure completes it, tagged
                // H2_CONNECT_WRITE, and then closes the connection.
                if (!result.isSuccess()) {
                    future.completeExceptionally(ErrorMapper.toErrorResult(
                            FailureStage.H2_CONNECT_WRITE, result.cause()));
                    d.close();
                }
                return;
            }
            case 2: {
                RelayClient client = (RelayClient)argumentValue;
                FutureSlot slot = (FutureSlot)targetValue;
                // Any Throwable from building or submitting the task is swallowed, so no error
                // reaches the caller of onComplete.
                try {
                    MessageChannel executor =  client.executor;
                    RefreshTask task = new RefreshTask(slot, client, 22);
                    ((SerialExecutor)executor)
                            .execute(task);
                } catch (Throwable ignored) {
                }
                return;
            }
            // Any kind other than 0 to 2 ends here. The target must be a Callback5, held as a
            // ChannelHandle so that it can be closed.
            default: {
                FutureSlot slot = (FutureSlot)argumentValue;
                ChannelHandle e = (Callback5)targetValue;
                if (!result.isSuccess()) {
                    CompletableFuture promise = slot.future;
                    Throwable e2 = result.cause();
                    // getClass() throws NullPointerException when the failed result has no cause,
                    // before the promise is touched.
                    e2.getClass();
                    promise.completeExceptionally(ErrorMapper.toProtocolError(e2));
                    e.close();
                }
                return;
            }
        }
    }
}
