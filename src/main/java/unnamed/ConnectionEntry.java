package unnamed;

/** A registered connection: the owner that opened it and how to stop it. */
public final class ConnectionEntry {
    public final ConnectionOwner owner;
    public final Task stopAction;

    public ConnectionEntry(ConnectionOwner owner, Task stopAction) {
        this.owner = owner;
        this.stopAction = stopAction;
    }

    /** The entry is its own handle. */
    public final ConnectionEntry handle() {
        return this;
    }

    public final void stop() {
        this.stopAction.invoke();
    }
}
