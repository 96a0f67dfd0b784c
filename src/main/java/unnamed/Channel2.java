package unnamed;

/**
 * The settings every channel has, by channel option: connect timeout, automatic reading, write
 * water marks, allocator, receive allocator and message size estimator (metadata). A transport's
 * config handles its own options first and passes the rest here.
 */
public abstract class Channel2 {
    public final Channel channel;
    private volatile MessageSizeEstimator metadata = ProviderHolder.INSTANCE;
    private volatile SourceProvider receiveAllocator;
    private volatile Object allocator;
    private volatile int connectTimeoutMillis = 30000;
    private volatile boolean autoRead = true;
    private volatile WriteBufferWaterMark waterMark = WriteBufferWaterMark.DEFAULT;

    public Channel2(Channel channel) {
        this.channel = channel;
    }

    /** The value of option, or null for an option this config does not know. */
    public Object getOption(Message option) {
        Checks2.checkNotNull(option, "option");
        if (option == Message.CONNECT_TIMEOUT) {
            return getConnectTimeoutMillis();
        }
        if (option == Message.AUTO_READ) {
            return isAutoRead();
        }
        if (option == Message.WATER_MARK) {
            return waterMark;
        }
        if (option == Message.ALLOCATOR) {
            return allocator;
        }
        if (option == Message.RECEIVE_ALLOCATOR) {
            return receiveAllocator;
        }
        return null;
    }

    /** Sets option to value; false for an option this config does not know. */
    public boolean setOption(Message option, Object value) {
        Checks2.checkNotNull(option, "option");
        Checks2.checkNotNull(value, "value");
        if (option == Message.CONNECT_TIMEOUT) {
            setConnectTimeoutMillis((Integer) value);
        } else if (option == Message.AUTO_READ) {
            setAutoRead((Boolean) value);
        } else if (option == Message.WATER_MARK) {
            waterMark = (WriteBufferWaterMark) value;
        } else if (option == Message.ALLOCATOR) {
            allocator = value;
        } else if (option == Message.RECEIVE_ALLOCATOR) {
            onAttach((SourceProvider) value);
        } else {
            return false;
        }
        return true;
    }

    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public void setConnectTimeoutMillis(int millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("connectTimeoutMillis: " + millis + " (expected: >= 0)");
        }
        this.connectTimeoutMillis = millis;
    }

    /** The allocator of the channel's buffers: the ALLOCATOR option, else the unpooled one. */
    public Allocator getAllocator() {
        Object a = allocator;
        return a instanceof Allocator ? (Allocator) a : LeakAwareAllocator.DEFAULT;
    }

    public boolean isAutoRead() {
        return autoRead;
    }

    /** Turning automatic reading on asks the channel to read; turning it off tells the transport (onWrite). */
    public void setAutoRead(boolean autoRead) {
        boolean old = this.autoRead;
        this.autoRead = autoRead;
        if (autoRead && !old) {
            if (channel instanceof Http2StreamChannel) {
                ((Http2StreamChannel) channel).read();
            } else if (channel != null) {
                channel.pipeline().read();
            }
        } else if (!autoRead && old) {
            onWrite();
        }
    }

    /** Called when automatic reading is turned off; a transport stops asking for reads. */
    public void onWrite() {
    }

    public WriteBufferWaterMark getWriteBufferWaterMark() {
        return waterMark;
    }

    /** The message size estimator. */
    public MessageSizeEstimator metadata() {
        return metadata;
    }

    public void setMetadata(MessageSizeEstimator metadata) {
        Checks2.checkNotNull(metadata, "estimator");
        this.metadata = metadata;
    }

    /** Sets the receive allocator, which gives each read its buffer. */
    public void onAttach(SourceProvider source) {
        Checks2.checkNotNull(source, "allocator");
        this.receiveAllocator = source;
    }

    public SourceProvider getReceiveAllocator() {
        return receiveAllocator;
    }

    /** The receive sizing of this channel's reads; newController() gives each read loop its own. */
    public AbstractController allocator() {
        AbstractController sizing = new AbstractController();
        sizing.channelConfig = this;
        return sizing;
    }
}
