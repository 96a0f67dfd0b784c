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
    public final AtomicReference<SessionState2> state;
    public final long createdNanos;
    public final ConcurrentHashMap<Object, Long> pendingDeadlines = new ConcurrentHashMap<>();
    public final Object closeLock = new Object();

    public volatile Socket plainSocket;
    public volatile SSLSocket tlsSocket;
    public volatile TlsConnection transport;
    public int inFlight;


    public LegacyRelayConnection(int connectionId, RelayEndpoint sendPolicy,
                           RelayEndpoint receivePolicy, Task codec, ResourceCallTask aliveCheck, MultiActionFunction registry, String label) {
        this.connectionId = connectionId;
        this.sendPolicy = sendPolicy;
        this.receivePolicy = receivePolicy;
        this.codec = codec;
        this.aliveCheck = aliveCheck;
        this.registry = registry;
        this.label = label;
        this.state = new AtomicReference<>(SessionState2.OPENING);
        this.createdNanos = System.nanoTime();
    }

    public final ByteStream byteStream = new ByteStream(this, 1);

    public final WrappingOutputStream wrappingOutput = new WrappingOutputStream(this, 2);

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
