package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import javax.net.ssl.SSLEngineResult;

/**
 * The input side of a connection, as WrappingOutputStream is its output side. Kind 1 reads a
 * LegacyRelayConnection's TLS socket, kind 2 the plaintext a TlsConnection unwraps.
 */
public final class ByteStream extends InputStream {
    public final AutoCloseable target;
    public final int kind;

    public ByteStream(AutoCloseable target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public int read() throws IOException {
        byte[] single = new byte[1];
        int count = read(single, 0, 1);
        return count < 0 ? -1 : single[0] & 0xff;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        switch (this.kind) {
            case 1: {
                LegacyRelayConnection connection = (LegacyRelayConnection) this.target;
                connection.checkNotRevoked();
                return connection.tlsSocket.getInputStream().read(bytes, offset, length);
            }
            default: {
                TlsConnection connection = (TlsConnection) this.target;
                synchronized (connection.readLock) {
                    ByteBuffer plain = connection.appBuffer;
                    // Unwraps until some plaintext is ready, reading the socket whenever the
                    // buffered ciphertext holds no whole record.
                    while (!plain.hasRemaining()) {
                        SSLEngineResult result = connection.unwrapRecords();
                        if (result.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                            connection.runDelegatedTasks();
                        } else if (!plain.hasRemaining() && result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                            connection.readSocket(null);
                        }
                    }
                    int count = Math.min(length, plain.remaining());
                    plain.get(bytes, offset, count);
                    return count;
                }
            }
        }
    }

    @Override
    public int available() {
        return this.kind == 2 ? ((TlsConnection) this.target).appBuffer.remaining() : 0;
    }

    @Override
    public void close() throws IOException {
        try {
            this.target.close();
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
