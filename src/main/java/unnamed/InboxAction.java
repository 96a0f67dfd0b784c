package unnamed;

/**
 * One queued step of the inbox sync pass, run inside the service lock; it answers whether the
 * step is done. Mode 0 publishes the return of the grant [id] (the peer's label is its grant id),
 * mode 1 asks the relay to close the return inbox of the grant [id].
 */
public final class InboxAction implements Task {
    public final InboxSession service;
    public final String id;
    public final int mode;

    public InboxAction(InboxSession service, String id, int mode) {
        this.service = service;
        this.id = id;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        if (this.mode == 0) {
            return this.service.outbox.retryReturn(this.id);
        }
        return this.service.outbox.isReturnInboxClosed(this.id);
    }
}
