package unnamed;

import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

import sun.misc.Unsafe;

/**
 * Shared platform pieces of the transport, and the TLS handler of a pipeline: ciphertext read
 * from the channel is unwrapped by the engine (pendingTask) and passed on as plaintext; plaintext
 * written is held until the handshake is done, then wrapped and written on. ctx is the context the
 * handler was added with; bytes the engine produces before that are written once it is added.
 * handshake completes with the handshake's outcome.
 */
public class Constants extends ForwardingOutboundHandler implements ChannelHandler {
    public static final Unsafe UNSAFE = UnsafeAccess.unsafe;
    public static final Logger2 DEFAULT_TAG = LoggerFactory3.getLogger(Constants.class.getName());
    public static final int FLAG_HANDSHAKE_STARTED = 1;
    public static final int FLAG_HANDSHAKE_DONE = 2;
    public static final int FLAG_OUTBOUND_CLOSED = 4;
    /** Set when a delegated task of the engine failed. */
    public static final int FLAG_TASK_FAILED = 128;
    private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    public Connection3 ctx;
    /** The engine; its delegated tasks are what a handshake waits on. */
    public final SSLEngine pendingTask;
    public final Executor delegatedTaskExecutor;
    /** The most plaintext wrapped into one record. */
    public final int wrapDataSize = 16 * 1024;
    public final EventLoopPromise handshake = new EventLoopPromise(EventExecutor.NONE);
    private int flags;
    private ByteBuffer inbound;
    private final ArrayDeque<Object> pendingWrites = new ArrayDeque<>();
    private final ArrayList<AbstractByteBuf> earlyOutput = new ArrayList<>();

    public Constants(SSLEngine engine, Executor delegatedTaskExecutor) {
        Checks2.checkNotNull(engine, "engine");
        this.pendingTask = engine;
        this.delegatedTaskExecutor = delegatedTaskExecutor;
    }

    /** Throws any throwable, checked or not, without declaring it. */
    public static void rethrow(Throwable t) {
        Constants.<RuntimeException>sneakyThrow(t);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }

    public static Connection3 contextOf(Constants handler) {
        return handler.ctx;
    }

    public static Channel channelOf(Constants handler) {
        Connection3 c = handler.ctx;
        return c == null ? null : c.channel();
    }

    // Setting up: begin the handshake, then one pass each way.

    public final void prepare() {
        startHandshake();
    }

    public final void configure() {
        readInbound();
    }

    public final void seal() {
        writeOutbound();
    }

    public final void startHandshake() {
        if ((flags & FLAG_HANDSHAKE_STARTED) != 0) {
            return;
        }
        flags |= FLAG_HANDSHAKE_STARTED;
        try {
            pendingTask.beginHandshake();
        } catch (SSLException e) {
            setFailure(ctx, e, true, true, false);
        }
    }

    /** Unwraps what has been received and not unwrapped yet. */
    public final void readInbound() {
        unwrap();
    }

    /** Wraps what the handshake or the queued writes have to send. */
    public final void writeOutbound() {
        wrap();
    }

    public final void setFlag(int flag) {
        flags |= flag;
    }

    // Pipeline events.

    @Override
    public void handlerAdded(HandlerContext context) {
        ctx = (Connection3) context;
        if (!earlyOutput.isEmpty()) {
            for (AbstractByteBuf buf : earlyOutput) {
                ctx.write(buf);
            }
            earlyOutput.clear();
            ctx.flush();
        }
    }

    @Override
    public void handlerRemoved(HandlerContext context) {
        inbound = null;
        failPendingWrites(new ClosedChannelException());
    }

    @Override
    public void channelActive(Channel4 context) {
        startHandshake();
        wrap();
        ((Connection3) context).flush();
        ((Connection3) context).fireChannelActive();
    }

    @Override
    public void channelRead(Channel4 context, Object msg) {
        if (!(msg instanceof AbstractByteBuf)) {
            ((Connection3) context).fireChannelRead(msg);
            return;
        }
        AbstractByteBuf buf = (AbstractByteBuf) msg;
        try {
            int n = buf.readableBytes();
            if (n > 0) {
                ByteBuffer in = inbound;
                if (in == null) {
                    // An empty buffer in read mode: nothing between position and limit yet.
                    in = ByteBuffer.allocate(Math.max(n, pendingTask.getSession().getPacketBufferSize()));
                    in.limit(0);
                } else if (in.capacity() - in.limit() < n) {
                    ByteBuffer bigger = ByteBuffer.allocate(in.remaining() + n + pendingTask.getSession().getPacketBufferSize());
                    bigger.put(in);
                    bigger.flip();
                    in = bigger;
                }
                byte[] bytes = new byte[n];
                buf.readBytes(bytes);
                int pos = in.position();
                in.position(in.limit());
                in.limit(in.limit() + n);
                in.put(bytes);
                in.position(pos);
                inbound = in;
            }
        } finally {
            buf.release();
        }
        unwrap();
    }

