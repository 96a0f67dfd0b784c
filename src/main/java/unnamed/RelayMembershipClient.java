/*
 * Sends one membership request over a pinned TLS 1.3 connection, returns the parsed response, and
 * limits how many operations run at once. sendMembershipRequest checks the path, body size and
 * optional membership header, then builds an HTTP/1.1 POST. It connects directly to the relay on
 * port 9446, verifies the protocol, certificate and key pin, then writes the request and reads the
 * reply, checking the invitation's deadline between steps. runWithPermit gates work behind a
 * shared two-permit semaphore and closes the Invitation it creates. Request, digest and pin
 * buffers are zeroed after use.
 */
package unnamed;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public final class RelayMembershipClient {
    /**
     * Static, so the limit is shared by all instances: at most two runWithPermit calls run at the
     * same time.
     */
    public static final Semaphore permits = new Semaphore(2);
    public static final ScheduledThreadPoolExecutor scheduler;
    public final TransportAction connector;
    /**
     * Read through getValue each time a TLS socket is created.
     */
    public final Setter sslContexts;

    public RelayMembershipClient() {
        Setter contexts = new Setter(28);
        TransportAction transport = new TransportAction(6);
        DefaultSession session = DefaultSession.INSTANCE;
        DefaultConnector defaultConnector = DefaultConnector.INSTANCE;
        this.sslContexts = contexts;
        this.connector = transport;
    }

    /**
     * str is the request path, bArr the body, i the response limit passed to the reader, and
     * valuePair an optional header name and value. Check failures are reported through
     * ErrorReporter.fail; I/O and TLS exceptions propagate as thrown.
     */
    public final AlgorithmSignature sendMembershipRequest(InvitationJournal invitationJournal, String str, byte[] bArr, int i, ValuePair valuePair, Invitation invitation) {
        try {
            String str2 = invitationJournal.owner;
            RelayProtocol2.toRawRelayBytes(str2);
            int maxBodySize;
            // Body limits per path are 256 bytes for cancel and fetch, 33024 for publish, and
            // exactly 1 byte for capabilities; any other path is a FORMAT failure.
            switch (str) {
                case "/relay-membership/v1/invitation-cancel":
                    maxBodySize = 256;
                    break;
                case "/relay-membership/v1/invitation-publish":
                    maxBodySize = 33024;
                    break;
                case "/relay-membership/v1/invitation-capabilities":
                    maxBodySize = 1;
                    break;
                case "/relay-membership/v1/invitation-fetch":
                    maxBodySize = 256;
                    break;
                default:
                    ErrorReporter.fail(ErrorKind2.FORMAT);
                    return null;
            }
            // An empty body fails as well, since the lower bound is 1.
            if (1 > bArr.length || bArr.length > maxBodySize) {
                ErrorReporter.fail(ErrorKind2.CAPACITY);
                return null;
            }
            ErrorKind2 trust = ErrorKind2.TRUST;
            // publish and cancel carry a membership header, the other paths must not
            if ((!str.equals("/relay-membership/v1/invitation-publish") && !str.equals("/relay-membership/v1/invitation-cancel")) == (valuePair == null)) {
                // Reached only when the path and the header's presence agree, such as publish with
                // a header or fetch without one. Host carries the owner and port 9446, and
                // Content-Length the body size.
                ArrayList headers = Lists.arrayListOf(new String[]{"POST " + str + " HTTP/1.1", "Host: " + str2 + ":9446", "Content-Type: application/cbor", "Accept: application/cbor", "Accept-Encoding: identity", "Cache-Control: no-store", "Connection: close", ResourceUtils.concatWithInt(bArr.length, "Content-Length: ")});
                if (valuePair != null) {
                    Object str3 = valuePair.first;
                    Object str4 = valuePair.second;
                    boolean valid;
                    // Only the expected header name is accepted; its value must be 1 to 2732
                    // Base64 characters with at most two '=' of padding.
                    if (Objects2.areEqual(str3, "x-draranex-membership")) {
                        int length = ((String) str4).length();
                        valid = 1 <= length && length < 2733 && Pattern.compile("[A-Za-z0-9+/]+={0,2}").matcher((CharSequence) str4).matches();
                    } else {
                        valid = false;
                    }
                    Preconditions.check(valid);
                    // the decoded token is only checked for canonical Base64 and then wiped
                    byte[] decoded = Base64.getDecoder().decode((String) str4);
                    try {
                        int length = decoded.length;
                        // Re-encoding must reproduce the text exactly, which refuses encodings
                        // that decode but re-encode differently; the decoded size must be 1 to
                        // 2048 bytes.
                        Preconditions.check(1 <= length && length < 2049 && Objects2.areEqual(Base64.getEncoder().encodeToString(decoded), str4));
                    } finally {
                        Arrays.fill(decoded, 0, decoded.length, (byte) 0);
                    }
                    headers.add(str3 + ": " + str4);
                }
                // Header lines are joined with CRLF and end with a blank line; the header block
                // may be at most 8192 bytes.
                byte[] bytes = ListUtil.joinToString(headers, "\r\n", null, 62).concat("\r\n\r\n").getBytes(Charsets.DEFAULT);
                Preconditions.check(bytes.length <= 8192);
                byte[] request = ByteArrays.concat(bytes, bArr);
                // A plain socket with no proxy is opened and registered with the invitation; TLS
                // is layered on it after it connects.
                Socket socket = new Socket(Proxy.NO_PROXY);
                invitation.track(socket);
                try {
                    try {
                        invitation.checkDeadline();
                        InetAddress byAddress = InetAddress.getByAddress(RelayProtocol2.toRawRelayBytes(str2));
                        // The connect timeout and the read timeout both use the invitation's
                        // remaining time at that moment.
                        this.connector.connect(socket, new InetSocketAddress(byAddress, 9446), invitation.remainingMillis());
                        socket.setSoTimeout(invitation.remainingMillis());
                        // The true flag makes closing the TLS socket also close the plain socket
                        // beneath it.
                        Socket createSocket = ((SSLContext) this.sslContexts.getValue()).getSocketFactory().createSocket(socket, str2, 9446, true);
                        SSLSocket sSLSocket = (SSLSocket) createSocket;
                        AlgorithmSignature response;
                        try {
                            sSLSocket.setUseClientMode(true);
                            String[] supportedProtocols = sSLSocket.getSupportedProtocols();
                            // TLS 1.3 must be supported and becomes the only enabled protocol.
                            if (!ByteArrays.contains(supportedProtocols, "TLSv1.3")) {
                                throw new RelayServiceException(trust);
                            }
                            sSLSocket.setEnabledProtocols(new String[]{"TLSv1.3"});
                            SSLParameters sSLParameters = sSLSocket.getSSLParameters();
                            sSLParameters.setEndpointIdentificationAlgorithm("HTTPS");
                            // An empty server-name list means no SNI is sent; HTTPS hostname
                            // checking still applies to the owner host.
                            sSLParameters.setServerNames(EmptyList.INSTANCE);
                            sSLParameters.setApplicationProtocols(new String[]{"http/1.1"});
                            sSLSocket.setSSLParameters(sSLParameters);
                            sSLSocket.setSoTimeout(invitation.remainingMillis());
                            sSLSocket.startHandshake();
                            invitation.checkDeadline();
                            // After the handshake the session must really be TLS 1.3, and ALPN may
                            // be absent or http/1.1 but nothing else.
                            if (!Objects2.areEqual(sSLSocket.getSession().getProtocol(), "TLSv1.3")) {
                                throw new RelayServiceException(trust);
                            }
                            String applicationProtocol = sSLSocket.getApplicationProtocol();
                            if (!(applicationProtocol == null || applicationProtocol.length() == 0 || Objects2.areEqual(sSLSocket.getApplicationProtocol(), "http/1.1"))) {
                                throw new RelayServiceException(trust);
                            }
                            Certificate[] peerCertificates = sSLSocket.getSession().getPeerCertificates();
                            // Only the first certificate, the server's own, is checked.
                            Certificate firstCertificate = peerCertificates.length == 0 ? null : peerCertificates[0];
                            X509Certificate x509Certificate = null;
                            if (firstCertificate instanceof X509Certificate) {
                                x509Certificate = (X509Certificate) firstCertificate;
                            }
                            if (x509Certificate == null) {
                                throw new RelayServiceException(trust);
                            }
                            // The certificate must be within its validity period and match the
                            // owner host before the pin is compared.
                            x509Certificate.checkValidity();
                            if (!ProtocolCodecs.matchesHost(x509Certificate, str2)) {
                                throw new RelayServiceException(trust);
                            }
                            // the server key is pinned by the SHA-256 of its encoded public key
                            byte[] digest = MessageDigest.getInstance("SHA-256").digest(x509Certificate.getPublicKey().getEncoded());
                            // The expected pin comes from the journal's sink; both byte arrays are
                            // zeroed whether or not they match.
                            byte[] expectedPin = RelayProtocol2.decodePin((String) invitationJournal.sink);
                            try {
                                if (!MessageDigest.isEqual(digest, expectedPin)) {
                                    throw new RelayServiceException(trust);
                                }
                            } finally {
                                Arrays.fill(digest, 0, digest.length, (byte) 0);
                                Arrays.fill(expectedPin, 0, 32, (byte) 0);
                            }
                            invitation.checkDeadline();
                            // The request is written only after every trust check has passed.
                            sSLSocket.getOutputStream().write(request);
                            sSLSocket.getOutputStream().flush();
                            InputStream inputStream = sSLSocket.getInputStream();
                            // The reader gets the response limit i and a task bound to the TLS
                            // socket and the invitation.
                            response = ProtocolCodec.readResponse(inputStream, i, new SwitchTask3(sSLSocket, invitation, 8));
                            try {
                                invitation.checkDeadline();
                            } catch (Throwable deadlineFailure) {
                                // A deadline that passes after the read wipes the response body
                                // before the failure propagates.
                                byte[] body = response.body;
                                Arrays.fill(body, 0, body.length, (byte) 0);
                                throw deadlineFailure;
                            }
                        } catch (Throwable failure) {
                            // On failure the TLS socket is closed along with the failure, which is
                            // then rethrown; on success it is closed before returning.
                            Objects2.closeCloseable(sSLSocket, failure);
                            throw failure;
                        }
                        sSLSocket.close();
                        return response;
                    } catch (Exception e) {
                        // a passed deadline takes precedence over the original failure
                        invitation.checkDeadline();
                        throw e;
                    }
                } finally {
                    // Runs on every exit: the request buffer, which includes the body, is wiped
                    // and the plain socket is closed.
                    Arrays.fill(request, 0, request.length, (byte) 0);
                    socket.close();
                }
            }
            // Reached when the path and the header's presence disagree, for example publish
            // without a header.
            ErrorReporter.fail(trust);
            return null;
        } catch (Throwable thrown) {
            // Checked exceptions leave unwrapped through rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * Fails at once with BUSY instead of waiting: a third concurrent caller gets BUSY while two
     * calls are still running.
     */
    public final Object runWithPermit(Task task, Transform action2, Action2 action22) {
        try {
            if (!permits.tryAcquire()) {
                throw new ShortInvitationException(AvailabilityState.BUSY);
            }
            try {
                DefaultSession session = DefaultSession.INSTANCE;
                // Each call gets its own Invitation, closed whether action22 returns or throws; on
                // a throw the failure is passed to the close.
                Invitation invitation = new Invitation(task, action2);
                Object obj;
                try {
                    obj = action22.invoke(invitation);
                } catch (Throwable failure) {
                    Objects2.closeAutoCloseable(invitation, failure);
                    throw failure;
                }
                Objects2.closeAutoCloseable(invitation, null);
                return obj;
            } finally {
                // Released only on paths where tryAcquire succeeded, since the BUSY throw comes
                // before this try.
                permits.release();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // throws checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // One worker thread. Remove-on-cancel takes cancelled tasks out of the queue at once
        // instead of keeping them until their delay ends.
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(5));
        scheduledThreadPoolExecutor.setRemoveOnCancelPolicy(true);
        scheduler = scheduledThreadPoolExecutor;
    }
}
