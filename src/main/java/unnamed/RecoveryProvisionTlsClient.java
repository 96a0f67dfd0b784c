/*
 * Runs a two-round recovery provisioning exchange as HTTP/1.1 POSTs with CBOR bodies over TLS to
 * one configured relay. provision checks the request's nonce, sends a CHALLENGE message, and on a
 * pending reply gets a deadline from the connection policy and sends a sealed relay message. Each
 * round goes through exchange, which allows one socket at a time via activeSocket under lock. It
 * enforces a three-second budget through a scheduled closer and checkDeadline, and lets the
 * caller's StepDispatcher perform the write through GuardedSocketWrite. close marks the client
 * closed, closes any active socket, stops the scheduler and zeroes the nonce copy.
 */
package unnamed;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class RecoveryProvisionTlsClient implements AutoCloseable {
    /**
     * Supplies the client deadline sealed into the second round.
     */
    public final SyncStep connectionPolicy;
    public final ManagedResource transport;
    public final RecoveryRelayTlsConfig config;
    public final SSLSocketFactory socketFactory;
    /**
     * Private copy of the config nonce, so close can zero it without touching the config's array.
     */
    public final byte[] nonce;
    public final AtomicBoolean closed;
    public final Object lock;
    public final ScheduledThreadPoolExecutor scheduler;
    /**
     * Non-null only while an exchange owns a socket; read and written only under lock.
     */
    public Socket activeSocket;

    public RecoveryProvisionTlsClient(SessionKeyHolder endpoint, SyncStep connectionPolicy, ManagedResource transport) {
        this.connectionPolicy = connectionPolicy;
        this.transport = transport;
        // endpoint.target must be a RecoveryRelayTlsConfig, otherwise construction throws
        // ClassCastException.
        RecoveryRelayTlsConfig config = (RecoveryRelayTlsConfig) endpoint.target;
        this.config = config;
        this.socketFactory = config.createSocketFactory();
        byte[] nonce = config.nonce;
        this.nonce = Arrays.copyOf(nonce, nonce.length);
        this.closed = new AtomicBoolean(false);
        this.lock = new Object();
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory3(27));
        // Successful exchanges cancel their timeout task, and this policy removes cancelled tasks
        // from the queue at once instead of leaving them until their delay ends.
        scheduledThreadPoolExecutor.setRemoveOnCancelPolicy(true);
        this.scheduler = scheduledThreadPoolExecutor;
    }

    @Override
    public final void close() {
        // Set before taking the lock, so an exchange that is between steps sees CLOSED at its next
        // checkDeadline.
        this.closed.set(true);
        synchronized (this.lock) {
            try {
                Socket socket = this.activeSocket;
                if (socket != null) {
                    // Closing the active socket under the lock unblocks a connect, handshake or
                    // read that is in progress.
                    socket.close();
                }
            } catch (Exception ignored) {
            }

        }

        this.scheduler.shutdownNow();
        Arrays.fill(this.nonce, (byte)0);
    }

    /**
     * Same as provision.
     */
    public final RecoveryProvisionResult send(RecoveryProvisionRequest request, StepDispatcher callback) {
        return provision(request, callback);
    }

    public final RecoveryProvisionResult provision(RecoveryProvisionRequest request, StepDispatcher callback) {
        if (this.closed.get()) {
            ErrorReporter.fail(ErrorCode.CLOSED);
            return null;
        }
        // Constant-time comparison, so the time taken does not depend on where the two nonces
        // first differ.
        if (!MessageDigest.isEqual(request.getNonceBytes(), this.nonce)) {
            ErrorReporter.fail(ErrorCode.INSTANCE_MISMATCH);
            return null;
        }
        // First round: a CBOR map with profile, version 2, op CHALLENGE, the nonce as instanceId
        // and the seed bytes as requestDigest, parsed as stage 0.
        RecoveryProvisionChallengeResult firstResult = (RecoveryProvisionChallengeResult)this.exchange(TableProtocol.encodeCbor(ProvisionCodec.toMessage(new ValuePair[]{new ValuePair("profile", new CborText("DiPersonaRecoveryProvision/2")), new ValuePair("version", new CborInteger(2L)), new ValuePair("op", new CborText("CHALLENGE")), new ValuePair("instanceId", new CborByteString(request.getNonceBytes())), new ValuePair("requestDigest", new CborByteString(request.getSeedBytes()))}), ProvisionCodec.codecParams), callback, new ResponseParser(request, 0));
        // A presenter reply ends the flow after one round. A pending reply leads to the second
        // round, and any other result type throws NoWhenBranchMatchedException.
        if (firstResult instanceof PresenterHolder presenterHolder) {
            return new PlaceholderSubclass(presenterHolder.presenter);
        }
        if (firstResult instanceof ProvisionPendingResult) {
            RecoveryProvisionChallenge challenge = ((ProvisionPendingResult)firstResult).challenge;
            RecoveryProvisionResult terminalResult;

            try {
                long clientDeadline;
                try {
                    clientDeadline = this.connectionPolicy.computeDeadline(challenge, new DispatchTask6(23, this));
                } catch (RecoveryRelayRejectedException rejected) {
                    throw rejected;
                } catch (Exception e) {
                    // Any non-rejection failure of the policy becomes CLOSED if the client was
                    // closed meanwhile, otherwise DEADLINE.
                    throw new RecoveryRelayRejectedException(this.closed.get() ? ErrorCode.CLOSED : ErrorCode.DEADLINE);
                }

                // Checked again because computeDeadline may have taken long enough for close to
                // run.
                if (this.closed.get()) {
                    throw new RecoveryRelayRejectedException(ErrorCode.CLOSED);
                }

                // Second round, parsed as stage 1.
                terminalResult = (RecoveryProvisionResult)this.exchange(ProvisionCodec.sealRelayMessage(request, challenge, clientDeadline), callback, new ResponseParser(request, 1));
            } catch (Throwable thrown) {
                try {
                    throw thrown;
                } finally {
                    // The challenge is closed on both paths. On failure the original throwable is
                    // rethrown after closing.
                    Objects2.closeFinally(challenge, thrown);
                }
            }

            Objects2.closeFinally(challenge, null);
            return terminalResult;
        }

        throw new kotlin.NoWhenBranchMatchedException();
    }

    /**
     * Sends one request over a fresh TLS socket and returns parse's result. Every failure leaves
     * through sneakyThrow as the chosen error.
     */
    public final Object exchange(byte[] requestBody, StepDispatcher callback, Transform parse) {
        try {
            if (this.closed.get()) {
                ErrorReporter.fail(ErrorCode.CLOSED);
                return null;
            }
            // enforced is set by the scheduled SocketCloser when it fires. deadlineStarted anchors
            // the three-second budget shared by the closer, ExchangeCallback and checkDeadline.
            AtomicBoolean enforced = new AtomicBoolean(false);
            long deadlineStarted = System.nanoTime();

            byte[] wire;
            try {
                String routeHeaders = ProtocolCodecs.buildRouteHeaders(this.transport, "/recovery/provision/v1", requestBody, new ExchangeCallback(this, enforced, deadlineStarted));
                StringBuilder head = new StringBuilder("POST /recovery/provision/v1 HTTP/1.1\r\nHost: ");
                RecoveryRelayTlsConfig config = this.config;
                // routeHeaders is appended directly before the Connection line, so it must be
                // empty or end in CRLF. A 120-byte body yields "Content-Length: 120".
                head.append(config.host).append(":").append(config.port).append("\r\nContent-Type: application/cbor\r\nContent-Length: ").append(requestBody.length).append("\r\n").append(routeHeaders).append("Connection: close\r\n\r\n");
                byte[] requestHead = head.toString().getBytes(Charsets.UTF_8);
                wire = ByteArrays.concat(requestHead, requestBody);
            } finally {
                // The caller's requestBody is zeroed even if building the head fails; from here
                // only wire holds the body.
                Arrays.fill(requestBody, (byte)0);
            }

            Socket raw = new Socket();
            // Failures before the verified handshake are TLS errors, later ones I/O errors.
            ErrorCode failure = ErrorCode.TLS;
            Future timeoutFuture = null;
            Object result = null;
            Throwable error = null;

            try {
                synchronized (this.lock) {
                    checkDeadline(this, enforced, deadlineStarted);
                    // A concurrent exchange finds the slot taken and is rejected with QUOTA
                    // instead of opening a second socket.
                    if (this.activeSocket != null) {
                        throw new RecoveryRelayRejectedException(ErrorCode.QUOTA);
                    }

                    this.activeSocket = raw;
                }

                SocketCloser closer = new SocketCloser(enforced, raw, 0);
                // Remaining budget: if 1.2 s were already spent, the closer fires in 1.8 s. A
                // negative remainder is clamped to 0 so the closer fires at once.
                long timeoutRemaining = 3000000000L - (System.nanoTime() - deadlineStarted);
                timeoutFuture = this.scheduler.schedule(closer, timeoutRemaining >= 0L ? timeoutRemaining : 0L, TimeUnit.NANOSECONDS);

                // Connects to the address built from expectedHostDigest rather than resolving
                // host. InetAddress.getByAddress accepts only 4- or 16-byte arrays. Connecting is
                // limited to 3000 ms.
                raw.connect(new InetSocketAddress(InetAddress.getByAddress(this.config.expectedHostDigest), this.config.port), 3000);
                RecoveryRelayTlsConfig target = this.config;
                // TLS is layered over the connected raw socket with autoClose true; host and port
                // are passed for hostname checks.
                Socket created = this.socketFactory.createSocket(raw, target.host, target.port, true);
                SSLSocket socket = created instanceof SSLSocket ? (SSLSocket)created : null;
                if (socket == null) {
                    throw new RecoveryRelayRejectedException(failure);
                }

                try {
                    socket.setUseClientMode(true);
                    Set supported = ByteArrays.toSet(socket.getSupportedProtocols());
                    ArrayList protocols = new ArrayList();
                    // Keeps TLSv1.3 then TLSv1.2, limited to what the socket supports. If neither
                    // is supported, the exchange fails with TLS.
                    Iterator candidates = Lists.listOf(new String[]{"TLSv1.3", "TLSv1.2"}).iterator();

                    while (candidates.hasNext()) {
                        Object candidate = candidates.next();
                        String protocol = (String)candidate;
                        if (supported.contains(protocol)) {
                            protocols.add(candidate);
                        }
                    }

                    socket.setEnabledProtocols((String[])protocols.toArray(new String[0]));
                    String[] enabledProtocols = socket.getEnabledProtocols();
                    if (enabledProtocols.length == 0) {
                        throw new RecoveryRelayRejectedException(ErrorCode.TLS);
                    }

                    SSLParameters parameters = socket.getSSLParameters();
                    // HTTPS endpoint identification makes the handshake check the server
                    // certificate against host.
                    parameters.setEndpointIdentificationAlgorithm("HTTPS");
                    List serverNames;
                    // SNI host names cannot be IP literals, so no server name is sent for a
                    // numeric host.
                    if (!this.config.numericHost) {
                        serverNames = ListFactory.listOf(new SNIHostName(this.config.host));
                    } else {
                        serverNames = EmptyList.INSTANCE;
                    }

                    parameters.setServerNames(serverNames);
                    boolean alpnCheckEnabled = FieldElement.applyAlpn(socket, parameters);
                    // Each blocking read on the TLS socket is limited to 3000 ms, besides the
                    // overall closer.
                    socket.setSoTimeout(3000);
                    socket.startHandshake();
                    checkDeadline(this, enforced, deadlineStarted);
                    // After the handshake, the session must have negotiated TLS 1.2 or 1.3 and the
                    // application protocol must be http/1.1.
                    if (!ByteArrays.toSet(new String[]{"TLSv1.2", "TLSv1.3"}).contains(socket.getSession().getProtocol()) || !FieldElement.negotiatedProtocol(socket, alpnCheckEnabled).equals("http/1.1")) {
                        throw new RecoveryRelayRejectedException(ErrorCode.TLS);
                    }

                    RecoveryRelayTlsConfig pinned = this.config;
                    Certificate[] peerCertificates = socket.getSession().getPeerCertificates();
                    Object leaf = ByteArrays.first(peerCertificates);
                    pinned.verifyCertificate((X509Certificate)leaf);
                    // From here on, generic failures are reported as IO instead of TLS.
                    failure = ErrorCode.IO;
                    Thread evidenceThread = Thread.currentThread();
                    AtomicInteger onResultCalls = new AtomicInteger();
                    AtomicBoolean caught = new AtomicBoolean(false);
                    BooleanHolder replied = new BooleanHolder();
                    // replied is true only while onResult runs; the finally below clears it.
                    replied.flag = true;
                    BooleanHolder writeAttemptCompleted = new BooleanHolder();

                    try {
                        try {
                            callback.onResult(new GuardedSocketWrite(replied, evidenceThread, onResultCalls, caught, socket, wire, writeAttemptCompleted, this, enforced, deadlineStarted));
                            // The write counts only if it was invoked exactly once, completed, and
                            // set no caught flag. Zero or two invocations give GUARD.
                            boolean writeObserved = onResultCalls.get() == 1 && (writeAttemptCompleted.flag && !caught.get());
                            if (!writeObserved) {
                                throw new RecoveryRelayRejectedException(ErrorCode.GUARD);
                            }
                        } catch (RecoveryRelayRejectedException rejected) {
                            throw rejected;
                        } catch (Exception e) {
                            // Any other exception from the callback is also reported as GUARD.
                            throw new RecoveryRelayRejectedException(ErrorCode.GUARD);
                        }
                    } finally {
                        replied.flag = false;
                    }

                    checkDeadline(this, enforced, deadlineStarted);
                    InputStream input = socket.getInputStream();
                    // The request asked for Connection: close, so the response is read from this
                    // stream after the write.
                    byte[] response = CborCodec.readAll(input, true);

                    try {
                        checkDeadline(this, enforced, deadlineStarted);
                        result = parse.apply(response);
                    } finally {
                        // The raw response is zeroed whether or not parse succeeds.
                        Arrays.fill(response, (byte)0);
                    }
                } catch (Throwable thrown) {
                    // The TLS socket is closed before any failure propagates.
                    Objects2.closeCloseableFinally(socket, thrown);
                    throw thrown;
                }

                socket.close();
            } catch (RecoveryRelayRejectedException rejected) {
                try {
                    // checkDeadline runs first in each handler, so CLOSED or DEADLINE takes
                    // precedence. A read failing because the closer shut the socket is reported as
                    // DEADLINE, not IO.
                    checkDeadline(this, enforced, deadlineStarted);
                    throw rejected;
                } catch (Throwable thrown) {
                    error = thrown;
                }
            } catch (LinkageError linkageError) {
                try {
                    checkDeadline(this, enforced, deadlineStarted);
                    // A LinkageError, such as a missing TLS or ALPN API, is reported as TLS.
                    throw new RecoveryRelayRejectedException(ErrorCode.TLS);
                } catch (Throwable thrown) {
                    error = thrown;
                }
            } catch (Exception exception) {
                try {
                    checkDeadline(this, enforced, deadlineStarted);
                    // failure is TLS before certificate verification and IO after it.
                    throw new RecoveryRelayRejectedException(failure);
                } catch (Throwable thrown) {
                    error = thrown;
                }
            } catch (Throwable thrown) {
                error = thrown;
            }

            if (timeoutFuture != null) {
                // Cancelled without interrupting, in case the closer is already running.
                timeoutFuture.cancel(false);
            }

            if (error == null) {
                raw.close();
            } else {
                try {
                    // When an error is pending, a close failure is ignored so the original error
                    // is the one thrown.
                    raw.close();
                } catch (Exception ignored) {
                }
            }

            synchronized (this.lock) {
                // Only clears the slot it owns.
                if (this.activeSocket == raw) {
                    this.activeSocket = null;
                }
            }

            // The copy of request head and body is zeroed before returning or throwing.
            Arrays.fill(wire, (byte)0);
            if (error != null) {
                throw error;
            }

            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String toString() {
        return "RecoveryProvisionTlsClient(REDACTED)";
    }

    // Reports CLOSED once the client is closed, DEADLINE once the timeout fired or three seconds have passed.
    public static final void checkDeadline(RecoveryProvisionTlsClient client, AtomicBoolean enforced, long deadlineStartedAtNano) {
        if (client.closed.get()) {
            ErrorReporter.fail(ErrorCode.CLOSED);
        } else {
            boolean fired = enforced.get();
            // Elapsed time of exactly 3,000,000,000 ns already counts as expired.
            if (fired || System.nanoTime() - deadlineStartedAtNano >= 3000000000L) {
                ErrorReporter.fail(ErrorCode.DEADLINE);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
