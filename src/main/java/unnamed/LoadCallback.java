package unnamed;

/**
 * Runs when a load for a table screen ends. Mode 1: the message load for messageId is no longer
 * pending, so a new request for it may start.
 */
public final class LoadCallback implements Task {
    public final TableController owner;
    public final String messageId;
    public final int mode;

    public LoadCallback(TableController owner, String messageId, int mode) {
        this.owner = owner;
        this.messageId = messageId;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        owner.pendingMap.remove(messageId);
        return Unit.INSTANCE;
    }
}
