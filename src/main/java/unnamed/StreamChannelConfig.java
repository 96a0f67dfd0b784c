/*
 * Configuration for an HTTP/2 stream channel that adds an auto stream flow control option, kept in
 * a volatile flag and handing every other option to the superclass. Its metadata is fixed, so
 * setMetadata throws. Turning the option on for a registered channel also starts work on the
 * underlying stream channel.
 */
package unnamed;

public final class StreamChannelConfig extends Channel2 {
    volatile boolean autoStreamFlowControl;

    public StreamChannelConfig(Http2StreamChannel channel) {
        super(channel);
    }

    @Override
    public final MessageSizeEstimator metadata() {
        return ProviderHolder.INSTANCE;
    }

    @Override
    public final Object getOption(Message option) {
        if (option == StreamChannelOptions.AUTO_STREAM_FLOW_CONTROL) {
            return Boolean.valueOf(this.autoStreamFlowControl);
        }
        return super.getOption(option);
    }

    @Override
    public final void setMetadata(MessageSizeEstimator metadata) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean setOption(Message option, Object value) {
        // A null option or value is rejected before any state changes.
        Utils.requireNonNull(option, "option");
        Utils.requireNonNull(value, "value");
        if (option == StreamChannelOptions.AUTO_STREAM_FLOW_CONTROL) {
            boolean auto = ((Boolean) value).booleanValue();
            // Only a switch from off to on counts as an update. Turning the option off, or setting
            // it on when it is already on, only stores the flag.
            boolean updated = auto && !this.autoStreamFlowControl;
            this.autoStreamFlowControl = auto;
            if (!updated || !this.channel.isRegistered()) {
                return true;
            }
            AbstractHttp2StreamChannel channel = (AbstractHttp2StreamChannel) this.channel.getUnderlying();
            MessageChannel executor = this.channel.getEventLoop();
            // If the event loop's isReadOnly reports false, the work is queued on the loop.
            // Otherwise the underlying channel is flushed, but only when it is writable.
            if (!((LoopThreadCheck) executor).isReadOnly()) {
                ((LoopExecutor) executor).execute(new SwitchRunnable(1, channel));
                return true;
            } else if (!channel.isWritable()) {
                return true;
            } else {
                channel.flush();
                return true;
            }
        }
        return super.setOption(option, value);
    }

    @Override
    public final void onAttach(SourceProvider source) {
        source.getSource();
        super.onAttach(source);
    }
}
