/*
 * Drives one NIO socket channel through non-blocking connect, reads and end-of-input handling on
 * behalf of the Callback5 it wraps. connect starts a connection and, when it does not finish at
 * once, stores the promise on the channel, schedules a timeout and leaves completion to
 * finishConnect2, which goes through fulfillConnect. flushLoop reads into buffers in a loop, hands
 * each filled one to the subscriber, and calls onReadReady when the peer ends input or on I/O or
 * memory errors. The channel's connectPromise, connectTimeout, closeReported and writePending
 * fields are the state these methods share.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.ConnectionPendingException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class SocketChannelUnsafe extends AbstractUnsafe
{
    /**
     * owner, inbound and outbound are all set to the same channel object, so the field a method
     * reads does not change its result.
     */
    public final Callback5 owner;
    public final Callback5 inbound;
    public final Callback5 outbound;

    public SocketChannelUnsafe(Callback5 channel)
    {
        super(channel);
        owner = channel;
        inbound = channel;
        outbound = channel;
    }

    //////////////////////////////////////////////
    // EVENT HANDLING
    //////////////////////////////////////////////

    public final void onReadReady(Subscriber subscriber) {
        Callback5 channel = inbound;
        SocketChannel ch = channel.channel;
        Socket socket = ch.socket();

        // While input is open and the channel active, half-closure decides: if allowed, the flush
        // callback runs on the channel's event loop, directly when already on it or else as a
        // submitted task, and the handle completes with SUCCESS; if not, the channel is closed.
        if (!socket.isInputShutdown() && channel.isActive()) {
            SocketChannelConfig config = channel.config;
            if (config != null && config.isAllowHalfClosure()) {
                Callback3 flushCallback = channel.subscriber.callback();
                Fragment executor = channel.executor();
                if (executor.inEventLoop()) {
                    channel.runNow(flushCallback);
                } else {
                    executor.execute(new SubmitTask(channel, flushCallback, 7));
                }

                Connection3.complete(subscriber.handle, Outcome.SUCCESS);
                return;
            }
            closeWith(runtime.CLOSE_REASON);
            return;
        }
        // Once input is shut down or the channel is inactive, closeReported makes this completion
        // happen at most once, however often the method is called.
        if (!channel.closeReported) {
            channel.closeReported = true;
            Connection3.complete(subscriber.handle, AbstractHttp2StreamChannel.i0);
        }
    }

    public final void finishConnect2() {
        Callback5 channel = outbound;

        // wasActive is read before finishConnect so fulfillConnect fires the active event only on
        // an inactive-to-active transition.
        try {
            boolean wasActive = channel.isActive();
            SocketChannel ch = channel.channel;
            // A false return is turned into an Error so it takes the same failure path as a thrown
            // exception.
            if (!ch.finishConnect()) {
                throw new Error();
            }
            fulfillConnect(channel.connectPromise, wasActive);
        } catch (Throwable t) {
            // The promise, if still present, fails with the cause annotated with the remote
            // address and the channel closes; the finally cancels the timeout without interrupting
            // and clears connectPromise even if that handling throws.
            try {
                OutboundPromise promise = channel.connectPromise;
                Throwable cause = AbstractUnsafe.annotateException(t, channel.remoteAddress);
                if(promise != null) {
                    promise.completeExceptionally(cause);
                    close();
                }
            } finally {
                TimeoutFuture timeout = channel.connectTimeout;
                if (timeout != null) {
                    timeout.cancel(false);
                }
                channel.connectPromise = null;
            }
            return;
        }
        // The success path does the same cleanup, so the timeout is cancelled and connectPromise
        // is null on return.
        TimeoutFuture timeout = channel.connectTimeout;
        if (timeout != null) {
            timeout.cancel(false);
        }
        channel.connectPromise = null;
    }

    /**
     * Calls the base flush directly, skipping the pending OP_WRITE check in this class's flush.
     */
    public final void flushAll() {
        super.flush();
    }

    public final void flushLoop() {
        Callback5 channel = inbound;
        SocketChannelImpl config = channel.config;
        SocketChannel ch = channel.channel;
        Socket socket = ch.socket();
        // Reads happen while input is open and the channel active, or after input ends while
        // half-closure is allowed and the close is not yet reported; otherwise flushLater is
        // called instead.
        if ((!socket.isInputShutdown() && channel.isActive())
            || (!channel.closeReported && config != null && config.isAllowHalfClosure()))
        {
            Subscriber subscriber = channel.subscriber;
            Allocator allocator = config.getAllocator();
            // The controller is created once and cached on this unsafe, then reset here so byte
            // and message counts start at zero for each call.
            AbstractController allocHandle = cache;
            if (allocHandle == null) {
                allocHandle = runtime.context().allocator().newController();
                cache = allocHandle;
            }
            allocHandle.channelConfig = config;
            allocHandle.handle = allocHandle.allocHandle.newHandle();
            allocHandle.bytesRead = 0;
            allocHandle.messagesRead = 0;

            AbstractByteBuf byteBuf = null;
            boolean close = false;
            try {
                do {
                    int size = allocHandle.nextReadSize();
                    Allocator bufferAllocator = allocator;
                    // Heap buffers only when direct buffers are neither supported nor preferred.
                    if (!ByteArrayConstants.supportsDirectBuffers() && !bufferAllocator.isDirectBufferPooled()) {
                        byteBuf = bufferAllocator.heapBuffer(size, Integer.MAX_VALUE);
                    } else {
                        byteBuf = bufferAllocator.directBuffer(size, Integer.MAX_VALUE);
                    }

                    AbstractUnsafe unsafe = channel.unsafe;
                    AbstractController controller = unsafe.cache;
                    if (controller == null) {
                        controller = unsafe.runtime.context().allocator().newController();
                        unsafe.cache = controller;
                    }
                    // The channel read is capped at the buffer's writable bytes, recorded as
                    // lastRead on the channel unsafe's controller.
                    controller.lastRead = byteBuf.writableBytes();
                    allocHandle.recordBytes(byteBuf.writeFromChannel(ch, controller.lastRead));
                    // Zero means nothing was read and a negative status means the peer ended
                    // input; either way the buffer is released and the loop stops, but only the
                    // negative case leads to onReadReady.
                    if (allocHandle.lastReadStatus <= 0) {
                        byteBuf.release();
                        byteBuf = null;
                        close = allocHandle.lastReadStatus < 0;
                        if (close) {
                            channel.writePending = false;
                        }
                        break;
                    }
                    allocHandle.messagesRead++;

                    channel.writePending = false;
                    // byteBuf is cleared after delivery so the catch block never passes on or
                    // releases a buffer already handed to the subscriber.
                    Connection3.fireRead(subscriber.handle, byteBuf);
                    byteBuf = null;
                } while (allocHandle.continueReading());

                allocHandle.finishRead();
                Connection3.readComplete(subscriber.handle);
                if (close) {
                    onReadReady(subscriber);
                }
            } catch (Throwable exception) {
                // A buffer still held here was never delivered: if isReadable() is true it is
                // passed on, otherwise released.
                if (byteBuf != null) {
                    if (byteBuf.isReadable()) {
                        channel.writePending = false;
                        try {
                            Connection3.fireRead(subscriber.handle, byteBuf);
                        } catch (Exception ex) {
                            Logger2 logger = ByteArrayConstants.logger;
                            // addSuppressed exists only from Java 7, so on older runtimes the
                            // delivery failure is dropped.
                            if (PlatformInfo.javaVersion >= 7) {
                                exception.addSuppressed(ex);
                            }
                        }
                    } else {
                        byteBuf.release();
                    }
                }
                allocHandle.finishRead();
                Connection3.readComplete(subscriber.handle);
                Connection3.exceptionCaught(subscriber.handle, exception);
                // Out-of-memory and I/O errors, or an end of input seen before the failure, get
                // the same input-end handling as a clean end of stream.
                if(close || exception instanceof OutOfMemoryError || exception instanceof IOException)
                {
                    onReadReady(subscriber);
                }
            } finally {
                // The read interest is dropped only when no read is pending and reads are not automatic.
                if (!channel.writePending && !config.isAutoRead()) {
                    removeWriteInterest();
                }
            }
        } else {
            channel.flushLater();
        }
    }

    //////////////////////////////////////////////
    // INTERNALS
    //////////////////////////////////////////////

    public final void fulfillConnect(OutboundPromise promise, boolean wasActive) {
        // A null promise means there is nothing to complete, so not even the active event is
        // fired.
        if (promise == null) {
            return;
        }

        Callback5 channel = outbound;
        boolean active = channel.isActive();

        // When trySuccess returns false the active event is still fired first, and the channel is
        // then closed.
        boolean promiseSet = promise.trySuccess();

        // Fires only on the transition, e.g. wasActive false and active true; a channel already
        // active fires nothing.
        if (!wasActive && active) {
            Connection3.fireActive(channel.subscriber.handle);
        }

        if (!promiseSet) {
            closeWith(runtime.CLOSE_REASON);
        }
    }

    public final void removeWriteInterest()
    {
        Callback5 channel = outbound;
        SelectionKey key = channel.selectionKey;
        // Changing a cancelled key would throw, so invalid keys are left alone; the bit is cleared
        // only if set, e.g. interest 5 with writeOp 4 becomes 1.
        if (key.isValid()) {
            int interestOps = key.interestOps();
            int writeOp = channel.writeOp;
            if ((interestOps & writeOp) != 0) {
                key.interestOps(interestOps & ~writeOp);
            }
        }
    }

    //////////////////////////////////////////////
    // OPERATIONS
    //////////////////////////////////////////////

    @Override
    public final void connect(SocketAddress remote, SocketAddress local, OutboundPromise promise) {
        Callback5 channel = outbound;
        // Nothing happens when the promise is already done or canConnect refuses it.
        if (!promise.isDone() && canConnect(promise))
        {
            try {
                // A second connect while one is pending fails the new promise and closes the
                // channel through the catch block.
                if(channel.connectPromise != null) {
                    throw new ConnectionPendingException();
                }

                boolean wasActive = channel.isActive();
                // True means the connect finished immediately; otherwise completion is left to
                // finishConnect2.
                if (channel.doConnect(remote, local)) {
                    fulfillConnect(promise, wasActive);
                } else {
                    channel.connectPromise = promise;
                    channel.remoteAddress = remote;

                    // Schedule connect timeout.
                    int connectTimeoutMillis = channel.config.getConnectTimeoutMillis();
                    // A timeout of zero or less schedules no timeout task.
                    if (connectTimeoutMillis > 0) {
                        channel.connectTimeout = channel.executor().schedule(
                            new ConnectTimeout(this, connectTimeoutMillis, remote), connectTimeoutMillis, TimeUnit.MILLISECONDS);
                    }

                    promise.addListener(new ConnectCancelListener(this));
                }
            } catch (Throwable t) {
                promise.completeExceptionally(AbstractUnsafe.annotateException(t, remote));
                close();
            }
        }
    }

    @Override
    public final void flush()
    {
        Callback5 channel = outbound;
        SelectionKey key = channel.selectionKey;
        // While OP_WRITE interest is registered on a valid key this returns without flushing;
        // flushAll calls the base flush regardless.
        if (key.isValid() && (key.interestOps() & SelectionKey.OP_WRITE) != 0) {
            return;
        }

        super.flush();
    }

    @Override
    public final Executor lingerExecutor() {
        Callback5 channel = owner;
        try
        {
            // Only an open channel with a positive SO_LINGER value is force-closed here and gets
            // GlobalEventExecutor.h0; every other case, including any exception, returns null.
            if (channel.channel.isOpen()) {
                SocketChannelConfig config = channel.config;
                int lingerTime;
                try {
                    lingerTime = config.socket.getSoLinger();
                } catch (SocketException ex) {
                    // The wrapped exception is caught by the outer handler, so a failed linger
                    // lookup also ends in null.
                    throw new ProtocolException2(ex);
                }
                if (lingerTime > 0) {
                    channel.forceClose();
                    return GlobalEventExecutor.h0;
                }
            }
        }
        catch (Throwable ex) {
            // exception discarded
        }
        return null;
    }
}
