/*
 * Runs one blocking read or one blocking write over a TlsConnection as a Task, with the mode set
 * by whichever constructor is used. Read mode copies decrypted application bytes out of appBuffer.
 * When none are buffered, it unwraps records and drives handshake work before trying again. Write
 * mode wraps the caller's bytes and sends them until every byte is consumed, within a five second
 * limit. Checked exceptions pass through rethrow unchanged.
 */
package unnamed;

import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngineResult;

public final class SslIoTask implements Task {
    /**
     * The first constructor sets 0, meaning read. The second sets 1, meaning write.
     */
    public final int mode;
    public final TlsConnection engine;
    public final int offset;
    public final byte[] buffer;
    public final int length;

    public SslIoTask(TlsConnection tlsConnection, int first, byte[] data, int second) {
        this.mode = 0;
        this.engine = tlsConnection;
        this.offset = first;
        this.buffer = data;
        this.length = second;
    }

    public SslIoTask(byte[] data, int first, int second, TlsConnection tlsConnection) {
        this.mode = 1;
        this.buffer = data;
        this.offset = first;
        this.length = second;
        this.engine = tlsConnection;
    }

    @Override
    public final Object run() {
        try {
            int currentMode = this.mode;
            TlsConnection tlsConnection = this.engine;
            int length = this.length;
            byte[] data = this.buffer;
            int offset = this.offset;
            switch (currentMode) {
                case 0: {
                    readLoop:
                    while (true) {
                        tlsConnection.checkOpen();
                        ByteBuffer byteBuffer = tlsConnection.appBuffer;
                        if (byteBuffer.hasRemaining()) {
                            // In read mode, the field named offset is the most bytes the caller
                            // wants, and length is where they go in buffer. Example: with 20000
                            // bytes buffered, offset 100 copies 100, while offset 50000 copies at
                            // most 16384.
                            int count = Math.min(offset, Math.min(byteBuffer.remaining(), 16384));
                            byteBuffer.get(data, length, count);
                            tlsConnection.checkOpen();
                            return Integer.valueOf(count);
                        }
                        SSLEngineResult r = tlsConnection.unwrapRecords();
                        // Up to 32 rounds of delegated tasks or outbound wraps are allowed. Any
                        // other handshake status restarts the outer loop, reading from the socket
                        // first if the unwrap reported underflow. Using up all rounds fails with
                        // CAPACITY.
                        for (int attempt = 0; attempt < 32; attempt++) {
                            SSLEngineResult.HandshakeStatus status;
                            synchronized (tlsConnection.inboundLock) {
                                status = tlsConnection.engine.getHandshakeStatus();
                            }
                            if (status == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                                tlsConnection.runDelegatedTasks();
                            } else if (status == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                                ByteBuffer emptyBuffer = tlsConnection.emptyBuffer;
                                tlsConnection.wrapAndSend(emptyBuffer);
                            } else {
                                if (r.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                                    tlsConnection.readSocket(null);
                                }
                                continue readLoop;
                            }
                        }
                        ErrorReporter.failWith(ConnectionErrorCode.CAPACITY);
                        throw null;
                    }
                }

                default: {
                    byte[] source = this.buffer;
                    int start = offset;
                    int count = length;
                    ByteBuffer byteBuffer = ByteBuffer.wrap(source, start, count);
                    long startNanos = System.nanoTime();
                    while (byteBuffer.hasRemaining()) {
                        this.engine.checkOpen();
                        // The five second limit counts from the start of the whole write, not from
                        // the last progress, so a slow but steady peer can still time out.
                        if (TlsConnection.elapsedNanos(startNanos) >= 5000000000L) {
                            ErrorReporter.failWith(ConnectionErrorCode.TIMEOUT);
                            throw null;
                        }
                        this.engine.runDelegatedTasks();
                        SSLEngineResult result = this.engine.wrapAndSend(byteBuffer);
                        // When a wrap neither consumes nor produces bytes, the loop waits up to 10
                        // ms on waitLock before retrying rather than spinning.
                        if (result.bytesConsumed() != 0 || result.bytesProduced() != 0) continue;
                        synchronized (tlsConnection.waitLock) {
                            tlsConnection.waitLock.wait(10L);
                            continue;
                        }
                    }
                    this.engine.checkOpen();
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
