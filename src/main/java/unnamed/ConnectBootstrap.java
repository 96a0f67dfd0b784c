package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets up client socket channels: each new channel (a Callback5) gets the options, the handler
 * on its pipeline, and a loop of the group to run on; then it is connected.
 */
public class ConnectBootstrap implements ConnectionManager {
    public EventLoopPool group;
    public final Map<Message, Object> options = new LinkedHashMap<>();
    private Object handler;
    private SocketAddress localAddress;
    private boolean socketChannels;

    /** New channels are non-blocking socket channels. */
    public final ConnectBootstrap applyDefaults() {
        socketChannels = true;
        return this;
    }

    /** Sets an option of the new channels; a null value removes it. */
    public final ConnectBootstrap setOption(Message option, Object value) {
        Checks2.checkNotNull(option, "option");
        synchronized (options) {
            if (value == null) {
                options.remove(option);
            } else {
                options.put(option, value);
            }
        }
        return this;
    }

    public final ConnectBootstrap setHandler(Object handler) {
        Checks2.checkNotNull(handler, "handler");
        this.handler = handler;
        return this;
    }

    public final Object getHandler() {
        return handler;
    }

    public final SocketAddress getLocalAddress() {
        return localAddress;
    }

    public final ConnectBootstrap setLocalAddress(SocketAddress localAddress) {
        this.localAddress = localAddress;
        return this;
    }

    /** Checks that a group and a handler are set. */
    public final ConnectBootstrap validate() {
        if (group == null) {
            throw new IllegalStateException("group not set");
        }
        if (!socketChannels) {
            throw new IllegalStateException("channel or channelFactory not set");
        }
        if (handler == null) {
            throw new IllegalStateException("handler not set");
        }
        return this;
    }

    /**
     * Makes a new channel, gives it the options and the handler, and registers it with a loop of
     * the group. The result completes once it is registered; it fails when the channel could not
     * be made.
     */
    public final ChannelOperation register() {
        Callback5 channel;
        try {
            channel = new Callback5();
        } catch (IOException e) {
            throw new ProtocolException2(e);
        }
        Callback3 registration = new Callback3(channel);
        synchronized (options) {
            for (Map.Entry<Message, Object> option : options.entrySet()) {
                if (!channel.config.setOption(option.getKey(), option.getValue())) {
                    ChannelHandle.logger.warn("Unknown channel option '" + option.getKey() + "' for channel '" + channel + "'");
                }
            }
        }
        channel.pipeline.addLast(handler.getClass().getSimpleName() + "#0", handler);
        Subscription registered = group.nextLoop().createChannel(channel);
        registered.addListener(new CompletionCallback(5, registration));
        return registration;
    }

    /** Connects channel on its own loop; promise completes with the outcome. */
    public final void connectTo(Channel channel, SocketAddress address, SocketAddress localAddress, OutboundPromise promise) {
        EventExecutor loop = channel.eventLoop();
        // An unresolved address is resolved first; one that does not resolve fails the connect.
        SocketAddress remoteAddress = address instanceof InetSocketAddress && ((InetSocketAddress) address).isUnresolved()
                ? new InetSocketAddress(((InetSocketAddress) address).getHostString(), ((InetSocketAddress) address).getPort()) : address;
        Runnable connect = new ActionRunnable(42, channel, new Object[]{remoteAddress, localAddress, promise});
        if (loop == null || loop.inEventLoop()) {
            connect.run();
        } else {
            loop.execute(connect);
        }
    }

    /** Connects channel now, from localAddress when one is given. */
    public static void connectNow(Channel channel, SocketAddress remoteAddress, SocketAddress localAddress, OutboundPromise promise) {
        if (localAddress == null) {
            channel.connect(remoteAddress, promise);
        } else {
            channel.connect(remoteAddress, localAddress, promise);
        }
    }

    @Override
    public final void connect(Channel channel, InetSocketAddress remoteAddress, SocketAddress localAddress, ConnectCallbacks callbacks) {
        ConnectPromise promise = new ConnectPromise(channel);
        promise.addListener(new CompletionCallback(6, callbacks));
        connectTo(channel, remoteAddress, localAddress, promise);
    }
}
