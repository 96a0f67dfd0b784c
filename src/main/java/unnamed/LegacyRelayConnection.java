package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLSocket;

/**
 * State starts OPENING, and close moves it one way to CLOSED.
 */
public final class LegacyRelayConnection implements AutoCloseable {

    public final int connectionId;
    public final RelayEndpoint sendPolicy;
    public final RelayEndpoint receivePolicy;
    public final Task codec;
    public final ResourceCallTask aliveCheck;
    public final MultiActionFunction registry;
    public final String label;
    /** The note protocol the connection speaks ("draranex-note/1" to "/3"): the label it was opened with. */
    public final String protocol;
    public final AtomicReference<SessionState2> state;
    public final long createdNanos;
    public final ConcurrentHashMap<Object, Long> pendingDeadlines = new ConcurrentHashMap<>();
    public final Object closeLock = new Object();
    /** Serializes writers on wrappingOutput. */
    public final Object writeLock = new Object();

    public volatile Socket plainSocket;
    public volatile SSLSocket tlsSocket;
    public volatile TlsConnection transport;
    /** Note exchanges made on this connection; a connection serves at most three. */
    public int attempts;


    public LegacyRelayConnection(int connectionId, RelayEndpoint sendPolicy,
                           RelayEndpoint receivePolicy, Task codec, ResourceCallTask aliveCheck, MultiActionFunction registry, String label) {
        this.connectionId = connectionId;
        this.sendPolicy = sendPolicy;
        this.receivePolicy = receivePolicy;
        this.codec = codec;
        this.aliveCheck = aliveCheck;
        this.registry = registry;
        this.label = label;
        this.protocol = label;
        this.state = new AtomicReference<>(SessionState2.OPENING);
        this.createdNanos = System.nanoTime();
    }

    public final ByteStream byteStream = new ByteStream(this, 1);

    public final WrappingOutputStream wrappingOutput = new WrappingOutputStream(this, 2);

    /** The chunked, lock-serialized output of a ready connection. */
    public final OutputStream output = wrappingOutput;

    /** The two directions of the TLS socket, as the note exchange uses them. */
    public static final class Streams {
        public final InputStream inbound;
        public final OutputStream outbound;

        public Streams(InputStream inbound, OutputStream outbound) {
            this.inbound = inbound;
            this.outbound = outbound;
        }
    }

    /**
     * The socket's streams: reads go through byteStream (checked for revocation), writes straight
     * to the TLS socket. Without a socket this fails with STATE, and a socket that cannot give its
     * stream closes the connection with IO.
     */
    public final Streams streams() {
        checkNotRevoked();
        SSLSocket socket = this.tlsSocket;
        if (socket == null) {
            RelayProtocol2.failWith(ConnectionErrorCode.STATE);
            throw null;
        }
        try {
            return new Streams(byteStream, socket.getOutputStream());
        } catch (java.io.IOException e) {
            close();
            RelayProtocol2.failWith(ConnectionErrorCode.IO);
            throw null;
        }
    }

    /** Reads one record from the stream with read, within the 5-second read deadline. */
    public static Object readRecord(LegacyRelayConnection connection, InputStream stream, Transform read) {
        return readWithTimeout(connection, stream, read);
    }

    public static Object readWithTimeout(LegacyRelayConnection connection, InputStream stream, Transform read) {
        // Stream reads are bounded to 5 seconds.
        return connection.runWithDeadline(5_000, new StreamTask(connection, stream, read, 6));
    }

    public final void checkNotRevoked() {
        // An interrupted thread counts as revoked. isInterrupted only reads the flag, it does not
        // clear it.
        if (!isOpen() || Thread.currentThread().isInterrupted()) {
            RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
            throw null;
        }
    }

    /**
     * Runs the task with a registered deadline, checking revocation before and after.
     * Any failure closes the connection.
     */
    public final Object runWithDeadline(int timeoutMillis, Task block) {
        checkNotRevoked();
        Object token = new Object();
        // Widened to long before multiplying, because 5000 ms is 5,000,000,000 ns, beyond the int
        // range.
        Long deadline = System.nanoTime() + ((long) timeoutMillis) * 1_000_000L;
        // A fresh token per call keeps concurrent calls from overwriting each other's deadlines.
        pendingDeadlines.put(token, deadline);
        try {
            Object result = block.run();
            // The second check catches a close or interrupt that happened while the task ran.
            checkNotRevoked();
            return result;
        } catch (Exception ex) {
            // Connection errors pass through; every other failure becomes the canonical IO error.
            close();
            // The connection is already closed before any exception leaves here. An Error bypasses
            // this catch and leaves it open.
            if (ex instanceof ClosedException) {
                throw ex;
            }
            RelayProtocol2.failWith(ConnectionErrorCode.IO);
            throw null;
        } finally {
            // Runs on success and failure alike, so no deadline outlives its call.
            pendingDeadlines.remove(token);
        }
    }

    /** Fails unless the connection is open and READY. */
    public final void ensureReady() {
        checkNotRevoked();
        SessionState2 s = state.get();
        if (s != SessionState2.READY) {
            RelayProtocol2.failWith(ConnectionErrorCode.STATE);
            throw null;
        }
    }

    /** Writes the frame within a deadline, then zeroes it. */
    public final void writeAndWipe(OutputStream stream, byte[] frame) {
        try {
            runWithDeadline(5_000, new StreamTask(frame, this, stream, 7));
        } finally {
            // The caller's frame is zeroed even when the write fails, so it must not be reused.
            Arrays.fill(frame, (byte) 0);
        }
    }

    /** Marks CLOSED and closes the sockets and transport; later calls do nothing. */
    @Override
    public final void close() {
        // Mark closed first so in-flight operations observe the change at their next checkpoint.
        if (state.getAndSet(SessionState2.CLOSED) == SessionState2.CLOSED) return;
        // getAndSet lets only the first caller reach this block.
        synchronized (closeLock) {
            // Each close is isolated so one failure does not skip the rest.
            try { if (plainSocket != null) plainSocket.close(); } catch (Throwable ignore) { }
            try { if (tlsSocket != null) tlsSocket.close(); } catch (Throwable ignore) { }
            try { if (transport != null) transport.close(); } catch (Throwable ignore) { }
        }
        pendingDeadlines.clear();
        // Reached once per connection, because repeat calls return early.
        registry.invoke(this);
    }

    /** True when the connection is not closed and the alive check passes. */
    public final boolean isOpen() {
        // A closed state short-circuits the alive check.
        return state.get() != SessionState2.CLOSED && (Boolean) aliveCheck.call();
    }

    /** Returns the open transport, or throws the canonical STATE error. */
    public final TlsConnection requireTransport() {
        // The volatile field is read once, so the null check and the return use the same value.
        TlsConnection t = transport;
        if (t == null) {
            RelayProtocol2.failWith(ConnectionErrorCode.STATE);
            throw null;
        }
        return t;
    }

    @Override
    public final String toString() { return "LegacyRelayConnection(REDACTED)"; }
}
