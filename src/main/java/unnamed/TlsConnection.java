/*
 * Runs TLS over a blocking SSLSocket through an SSLEngine, using three 64 KiB buffers. readSocket
 * appends socket bytes to inboundBuffer, runDelegatedTasks completes engine work, unwrapRecords
 * decrypts into appBuffer, and wrapAndSend encrypts into outboundBuffer and writes it out.
 * inboundLock guards the engine and the inbound and application buffers, and writeLock serialises
 * writers. waitLock is notified after each successful unwrap and send and on close, so waiting
 * threads can recheck.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLSocket;

public final class TlsConnection implements AutoCloseable {
    public final SSLSocket socket;
    public final SSLEngine engine;
    public final TaskSupplier sessionGuard;
    public final AtomicBoolean open = new AtomicBoolean(true);
    public final Object inboundLock = new Object();
    public final Object closeLock = new Object();
    public final Object readLock = new Object();
    public final Object writeLock = new Object();
    public final Object waitLock = new Object();
    public final ByteBuffer inboundBuffer = ByteBuffer.allocate(65536);
    public final ByteBuffer appBuffer = ByteBuffer.allocate(65536);
    public final ByteBuffer outboundBuffer = ByteBuffer.allocate(65536);
    public final ByteBuffer emptyBuffer = ByteBuffer.allocate(0);
    /**
     * Set when an unwrap needs more bytes for a partly received record, and cleared once bytes are
     * consumed; while it is set, readSocket allows only 5 seconds from this time.
     */
    public Long stallStartNanos;
    public long bytesRead;
    /**
     * While true, readSocket fails with CAPACITY once bytesRead passes 1 MiB in total.
     */
    public boolean limitReads = true;

    public final ByteStream readTask = new ByteStream(this, 2);
    public final WrappingOutputStream writeTask = new WrappingOutputStream(this, 3);


    /**
     * appBuffer is flipped so it starts in read mode with nothing remaining, which the first
     * unwrapRecords requires.
     */
    public TlsConnection(SSLSocket socket, SSLEngine engine, TaskSupplier sessionGuard) {
        this.socket = socket;
        this.engine = engine;
        this.sessionGuard = sessionGuard;
        ((Buffer) this.appBuffer).flip();
    }

    /**
     * A negative difference, from a start time in the future, fails with TIMEOUT instead of
     * returning a negative elapsed time.
     */
    public static long elapsedNanos(long startedAt) {
        long elapsed = System.nanoTime() - startedAt;
        if (elapsed < 0L) {
            RelayProtocol2.failWith(ConnectionErrorCode.TIMEOUT);
            throw null;
        }
        return elapsed;
    }

    public final SSLEngineResult unwrapRecords() {
        try {
            checkOpen();
            SSLEngineResult result;
            synchronized (inboundLock) {
                // Plaintext that readers have not yet taken would be lost to the clear below, so
                // the call refuses until appBuffer is drained.
                if (appBuffer.hasRemaining()) {
                    throw new IllegalStateException("Check failed.");
                }

                ((Buffer) inboundBuffer).flip();
                ((Buffer) appBuffer).clear();
                // inboundBuffer is flipped for reading during the unwrap and compacted back
                // afterwards, keeping partial-record bytes; appBuffer is flipped so readers see
                // exactly the new plaintext.
                try {
                    result = engine.unwrap(inboundBuffer, appBuffer);
                } finally {
                    inboundBuffer.compact();
                    ((Buffer) appBuffer).flip();
                }
            }

            if (result.getStatus() != SSLEngineResult.Status.CLOSED && result.getStatus() != SSLEngineResult.Status.BUFFER_OVERFLOW) {
                // Underflow with bytes already buffered means a record is only partly here, so the
                // stall clock starts once and later underflows do not restart it.
                if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW && this.inboundBuffer.position() > 0) {
                    if (this.stallStartNanos == null) {
                        this.stallStartNanos = System.nanoTime();
                    }
                } else if (result.bytesConsumed() > 0) {
                    this.stallStartNanos = null;
                }

                synchronized (waitLock) {
                    waitLock.notifyAll();
                }

                return result;
            } else {
                RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
                throw null;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final SSLEngineResult wrapAndSend(ByteBuffer plaintext) {
        try {
            SSLEngineResult result;
            // writeLock keeps concurrent writers from interleaving records on the socket;
            // inboundLock is held only around wrap, so reads are not held up by the blocking
            // socket write.
            synchronized (writeLock) {
                checkOpen();
                synchronized (inboundLock) {
                    ((Buffer) outboundBuffer).clear();
                    result = engine.wrap(plaintext, outboundBuffer);
                    // The outbound buffer is cleared on each call, so wrap must fit its output in
                    // 64 KiB; any status other than OK counts as a TLS failure.
                    if (result.getStatus() == SSLEngineResult.Status.CLOSED
                            || result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW
                            || result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                        RelayProtocol2.failWith(ConnectionErrorCode.TLS);
                        throw null;
                    }
                }

                if (outboundBuffer.position() > 0) {
                    checkOpen();
                    socket.getOutputStream().write(outboundBuffer.array(), 0, outboundBuffer.position());
                    socket.getOutputStream().flush();
                }

                synchronized (waitLock) {
                    waitLock.notifyAll();
                }

                return result;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /** Wraps and sends all of plaintext; a wrap that takes nothing and sends nothing fails with TLS. */
    public final void writeFully(ByteBuffer plaintext) {
        while (plaintext.hasRemaining()) {
            SSLEngineResult result = wrapAndSend(plaintext);
            if (result.bytesConsumed() == 0 && result.bytesProduced() == 0) {
                RelayProtocol2.failWith(ConnectionErrorCode.TLS);
                throw null;
            }
        }
    }

    /**
     * Sends data as TLS records while allowed holds (else REVOKED); the future completes once it
     * is written, or fails with the write's error.
     */
    public final CompletableFuture submit(Task allowed, byte[] data) {
        CompletableFuture future = new CompletableFuture();
        try {
            if (!Boolean.TRUE.equals(allowed.invoke())) {
                RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
                throw null;
            }
            writeFully(ByteBuffer.wrap(data));
            future.complete(Unit.INSTANCE);
        } catch (Throwable e) {
            future.completeExceptionally(e);
        }
        return future;
    }

    @Override
    public final void close() {
        // getAndSet lets only the first close do the work; the socket is closed first so a read
        // blocked in readSocket ends, and errors while closing are ignored.
        if (open.getAndSet(false)) {
            try {
                socket.close();
            } catch (Throwable ignored) {
            }
            synchronized (inboundLock) {
                try {
                    engine.closeOutbound();
                } catch (Throwable ignored) {
                }
            }

            synchronized (waitLock) {
                waitLock.notifyAll();
            }
        }
    }

    /**
     * CLOSED takes precedence over REVOKED; a false guard value or an interrupted current thread
     * both give REVOKED.
     */
    public final void checkOpen() {
        if (!open.get()) {
            RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
            throw null;
        } else if (!(Boolean)sessionGuard.get() || Thread.currentThread().isInterrupted()) {
            RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
            throw null;
        }
    }

    /**
     * admissionStart, when given, takes the place of the stall clock as the start of a 5-second
     * budget; with neither set, a read may wait 30 seconds.
     */
    public final void readSocket(Long admissionStart) {
        try {
            checkOpen();
            ByteBuffer buf = this.inboundBuffer;
            // A full inboundBuffer leaves no room to read into, so it fails with CAPACITY.
            if (!buf.hasRemaining()) {
                RelayProtocol2.failWith(ConnectionErrorCode.CAPACITY);
                throw null;
            }
            long remaining;
            if (admissionStart != null) {
                remaining = 5000000000L - elapsedNanos(admissionStart);
            } else {
                Long stallStart = this.stallStartNanos;
                if (stallStart == null) {
                    remaining = 30000000000L;
                } else {
                    remaining = 5000000000L - elapsedNanos(stallStart);
                }
            }


            if (remaining <= 0L) {
                RelayProtocol2.failWith(ConnectionErrorCode.TIMEOUT);
                throw null;
            }

            // Nanoseconds are rounded up to milliseconds and clamped to 1..30000, e.g. 1,500,000
            // ns gives 2 ms; the lower bound matters because a timeout of 0 would block without
            // limit.
            int capturedTimeout = (int)Math.max(1L, Math.min(30000L, (remaining + 999999L) / 1000000L));
            this.socket.setSoTimeout(capturedTimeout);
            int count = this.socket.getInputStream().read(buf.array(), buf.position(), Math.min(buf.remaining(), 16384));
            if (count < 0) {
                RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
                throw null;
            } else {
                ((Buffer) buf).position(buf.position() + count);
                if (this.limitReads) {
                    this.bytesRead += (long)count;
                    if (this.bytesRead > 1048576L) {
                        RelayProtocol2.failWith(ConnectionErrorCode.CAPACITY);
                        throw null;
                    }
                }
                // Rechecked because close or revocation may have happened while the read blocked.
                checkOpen();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Runs the engine's delegated tasks under inboundLock so no wrap or unwrap runs meanwhile;
     * more than 32 tasks in one call fail with CAPACITY.
     */
    public final void runDelegatedTasks() {
        synchronized (this.inboundLock) {
            int taskCount = 0;

            while(true) {
                Runnable delegatedTask = engine.getDelegatedTask();
                if (delegatedTask == null) {
                    return;
                }

                if (++taskCount > 32) {
                    RelayProtocol2.failWith(ConnectionErrorCode.CAPACITY);
                    throw null;
                }

                checkOpen();
                delegatedTask.run();
            }
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
