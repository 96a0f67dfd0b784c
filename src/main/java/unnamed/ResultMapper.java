package unnamed;

/**
 * Maps a finished request step to its result (mode 16): the relay connection the client opened,
 * which the caller then uses for its exchange.
 */
public final class ResultMapper implements Transform {
    public final DraraNexRelayClient client;
    public final RelayConnection connection;
    public final int mode;

    public ResultMapper(DraraNexRelayClient client, RelayConnection connection, int mode) {
        this.client = client;
        this.connection = connection;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object stepResult) {
        return this.connection;
    }
}
