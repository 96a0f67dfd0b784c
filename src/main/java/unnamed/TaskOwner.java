package unnamed;

/**
 * The owner of a channel's service steps (see ServiceTask): it reaches the channel's handler
 * context through its delegate.
 */
public final class TaskOwner {
    public final Delegate delegate;

    public TaskOwner(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Holds the channel that the owner's work runs on. */
    public static final class Delegate {
        public final Binding channel;

        public Delegate(Binding channel) {
            this.channel = channel;
        }
    }

    /** The channel's handler context. */
    public static final class Binding {
        public final Connection3 connection;

        public Binding(Connection3 connection) {
            this.connection = connection;
        }
    }
}
