package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A TLS connection. Its static helpers read the extension blocks of handshake messages and check
 * that a message has no bytes left over (alert 50, decode_error, when it has).
 */
public class Connection {
    /** The library's protocol engine, in non-blocking mode; set when the handshake starts. */
    public org.bouncycastle.tls.TlsProtocol engine;
    /** Record bytes waiting to go to the network. */
    public final Output output = new Output();
    /** Application bytes received from the peer, waiting to be read. */
    public final ByteQueue outgoing = new ByteQueue();
    /** Set once the peer closed the connection (or the engine failed). */
    public boolean closing;

    /** Where the engine's outbound records collect. */
    public static final class Output {
        public final ByteQueue buffer = new ByteQueue();
    }

    /** Feeds [length] bytes of received records to the engine. */
    public void deliver(int length, byte[] records) {
        try {
            this.engine.offerInput(records, 0, length);
        } catch (IOException e) {
            throw new ProtocolException("TLS input rejected", e);
        } finally {
            pump();
        }
    }

    /** Sends application bytes through the engine. */
    public void send(byte[] data, int offset, int length) {
        try {
            this.engine.writeApplicationData(data, offset, length);
        } catch (IOException e) {
            throw new ProtocolException("TLS output rejected", e);
        } finally {
            pump();
        }
    }

    /** Closes the engine; a graceful close first queues close_notify for the peer. */
    public void shutdown(boolean graceful) {
        try {
            if (graceful) {
                this.engine.close();
            } else {
                this.engine.closeInput();
            }
        } catch (IOException e) {
            throw new ProtocolException("TLS close failed", e);
        } finally {
            pump();
        }
    }

    /** Closes gracefully (close_notify for the peer); a connection whose handshake never started just closes. */
    public void close() {
        this.closing = true;
        if (this.engine != null) {
            shutdown(true);
        }
    }

    /** Moves what the engine produced into the two queues. */
    public final void pump() {
        org.bouncycastle.tls.TlsProtocol protocol = this.engine;
        if (protocol == null) {
            return;
        }
        int n;
        while ((n = protocol.getAvailableOutputBytes()) > 0) {
            byte[] chunk = new byte[n];
            protocol.readOutput(chunk, 0, n);
            this.output.buffer.append(chunk, 0, n);
            java.util.Arrays.fill(chunk, (byte) 0);
        }
        while ((n = protocol.getAvailableInputBytes()) > 0) {
            byte[] chunk = new byte[n];
            protocol.readInput(chunk, 0, n);
            this.outgoing.append(chunk, 0, n);
            java.util.Arrays.fill(chunk, (byte) 0);
        }
        this.closing = protocol.isClosed();
    }

    /** Fails with decode_error unless the input is fully read. */
    public static void checkEnd(ByteArrayInputStream input) throws CodedException2 {
        if (input.available() != 0) {
            throw new CodedException2((short) 50, null, null);
        }
    }

    public static void closeStream(ByteArrayInputStream input) throws CodedException2 {
        checkEnd(input);
    }

    public static void requireEndOfInput(AccessContext input) throws IOException {
        checkEnd(input);
    }

    /**
     * Parses an extensions block: each extension is a 16-bit type and 16-bit-length data. A type
     * that appears twice fails with illegal_parameter (alert 47).
     */
    public static Hashtable decodeExtensions(int handshakeType, byte[] data) throws IOException {
        Hashtable extensions = new Hashtable();
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        while (input.available() > 0) {
            Integer type = Integer.valueOf(ByteUtils.readUint16(input));
            byte[] value = ByteUtils.readOpaque16(input);
            if (extensions.put(type, value) != null) {
                throw new CodedException2((short) 47, "Repeated extension: " + type, null);
            }
        }
        return extensions;
    }

    /** Reads the optional extensions block that ends a hello message: null when the message ends first. */
    public static Hashtable readTable(AccessContext input) throws IOException {
        if (input.available() < 1) {
            return null;
        }
        byte[] block = ByteUtils.readOpaque16(input);
        checkEnd(input);
        return decodeExtensions(-1, block);
    }
}
