package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An HTTPS client for one relay endpoint (host, port, authority and TLS socket factory from its
 * GateTransportConfig). Each request opens its own TLS connection, writes one POST with a CBOR
 * body and reads one response of bounded size. Once closed it sends nothing more.
 */
public class ClientAdapter implements NetworkClient, AutoCloseable {
    public final GateTransportConfig config;
    public volatile boolean closed;

    public ClientAdapter(GateTransportConfig config) {
        config.getClass();
        this.config = config;
    }

    /** Sends the body to the route's path, with the capability as Authorization when given. */
    public HttpResponse execute(RelayRoute route, byte[] body, byte[] capability) {
        return exchange(HttpMessages.buildRequest(route, this.config.authority, body, capability), route.bodyLimit);
    }

    /**
     * Posts body to path. Mask bit 8 leaves out the extra header and bit 16 the response check,
     * as their defaults. The check, when given, sees the response before it is returned.
     */
    public static HttpResponse post(ClientAdapter client, String path, byte[] body, int maxResponseBytes,
                                    ValuePair header, Object check, int mask) {
        if ((mask & 8) != 0) {
            header = null;
        }
        if ((mask & 16) != 0) {
            check = null;
        }
        client.beforeSend();
        StringBuilder head = new StringBuilder()
                .append("POST ").append(path).append(" HTTP/1.1\r\n")
                .append("Host: ").append(client.config.authority).append("\r\n")
                .append("Content-Length: ").append(body.length).append("\r\n")
                .append("Content-Type: application/cbor\r\n")
                .append("Cache-Control: no-store\r\n");
        if (header != null) {
            head.append((String) header.first).append(": ").append((String) header.second).append("\r\n");
        }
        head.append("\r\n");
        byte[] headBytes = head.toString().getBytes(StandardCharsets.US_ASCII);
        byte[] request = Arrays.copyOf(headBytes, headBytes.length + body.length);
        System.arraycopy(body, 0, request, headBytes.length, body.length);
        HttpResponse response;
        try {
            response = client.exchange(request, maxResponseBytes);
        } finally {
            Arrays.fill(request, (byte) 0);
        }
        if (check instanceof Transform) {
            ((Transform) check).invoke(response);
        }
        return response;
    }

    /** Runs before every request; a closed client fails with CLOSED. */
    public void beforeSend() {
        if (this.closed) {
            throw new RelayServiceException(ErrorKind2.CLOSED);
        }
    }

    public final HttpResponse exchange(byte[] request, int maxResponseBytes) {
        beforeSend();
        GateTransportConfig config = this.config;
        SSLSocketFactory factory = config.sslSocketFactory != null ? config.sslSocketFactory
                : (SSLSocketFactory) SSLSocketFactory.getDefault();
        Socket plain = new Socket();
        try {
            plain.connect(new InetSocketAddress(config.host, config.port), config.connectTimeoutMs);
            plain.setSoTimeout(config.responseTimeoutMs);
            // The TLS session names the endpoint's server name; the authority may carry a port.
            String serverName = config.pinnedEndpoint != null ? (String) config.pinnedEndpoint.hostname : config.host;
            SSLSocket socket = (SSLSocket) factory.createSocket(plain, serverName, config.port, true);
            try {
                SSLParameters params = socket.getSSLParameters();
                params.setEndpointIdentificationAlgorithm("HTTPS");
                socket.setSSLParameters(params);
                socket.startHandshake();
                OutputStream out = socket.getOutputStream();
                out.write(request);
                out.flush();
                return HttpMessages.readResponse(new StreamSource(socket.getInputStream()), maxResponseBytes, false);
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        } finally {
            try {
                plain.close();
            } catch (IOException ignored) {
                // Already closed with the TLS socket.
            }
        }
    }

    @Override
    public void close() {
        this.closed = true;
    }

    @Override
    public String toString() {
        return "ClientAdapter(REDACTED)";
    }

    /** The response read from the socket's input stream. */
    public static final class StreamSource implements ResponseSource {
        public final InputStream in;

        public StreamSource(InputStream in) {
            this.in = in;
        }

        @Override
        public int read() {
            try {
                return in.read();
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int length) {
            try {
                return in.read(buffer, offset, length);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }
}