    /** Resumes unwrapping, as when a delegated task has finished (buf is empty then). */
    public final void channelRead(Connection3 context, AbstractByteBuf buf) {
        channelRead((Channel4) context, buf);
    }

    @Override
    public void channelReadComplete(Channel4 context) {
        finishRead((Connection3) context);
    }

    @Override
    public void channelInactive(Channel4 context) {
        ClosedChannelException closed = new ClosedChannelException();
        failPendingWrites(closed);
        if ((flags & FLAG_HANDSHAKE_DONE) == 0) {
            handshake.tryFailure(closed);
        }
        ((Connection3) context).fireChannelInactive();
    }

    @Override
    public void write(Channel4 context, Object msg, OutboundPromise promise) {
        if (!(msg instanceof AbstractByteBuf)) {
            Releaser.release(msg);
            promise.completeExceptionally(new IllegalArgumentException("unsupported message type: " + ClassNames.simpleName(msg)));
            return;
        }
        AbstractByteBuf buf = (AbstractByteBuf) msg;
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        buf.release();
        pendingWrites.add(bytes);
        pendingWrites.add(promise);
    }

    @Override
    public void flush(Channel4 context) {
        wrap();
        ((Connection3) context).flush();
    }

    /** Sends close_notify, then closes the channel. */
    @Override
    public void close(Channel4 context, OutboundPromise promise) {
        wrap();
        flags |= FLAG_OUTBOUND_CLOSED;
        pendingTask.closeOutbound();
        wrap();
        Connection3 c = (Connection3) context;
        c.flush();
        c.close(promise);
    }

    // Failures and read bookkeeping, also run from the delegated-task runner (PipelineTask).

    public final void exceptionCaught(Connection3 context, Throwable cause) {
        if (context != null) {
            context.fireExceptionCaught(cause);
        }
    }

    /** An unwrap failed: the handshake fails, the engine is shut, and the failure goes on. */
    public final void handleUnwrapError(Connection3 context, Throwable cause) {
        setFailure(context, cause, true, true, false);
        exceptionCaught(context, cause);
    }

    /**
     * Records a failure: the engine's outbound side (and, with closeInbound, its inbound side) is
     * shut, the handshake and the queued writes fail, and with flushAndClose the channel closes.
     */
    public final void setFailure(Connection3 context, Throwable cause, boolean closeInbound, boolean notify, boolean flushAndClose) {
        flags |= FLAG_OUTBOUND_CLOSED;
        pendingTask.closeOutbound();
        if (closeInbound) {
            try {
                pendingTask.closeInbound();
            } catch (SSLException ignored) {
                // The peer's close_notify never came; the failure is reported anyway.
            }
        }
        if (notify && (flags & FLAG_HANDSHAKE_DONE) == 0) {
            handshake.tryFailure(cause);
        }
        failPendingWrites(cause);
        if (flushAndClose && context != null) {
            context.flush();
            context.close();
        }
    }

    public final void forceFlush(Connection3 context) {
        if (context != null) {
            context.flush();
        }
    }

    public final void finishRead(Connection3 context) {
        if (context != null) {
            context.fireChannelReadComplete();
        }
    }

    // The engine.

