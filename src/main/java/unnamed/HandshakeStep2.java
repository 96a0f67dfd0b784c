/*
 * Completion callback shared by the steps of a relay client connection; invoke receives a future's
 * result and error, and kind chooses the step. Kind 3 stores a new session, then passes a fresh
 * 512-byte buffer to sendWithDeadline and chains kind 5. Kind 5 checks the first byte array
 * received against the hello rules, then chains kind 2. Kind 2 then handles every later 512-byte
 * array and re-arms itself with another buffer, so arrays are processed one at a time. Fields of
 * the connection are read and written under connection.stateLock. Received arrays are zeroed in a
 * finally block whether handling succeeds or fails. The remaining kinds only close or shut down
 * the connection when the future failed.
 */
package unnamed;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class HandshakeStep2 implements BinaryOperation {
    /**
     * Chooses which branch of invoke runs.
     */
    public final int kind;

    public final RelayNotifyClient connection;

    public HandshakeStep2(RelayNotifyClient connection, int n) {
        this.kind = n;
        this.connection = connection;
    }

    /**
     * o is the future's result and o2 its error, null on success; every branch returns
     * Unit.INSTANCE.
     */
    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            case 5: {
                final Unit unit = Unit.INSTANCE;
                final RelayNotifyClient connection = this.connection;
                final byte[] array = (byte[])o;
                final Throwable t = (Throwable)o2;
                // A failed future maps its throwable to a protocol error code and shuts the
                // connection down without parsing anything.
                if (t != null) {
                    connection.shutdown(ProtocolUtil.toProtocolError(t).code);
                }
                else {
                    try {
                        try {
                            final byte[] header_LABEL = PacketCrypto.headerLabel;
                            final Secret header = PacketCrypto.parseHeader(array);
                            // The first parsed header must be a NotifyHello whose version equals
                            // the connection's streamId; anything else falls through to the
                            // PROTOCOL failure below.
                            if (header instanceof NotifyHello && ((NotifyHello)header).version == connection.streamId) {
                                synchronized (connection.stateLock) {
                                    // The hello is refused if the connection is no longer healthy
                                    // or if 5,000,000,000 ns (5 seconds) have passed since
                                    // createdNanos. In that case the hello is closed before
                                    // failing with REVOKED.
                                    if (!connection.isHealthy() || System.nanoTime() - connection.createdNanos >= 5000000000L) {
                                        ((NotifyHello)header).close();
                                        RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
                                        throw null;
                                    }
                                    else {
                                        connection.channel = (NotifyHello)header;
                                        // The hello arrived, so the pending notify timeout is
                                        // cancelled without interrupting it, and the field is
                                        // cleared.
                                        final Future<?> notifyTimeout = connection.notifyTimeout;
                                        if (notifyTimeout != null) {
                                            notifyTimeout.cancel(false);
                                        }
                                        connection.notifyTimeout = null;
                                        if (connection.backoff) {
                                            // With backoff set, a RevokeTask is scheduled to run
                                            // every 20,000 ms, starting after the first 20,000 ms,
                                            // and kept in retryTimer.
                                            final ScheduledFuture<?> scheduleAtFixedRate = TaskScheduler2.executor.scheduleAtFixedRate(new RunnableTask(7, new RevokeTask(connection, 0)), 20000L, 20000L, TimeUnit.MILLISECONDS);
                                            connection.retryTimer = scheduleAtFixedRate;
                                        }
                                        if (!connection.isHealthy()) {
                                            connection.shutdown(ConnectionErrorCode.REVOKED);
                                        }
                                        else {
                                            final byte[] array2 = new byte[512];
                                            // Arms the next receive: a fresh 512-byte buffer goes
                                            // to sendWithDeadline, BufferWiper is chained first,
                                            // and kind 2 then handles the resulting array.
                                            RelayNotifyClient.sendWithDeadline(connection, array2, 0, 0L).whenComplete(new TypedDispatchConsumer(new BufferWiper(array2, 1), 27)).whenComplete(new TypedDispatchConsumer(new HandshakeStep2(connection, 2), 16));
                                        }
                                        // disconnectFuture is completed with the connection on
                                        // this path even when the health re-check just above shut
                                        // it down.
                                        connection.disconnectFuture.complete(connection);
                                        return unit;
                                    }
                                }
                            }
                            NotifyHello notifyHello;
                            if (header instanceof NotifyHello) {
                                notifyHello = (NotifyHello)header;
                            }
                            else {
                                notifyHello = null;
                            }
                            // A NotifyHello with the wrong version still owns resources, so it is
                            // closed before the failure.
                            if (notifyHello != null) {
                                notifyHello.close();
                            }
                            RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                            throw null;
                        }
                        catch (Exception t2) {
                            // Any exception raised while parsing or checking, including the
                            // failures above, becomes a shutdown with the mapped error code.
                            connection.shutdown(ProtocolUtil.toProtocolError((Throwable)t2).code);
                        }
                    }
                    finally {
                        // Runs on success and failure alike, so the received bytes never stay in
                        // memory after this step.
                        Arrays.fill(array, 0, array.length, (byte)0);
                    }
                }
                return unit;
            }
            case 4: {
                final RelayNotifyClient relayNotifyClient = (RelayNotifyClient)o;
                // o is not used; only a failure matters, and it closes the connection.
                if ((Throwable)o2 != null) {
                    this.connection.close();
                }
                return Unit.INSTANCE;
            }
            case 3: {
                final Unit unit2 = Unit.INSTANCE;
                final RelayNotifyClient connection2 = this.connection;
                final RelayConnection relayConnection = (RelayConnection)o;
                final Throwable t3 = (Throwable)o2;
                if (t3 != null) {
                    connection2.shutdown(ProtocolUtil.toProtocolError(t3).code);
                }
                else {
                    // The session is stored only while holding stateLock and only if the
                    // connection is still healthy. Otherwise the new RelayConnection is closed so
                    // it is not left open, and the connection is shut down with REVOKED.
                    synchronized (connection2.stateLock) {
                        if (!connection2.isHealthy()) {
                            relayConnection.close();
                            connection2.shutdown(ConnectionErrorCode.REVOKED);
                            return unit2;
                        }
                        connection2.session = relayConnection;
                    }
                    final byte[] array3 = new byte[512];
                    // The buffer is handed off outside the lock; the result flows to kind 5, which
                    // expects a hello.
                    RelayNotifyClient.sendWithDeadline(connection2, array3, 0, 0L).whenComplete(new TypedDispatchConsumer(new BufferWiper(array3, 1), 27)).whenComplete(new TypedDispatchConsumer(new HandshakeStep2(connection2, 5), 25));
                }
                return unit2;
            }
            case 2: {
                final Unit unit3 = Unit.INSTANCE;
                final RelayNotifyClient connection3 = this.connection;
                final byte[] array4 = (byte[])o;
                final Throwable t5 = (Throwable)o2;
                if (t5 != null) {
                    connection3.shutdown(ProtocolUtil.toProtocolError(t5).code);
                }
                else {
                    try {
                        try {
                            synchronized (connection3.stateLock) {
                                // Runs under stateLock before any frame is handled, so frame
                                // handling and field updates cannot interleave with other holders
                                // of the lock.
                                connection3.ensureAlive();
                                final byte[] reply_LABEL = ProtocolMessages.PROOF_CONTEXT;
                                // Frames are told apart by length and their first 8 bytes: a
                                // 512-byte array starting with MESSAGE_TAG is a reply frame, one
                                // starting with MESSAGE_MAGIC is a session frame, and anything
                                // else is parsed as a PacketCrypto header.
                                if (array4.length == 512 && Arrays.equals(ByteArrays.copyOfRange(array4, 0, 8), ProtocolMessages.MESSAGE_TAG)) {
                                    // Reply frames are only accepted once the channel is confirmed
                                    final NotifyHello channel;
                                    if (!connection3.v2Protocol || (channel = connection3.channel) == null || !channel.flag) {
                                        RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                                        throw null;
                                    }
                                    final ResourceHandle frame = ProtocolMessages.parseMessage(array4);
                                    if (frame instanceof OpaqueDescriptor) {
                                        try {
                                            // A reply must match a pending request by id. That
                                            // request must still be waiting, with a response
                                            // future and no result yet, which rejects duplicate
                                            // replies. Its token must equal the frame's
                                            // keyMaterial.
                                            final PendingRequest request = (PendingRequest)connection3.pendingRequests.get(((OpaqueDescriptor)frame).id);
                                            if (request == null) {
                                                RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                                                throw null;
                                            }
                                            if (request.response == null || request.result != null) {
                                                RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                                                throw null;
                                            }
                                            final byte[] token = request.token;
                                            if (token == null || !Arrays.equals(token, ((OpaqueDescriptor)frame).keyMaterial)) {
                                                RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                                                throw null;
                                            }
                                            final byte[] payload = ((OpaqueDescriptor)frame).macKey;
                                            // Stores a copy, so the request's result stays valid
                                            // after the frame is closed.
                                            request.result = Arrays.copyOf(payload, payload.length);
                                        }
                                        catch (Throwable frameError) {
                                            // The frame is passed to closeFinally on both the
                                            // failure and the success path.
                                            CommonUtil.closeFinally(frame, frameError);
                                            throw frameError;
                                        }
                                        CommonUtil.closeFinally(frame, null);
                                    }
                                    else {
                                        if (!(frame instanceof ChannelCloser)) {
                                            throw new PagesException(0);
                                        }
                                        try {
                                            // A ChannelCloser is handed to the encoder, which must
                                            // be set. The frame is closed here only if accept
                                            // throws; on success nothing here closes it.
                                            final Transform streamSink = connection3.encoder;
                                            if (streamSink == null) {
                                                throw new IllegalStateException("Required value was null.");
                                            }
                                            streamSink.accept(((ChannelCloser)frame).delegate);
                                        }
                                        catch (Exception sinkError) {
                                            ((ChannelCloser)frame).close();
                                            throw sinkError;
                                        }
                                    }
                                }
                                else {
                                    final byte[] session_LABEL = PairProofCodec.PAIR_PROOF_LABEL;
                                    if (array4.length == 512 && Arrays.equals(ByteArrays.copyOfRange(array4, 0, 8), PairProofCodec.MESSAGE_MAGIC)) {
                                        // Session frames need the v2 protocol but, unlike reply
                                        // frames, no confirmed channel.
                                        if (!connection3.v2Protocol) {
                                            RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                                            throw null;
                                        }
                                        // The parsed frame is wrapped with pendingLock in a
                                        // RelayNotifyPairEvent and given to the decoder, which
                                        // must be set. If accept throws, the event is closed; the
                                        // frame itself is passed to closeFinally on both paths.
                                        final NotifyPairMessage sessionFrame = PairProofCodec.parseRequest(array4);
                                        try {
                                            final Object sessionContext = connection3.pendingLock;
                                            final RelayNotifyPairEvent incomingSession = new RelayNotifyPairEvent(sessionFrame, sessionContext);
                                            try {
                                                final Transform sessionSink = connection3.decoder;
                                                if (sessionSink == null) {
                                                    throw new IllegalStateException("Required value was null.");
                                                }
                                                sessionSink.accept(incomingSession);
                                            }
                                            catch (Exception sinkError) {
                                                incomingSession.close();
                                                throw sinkError;
                                            }
                                        }
                                        catch (Throwable frameError) {
                                            CommonUtil.closeFinally(sessionFrame, frameError);
                                            throw frameError;
                                        }
                                        CommonUtil.closeFinally(sessionFrame, null);
                                    }
                                    else {
                                        final byte[] header_LABEL = PacketCrypto.headerLabel;
                                        final Secret header = PacketCrypto.parseHeader(array4);
                                        if (header instanceof TimeoutValue) {
                                            // The header's timeoutNanos value is used as the
                                            // pending-request key. A request that has a response
                                            // future must already hold its result from a reply
                                            // frame, so a completion arriving before the reply
                                            // fails with PROTOCOL.
                                            final PendingRequest request = (PendingRequest)connection3.pendingRequests.get(((TimeoutValue)header).timeoutNanos);
                                            if (request == null) {
                                                RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                                                throw null;
                                            }
                                            if (request.response != null && request.result == null) {
                                                RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                                                throw null;
                                            }
                                            // The request is removed and its timeout cancelled
                                            // before completing, so the timeout cannot act on a
                                            // finished request.
                                            connection3.pendingRequests.remove(Long.valueOf(((TimeoutValue)header).timeoutNanos));
                                            final Future timeout = request.timeout;
                                            if (timeout != null) {
                                                timeout.cancel(false);
                                            }
                                            try {
                                                final CompletableFuture response = request.response;
                                                if (response != null) {
                                                    final byte[] result = request.result;
                                                    if (result == null) {
                                                        throw new IllegalStateException("Required value was null.");
                                                    }
                                                    // The response receives a copy of the result, then
                                                    // done completes. release runs even if completing
                                                    // throws.
                                                    response.complete(Arrays.copyOf(result, result.length));
                                                }
                                                request.done.complete(unit3);
                                            }
                                            finally {
                                                request.release();
                                            }
                                        }
                                        else {
                                            if (!(header instanceof ExpiringSecret)) {
                                                // A NotifyHello is only valid as the first frame, so
                                                // one arriving here is closed and treated as a
                                                // protocol error; any other unknown header type
                                                // throws PagesException.
                                                if (header instanceof NotifyHello) {
                                                    ((NotifyHello)header).close();
                                                    RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                                                    throw null;
                                                }
                                                throw new PagesException(0);
                                            }
                                            try {
                                                final Transform messageSink = connection3.retryOnClose;
                                                final byte[] data = ((ExpiringSecret)header).bytes;
                                                final long sequence = ((ExpiringSecret)header).expiry;
                                                // The message carries the header's expiry and bytes
                                                // to retryOnClose, and the bytes are zeroed
                                                // afterwards even if accept throws.
                                                messageSink.accept(new IncomingMessage(sequence, data));
                                            }
                                            finally {
                                                final byte[] data = ((ExpiringSecret)header).bytes;
                                                Arrays.fill(data, 0, data.length, (byte)0);
                                            }
                                        }
                                    }
                                }
                                // After a frame is handled, a healthy connection arms the next
                                // receive with kind 2 again; otherwise it is shut down with
                                // REVOKED.
                                if (connection3.isHealthy()) {
                                    if (!connection3.isHealthy()) {
                                        connection3.shutdown(ConnectionErrorCode.REVOKED);
                                    }
                                    else {
                                        final byte[] array5 = new byte[512];
                                        RelayNotifyClient.sendWithDeadline(connection3, array5, 0, 0L).whenComplete(new TypedDispatchConsumer(new BufferWiper(array5, 1), 27)).whenComplete(new TypedDispatchConsumer(new HandshakeStep2(connection3, 2), 16));
                                    }
                                }
                                else {
                                    connection3.shutdown(ConnectionErrorCode.REVOKED);
                                }
                            }
                        }
                        catch (Exception t6) {
                            // Every failure in the frame loop, including the explicit PROTOCOL
                            // failures, ends in a shutdown with the mapped error code, which stops
                            // the loop.
                            connection3.shutdown(ProtocolUtil.toProtocolError((Throwable)t6).code);
                        }
                    }
                    finally {
                        // Zeroes the received frame on every path once handling ends.
                        Arrays.fill(array4, 0, array4.length, (byte)0);
                    }
                }
                return unit3;
            }
            case 0: {
                final Unit unit4 = (Unit)o;
                final RelayNotifyClient relayNotifyClient2 = this.connection;
                // Both paths return Unit.INSTANCE; a failure additionally closes the connection.
                if ((Throwable)o2 != null) {
                    relayNotifyClient2.close();
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }
            case 1: {
                final Unit unit5 = (Unit)o;
                final RelayNotifyClient relayNotifyClient3 = this.connection;
                final Throwable t4 = (Throwable)o2;
                // Unlike kinds 0 and 4, a failure here shuts the connection down with the mapped
                // protocol error code instead of closing it.
                if (t4 != null) {
                    relayNotifyClient3.shutdown(ProtocolUtil.toProtocolError(t4).code);
                }
                return Unit.INSTANCE;
            }
            default: {
                final Unit unit6 = (Unit)o;
                final RelayNotifyClient relayNotifyClient4 = this.connection;
                // Any unlisted kind closes the connection on failure and otherwise does nothing.
                if ((Throwable)o2 != null) {
                    relayNotifyClient4.close();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
