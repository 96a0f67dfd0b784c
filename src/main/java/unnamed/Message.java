package unnamed;

/** A channel option: a named setting that bootstraps and channel configs are given values for. */
public final class Message {
    public static final Message ALLOCATOR = new Message("ALLOCATOR");
    public static final Message RECEIVE_ALLOCATOR = new Message("RCVBUF_ALLOCATOR");
    public static final Message CONNECT_TIMEOUT = new Message("CONNECT_TIMEOUT_MILLIS");
    public static final Message WATER_MARK = new Message("WRITE_BUFFER_WATER_MARK");
    public static final Message ALLOW_HALF_CLOSURE = new Message("ALLOW_HALF_CLOSURE");
    public static final Message AUTO_READ = new Message("AUTO_READ");
    public static final Message KEEP_ALIVE = new Message("SO_KEEPALIVE");
    public static final Message SEND_BUFFER_SIZE = new Message("SO_SNDBUF");
    public static final Message RECEIVE_BUFFER_SIZE = new Message("SO_RCVBUF");
    public static final Message REUSE_ADDRESS = new Message("SO_REUSEADDR");
    public static final Message SO_LINGER = new Message("SO_LINGER");
    public static final Message TRAFFIC_CLASS = new Message("IP_TOS");
    public static final Message TCP_NODELAY = new Message("TCP_NODELAY");
    /** The same option as TCP_NODELAY, so a bootstrap setting reaches the socket config. */
    public static final Message NO_DELAY = TCP_NODELAY;

    public final String name;

    public Message(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
