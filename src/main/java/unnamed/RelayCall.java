package unnamed;

/**
 * A decompiled lambda over a relay connection. Kind 2 is the rejection step of a tunnel's
 * rendezvous: the connection that could not be handed to the worker is closed.
 */
public final class RelayCall implements Task {
    public final int kind;
    public final RelayConnection connection;

    public RelayCall(int kind, RelayConnection connection) {
        this.kind = kind;
        this.connection = connection;
    }

    @Override
    public final Object invoke() {
        this.connection.close();
        return Unit.INSTANCE;
    }
}
