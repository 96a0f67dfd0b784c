package unnamed;

/** Listener whose mode picks the job: 4 hands the failure of a promise to its void promise's pipeline. */
public final class PromiseListener implements CompletionListener {
    public final int mode;
    public final Object target;

    public PromiseListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onComplete(ResultFuture future) {
        if (this.mode == 4) {
            Throwable cause = future.cause();
            if (cause != null) {
                ((VoidChannelPromise) this.target).fireException(cause);
            }
        }
    }
}
