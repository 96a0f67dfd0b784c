package unnamed;

/** The future of registering a channel with an event loop (ChannelFactory.createChannel). */
public class Subscription extends ConnectPromise {
    public Subscription(Channel channel, EventExecutorRef executor) {
        super(channel, executor);
    }
}
