/*
 * Frames a recovered session's byte stream. Inbound, it validates a headers frame and then passes
 * on each data frame's payload. Outbound, it lets a headers frame through before ready and wraps
 * buffers as DataFrames after it. A frame that is out of order or too large, or one that comes
 * after the session stops being active, fails the request or the session's ready future and closes
 * the session. ready is shared by the read and write paths.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class RecoveryChannelHandler extends ForwardingOutboundHandler {
    public final Disposable session;
    /**
     * Set once an inbound headers frame validates; it admits inbound data and switches outbound
     * traffic from headers to buffers.
     */
    public boolean ready;
    /**
     * Guards read so that a RefreshTask is submitted at most once while the flag is set.
     */
    public boolean readPending;

    public RecoveryChannelHandler(Disposable session) {
        this.session = session;
    }

    @Override
    public final void channelInactive(Channel4 ctx) {
        ctx.getClass();
        this.session.close();
        ((Connection3) ctx).fireInactive();
    }

    @Override
    public final void channelRead(Channel4 ctx, Object msg) {
        Disposable peer = this.session;
        CompletableFuture meetingHandshakeFuture = peer.ready;
        ctx.getClass();
        msg.getClass();

        try {
            // failWith never returns normally
            if (!peer.isActive()) {
                RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
                throw null;
            }

            if (msg instanceof HeadersFrame) {
                boolean end = ((HeadersFrame) msg).endStream;
                // Validation receives the previous ready value, so it can tell first headers from
                // later ones.
                ProtocolCodecs.validateHeaders(((HeadersFrame) msg).headers, end, this.ready);
                this.ready = true;
                // Repeated completion is harmless, since CompletableFuture.complete has no effect
                // after the first completion.
                meetingHandshakeFuture.complete(UnitType.a);
            } else if (msg instanceof DataFrame) {
                boolean acceptable;
                // Data before headers, data ending the stream, or content whose readableBytes() exceeds 16384
                // is a PROTOCOL failure.
                if (!this.ready || ((DataFrame) msg).endStream) {
                    acceptable = false;
                } else {
                    AbstractByteBuf content = ((DataFrame) msg).content;
                    acceptable = content.readableBytes() <= 16384;
                }

                if (!acceptable) {
                    RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                    throw null;
                }

                ((DataFrame) msg).content.readableBytes();
                // retain pairs with the release of msg in finally, so the payload fired downstream
                // still holds a reference.
                AbstractByteBuf payload = ((DataFrame) msg).content.retain();
                ((Connection3) ctx).fireRead(payload);
            } else if (msg instanceof RstStreamError) {
                RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
                throw null;
            } else {
                RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                throw null;
            }

        } catch (Exception e) {
            // Every failure, including each failWith call, is converted by toProtocolError, fails
            // the ready future and closes the session; a future already completed keeps its value.
            meetingHandshakeFuture.completeExceptionally(ProtocolUtil.toProtocolError(e));
            peer.close();
        } finally {
            // msg is released on every path, whether it succeeds or fails.
            Releaser.release(msg);
        }
    }

    @Override
    public final void exceptionCaught(Channel4 ctx, Throwable cause) {
        ctx.getClass();
        cause.getClass();

        this.session.close();
    }

    @Override
    public final void read(Channel4 ctx) {
        ctx.getClass();

        ((Connection3) ctx).requestRead();
        if (!this.readPending) {
            this.readPending = true;
            ((Connection3) ctx).executor().execute(new RefreshTask(this, this.session, 19));
        }
    }

    @Override
    public final void write(Channel4 ctx, Object msg, OutboundPromise promise) {
        ctx.getClass();
        msg.getClass();
        promise.getClass();
        boolean isBuffer = msg instanceof AbstractByteBuf;
        Disposable peer = this.session;

        if (isBuffer) {
            // A buffer goes out as a DataFrame only while the session is active, ready and readableBytes() is
            // at most 65536; otherwise it is released, the promise fails with REVOKED and the
            // session closes.
            if (peer.isActive() && this.ready) {
                AbstractByteBuf buffer = (AbstractByteBuf) msg;
                if (buffer.readableBytes() <= 65536) {
                    DataFrame frame = new DataFrame(0, buffer, false);
                    ((Connection3) ctx).write(frame, promise);
                    return;
                }
            }

            AbstractByteBuf rejected = (AbstractByteBuf) msg;
            // A rejected buffer's readable bytes are zeroed before release.
            rejected.setZero(rejected.readerIndex(), rejected.readableBytes());
            Releaser.release(msg);
            promise.setFailure(new ClosedException(ConnectionErrorCode.REVOKED, 0));
            peer.close();
            return;
        }

        // Headers pass only before ready and while the session is active; any other non-buffer
        // message is rejected with PROTOCOL.
        if (msg instanceof HeadersFrame && !this.ready && peer.isActive()) {
            ((Connection3) ctx).write(msg, promise);
            return;
        }

        Releaser.release(msg);
        promise.setFailure(new ClosedException(ConnectionErrorCode.PROTOCOL, 0));
        peer.close();
    }
}
