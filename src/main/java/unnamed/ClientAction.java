package unnamed;

/**
 * Shared-note client lambdas. Mode 16 runs when a received note closes: the note leaves the
 * client's open handles, and its attachment, if any, is removed and closed.
 */
public final class ClientAction implements Transform {
    public final int mode;
    public final DraraNexSharedNoteClient client;

    public ClientAction(int mode, DraraNexSharedNoteClient client) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public Object invoke(Object value) {
        if (this.mode != 16) {
            throw new IllegalStateException("ClientAction mode " + this.mode);
        }
        ReceivedNote note = (ReceivedNote) value;
        this.client.sessionHandles.remove(note);
        AsyncResourceSession attachment = (AsyncResourceSession) this.client.attachments.remove(note);
        if (attachment != null) {
            attachment.close();
        }
        return Unit.INSTANCE;
    }
}