    private void runDelegatedTasks() {
        Runnable task;
        while ((task = pendingTask.getDelegatedTask()) != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                flags |= FLAG_TASK_FAILED;
                throw e;
            }
        }
    }

    private void handshakeDone() {
        if ((flags & FLAG_HANDSHAKE_DONE) == 0) {
            flags |= FLAG_HANDSHAKE_DONE;
            handshake.trySuccess();
            // Writes held back for the handshake can go now.
            if (!pendingWrites.isEmpty()) {
                wrap();
                if (ctx != null) {
                    ctx.flush();
                }
            }
        }
    }

    private void unwrap() {
        ByteBuffer in = inbound;
        if (in == null) {
            return;
        }
        ByteBuffer app = ByteBuffer.allocate(pendingTask.getSession().getApplicationBufferSize());
        try {
            while (true) {
                SSLEngineResult result = pendingTask.unwrap(in, app);
                if (app.position() > 0) {
                    app.flip();
                    byte[] plain = new byte[app.remaining()];
                    app.get(plain);
                    app.clear();
                    if (ctx != null) {
                        ctx.fireChannelRead(new UnpooledHeapByteBuf(LeakAwareAllocator.DEFAULT, plain, plain.length));
                    }
                }
                SSLEngineResult.Status status = result.getStatus();
                SSLEngineResult.HandshakeStatus hs = result.getHandshakeStatus();
                if (status == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                    app = ByteBuffer.allocate(app.capacity() * 2);
                    continue;
                }
                if (hs == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                    runDelegatedTasks();
                    hs = pendingTask.getHandshakeStatus();
                }
                if (hs == SSLEngineResult.HandshakeStatus.FINISHED) {
                    handshakeDone();
                }
                if (hs == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                    wrap();
                    if (ctx != null) {
                        ctx.flush();
                    }
                }
                if (status == SSLEngineResult.Status.CLOSED) {
                    in.clear().flip();
                    break;
                }
                if (status == SSLEngineResult.Status.BUFFER_UNDERFLOW || !in.hasRemaining()) {
                    break;
                }
                if (result.bytesConsumed() == 0 && result.bytesProduced() == 0
                        && hs != SSLEngineResult.HandshakeStatus.NEED_TASK) {
                    break;
                }
            }
        } catch (SSLException e) {
            handleUnwrapError(ctx, e);
            inbound = null;
            return;
        }
        if (!in.hasRemaining()) {
            inbound = null;
        }
    }

    private void wrap() {
        ByteBuffer net = ByteBuffer.allocate(pendingTask.getSession().getPacketBufferSize());
        try {
            // Handshake records first.
            while (true) {
                SSLEngineResult.HandshakeStatus hs = pendingTask.getHandshakeStatus();
                if (hs == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                    runDelegatedTasks();
                    continue;
                }
                if (hs != SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                    break;
                }
                SSLEngineResult result = pendingTask.wrap(EMPTY, net);
                emit(net, null);
                if (result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.FINISHED) {
                    handshakeDone();
                }
                if (result.getStatus() == SSLEngineResult.Status.CLOSED || result.bytesProduced() == 0) {
                    break;
                }
            }
            SSLEngineResult.HandshakeStatus hs = pendingTask.getHandshakeStatus();
            if ((flags & FLAG_HANDSHAKE_DONE) == 0 && hs == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING
                    && (flags & FLAG_HANDSHAKE_STARTED) != 0 && pendingTask.getSession().isValid()) {
                handshakeDone();
            }
            if ((flags & FLAG_HANDSHAKE_DONE) == 0) {
                return;
            }
            // Then the plaintext written, at most wrapDataSize bytes per record.
            while (!pendingWrites.isEmpty()) {
                byte[] bytes = (byte[]) pendingWrites.poll();
                OutboundPromise promise = (OutboundPromise) pendingWrites.poll();
                ByteBuffer src = ByteBuffer.wrap(bytes);
                do {
                    int end = Math.min(src.limit(), src.position() + wrapDataSize);
                    ByteBuffer record = src.duplicate();
                    record.limit(end);
                    SSLEngineResult result = pendingTask.wrap(record, net);
                    src.position(record.position());
                    emit(net, src.hasRemaining() ? null : promise);
                    if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                        promise.completeExceptionally(new SSLException("SSLEngine closed"));
                        break;
                    }
                } while (src.hasRemaining());
            }
        } catch (SSLException e) {
            setFailure(ctx, e, false, true, true);
        }
    }

    /** Writes what the engine put in net (completing promise with it), or keeps it until the handler is added. */
    private void emit(ByteBuffer net, OutboundPromise promise) {
        net.flip();
        if (!net.hasRemaining()) {
            net.clear();
            if (promise != null) {
                promise.complete(null);
            }
            return;
        }
        byte[] bytes = new byte[net.remaining()];
        net.get(bytes);
        net.clear();
        AbstractByteBuf buf = new UnpooledHeapByteBuf(LeakAwareAllocator.DEFAULT, bytes, bytes.length);
        if (ctx == null) {
            earlyOutput.add(buf);
            if (promise != null) {
                promise.complete(null);
            }
        } else if (promise != null) {
            ctx.write(buf, promise);
        } else {
            ctx.write(buf);
        }
    }

    /** A TLS control frame could not be written: the writes still queued fail with the cause. */
    public final void onFailure(ProtocolFrame context, Throwable cause) {
        failPendingWrites(cause);
    }

    private void failPendingWrites(Throwable cause) {
        while (!pendingWrites.isEmpty()) {
            pendingWrites.poll();
            ((OutboundPromise) pendingWrites.poll()).completeExceptionally(cause);
        }
    }
}
