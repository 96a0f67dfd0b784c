package unnamed;

/**
 * The connection-level handler of a relay connection ("carrier", after the HTTP/2 codec): the
 * peer's SETTINGS make the connection ready, completing the slot's future with the channel when
 * they arrive before the deadline while the client runs (its SETTINGS_MAX_CONCURRENT_STREAMS also
 * sets how many streams the slot takes); a GOAWAY retires the slot, so no new stream opens on it.
 * Other connection frames end here; stream frames pass on to the multiplexer.
 */
public final class RelayHandler extends ChannelInboundAdapter {
    public final RelayClient relayClient;
    public final long deadline;
    public final FutureSlot slot;
    public final Http2SocketChannel channel;

    public RelayHandler(RelayClient relayClient, long deadline, FutureSlot slot, Http2SocketChannel channel) {
        this.relayClient = relayClient;
        this.deadline = deadline;
        this.slot = slot;
        this.channel = channel;
    }

    @Override
    public void channelRead(Channel4 ctx, Object msg) {
        if (msg instanceof SettingsFrame) {
            Object maxStreams = IndexedMap.unwrapValue(((SettingsFrame) msg).settings.get('\u0003'));
            if (maxStreams instanceof Number) {
                RelayClient.runSafely(this.relayClient, new DeferredTask2(this.slot, ((Number) maxStreams).longValue(), 3));
            }
            if (!this.slot.future.isDone()) {
                // The deadline is compared by subtraction, which stays correct when nanoTime wraps.
                if (this.relayClient.running.get() && System.nanoTime() - this.deadline < 0) {
                    this.slot.future.complete(this.channel);
                } else {
                    this.slot.future.completeExceptionally(new ClosedException(this.relayClient.running.get() ? ConnectionErrorCode.TIMEOUT : ConnectionErrorCode.CLOSED, 0));
                    this.channel.close();
                }
            }
        } else if (msg instanceof GoAwayFrame) {
            Releaser.release(msg);
            this.slot.future.completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
            RelayClient.runSafely(this.relayClient, new SlotRemovalTask(this.slot, this.relayClient));
        } else if (msg instanceof PingFrame || msg instanceof SettingsAckFrame
                || msg instanceof WindowUpdateFrame && ((WindowUpdateFrame) msg).stream == null) {
            Releaser.release(msg);
        } else {
            super.channelRead(ctx, msg);
        }
    }
}
