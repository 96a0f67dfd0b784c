package unnamed;

/**
 * The TLS handler of a channel, as its handshake timeout sees it: the channel context it is bound
 * to, and the queue of writes held back until the handshake ends (null once released).
 */
public class Callback4 {
    public Channel4 context;
    public HandlerBase handler;

    public static Channel4 contextOf(Callback4 owner) {
        return owner.context;
    }
}
