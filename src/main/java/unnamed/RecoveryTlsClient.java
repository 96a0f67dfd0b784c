package unnamed;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class RecoveryTlsClient implements AutoCloseable {
    public final RecoveryRelayTlsConfig config;
    public final ManagedResource relay;
    public final SSLSocketFactory socketFactory;
    public final byte[] expectedDigest;
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final Object lock = new Object();
    public final LinkedHashSet openSockets = new LinkedHashSet();
    public final ScheduledThreadPoolExecutor scheduler;

    public RecoveryTlsClient(RecoveryRelayTlsConfig config, ManagedResource relay) {
        this.config = config;
        this.relay = relay;
        this.socketFactory = config.createSocketFactory();
        // The nonce is copied, so later changes to config.nonce do not alter which request and
        // response bodies are accepted.
        this.expectedDigest = Arrays.copyOf(config.nonce, config.nonce.length);
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, new AppThreadFactory(28));
        // Each call schedules one deadline task and cancels it in the finally block; this policy
        // drops cancelled tasks from the queue at once.
        scheduledThreadPoolExecutor.setRemoveOnCancelPolicy(true);
        this.scheduler = scheduledThreadPoolExecutor;
    }

    // Fails once the client is closed, the deadline flag is set or three seconds have passed since start.
    public static final void checkDeadline(RecoveryTlsClient client, AtomicBoolean deadlineFlag, long start) {
        if (client.closed.get()) {
            ErrorReporter.report(ErrorCode.CLOSED);
            return;
        }
        if (deadlineFlag.get() || System.nanoTime() - start >= 3000000000L) {
            ErrorReporter.report(ErrorCode.DEADLINE);
        }
    }

    /** fetchRecovery under the form the service session calls: the write task goes to the dispatcher. */
    public RecoveryRelayResponse send(RecoveryRelayRequest request, StepDispatcher dispatcher) {
        return fetchRecovery(request, new DispatchResult(dispatcher));
    }

    public RecoveryRelayResponse fetchRecovery(RecoveryRelayRequest request, ResultHandler resultHandler) {
        try {
            byte[] encoded;
            if (this.closed.get()) {
                ErrorReporter.report(ErrorCode.CLOSED);
                return null;
            }
            // Constant-time comparison, so the time taken does not depend on where the bytes
            // differ.
            if (!MessageDigest.isEqual(request.nonce.getBytes(), this.expectedDigest)) {
                ErrorReporter.report(ErrorCode.INSTANCE_MISMATCH);
                return null;
            }
            AtomicBoolean deadlineFlag = new AtomicBoolean(false);
            long start = System.nanoTime();
            byte[] requestBytes = RelayCodec.encodeRequest(request);
            try {
                encoded = CborFields.frameRequest(
                        config.host,
                        config.port,
                        requestBytes,
                        ProtocolCodecs.buildRouteHeaders(
                                relay,
                                "/recovery/v1",
                                requestBytes,
                                new ExchangeCallback(this, deadlineFlag, start)
                        )
                );
            } finally {
                // The plaintext request is wiped as soon as it has been framed; the framed copy is
                // wiped in the outer finally.
                Arrays.fill(requestBytes, (byte) 0);
            }

            Socket rawSocket = new Socket();

            ErrorCode cause = ErrorCode.TLS;
            SSLSocket tlsSocket = null;
            // Set only after the socket is added, so the finally block removes only a socket this
            // call registered.
            boolean socketTracked = false;
            ScheduledFuture deadlineTask = null;
            RecoveryRelayResponse relayResponse = null;
            try {
                checkDeadline(this, deadlineFlag, start);
                // Only one relay connection may be open at a time.
                synchronized (lock) {
                    if (closed.get()) {
                        throw new ProvisionException(ErrorCode.CLOSED);
                    }
                    if (openSockets.size() >= 1) {
                        throw new ProvisionException(ErrorCode.QUOTA);
                    }
                    openSockets.add(rawSocket);
                    socketTracked = true;
                }
                ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = this.scheduler;
                SocketCloser closer = new SocketCloser(deadlineFlag, rawSocket, 1);
                // Remaining share of the three-second budget, e.g. 1.2 s already spent leaves 1.8
                // s. Clamped at zero so a passed deadline closes the socket immediately.
                long remaining = 3000000000L - (System.nanoTime() - start);
                if (remaining < 0) {
                    remaining = 0;
                }
                deadlineTask = scheduledThreadPoolExecutor.schedule(closer, remaining, TimeUnit.NANOSECONDS);
                // The connect timeout alone does not bound the call; the scheduled closer closes
                // the socket once the shared deadline passes.
                rawSocket.connect(new InetSocketAddress(InetAddress.getByAddress(config.expectedHostDigest), config.port), 3000);
                checkDeadline(this, deadlineFlag, start);
                SSLSocketFactory sslSocketFactory = this.socketFactory;
                RecoveryRelayTlsConfig serverEndpoint = this.config;
                // autoClose is true, so closing the TLS socket also closes rawSocket.
                Socket sslSocketFactoryCreateSocket = sslSocketFactory.createSocket(rawSocket, serverEndpoint.host, serverEndpoint.port, true);
                if (sslSocketFactoryCreateSocket instanceof SSLSocket) {
                    tlsSocket = (SSLSocket) sslSocketFactoryCreateSocket;
                }
                if (tlsSocket == null) {
                    throw new ProvisionException(cause);
                }
                try {
                    tlsSocket.setUseClientMode(true);
                    Set<String> supportedProtocols = ByteArrays.toSet(tlsSocket.getSupportedProtocols());
                    // TLS 1.2 is mandatory; TLS 1.3 is enabled only where supported, listed first.
                    if (!supportedProtocols.contains("TLSv1.2")) {
                        throw new ProvisionException(cause);
                    }
                    Iterable<String> desiredProtocols = ListUtils.listOf(new String[]{"TLSv1.3", "TLSv1.2"});
                    ArrayList protocolsToEnable = new ArrayList();
                    for (String protocol : desiredProtocols) {
                        if (supportedProtocols.contains(protocol)) {
                            protocolsToEnable.add(protocol);
                        }
                    }
                    tlsSocket.setEnabledProtocols((String[]) protocolsToEnable.toArray(new String[0]));
                    SSLParameters sslParameters = tlsSocket.getSSLParameters();
                    sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                    // SNI does not permit IP literals, so no server name is sent for a numeric
                    // host.
                    sslParameters.setServerNames(this.config.numericHost ? DefaultServerNames.EMPTY : BackupChecks.singleton(new SNIHostName(this.config.host)));
                    boolean handshakeApplied = Clamp.applyParameters(tlsSocket, sslParameters);
                    tlsSocket.setSoTimeout(3000);
                    tlsSocket.startHandshake();
                    checkDeadline(this, deadlineFlag, start);
                    // Checked after the handshake: the protocol must be TLS 1.2 or 1.3 and the
                    // negotiated application protocol exactly http/1.1.
                    if (!ByteArrays.toSet(new String[]{"TLSv1.2", "TLSv1.3"}).contains(tlsSocket.getSession().getProtocol()) || !Clamp.negotiatedProtocol(tlsSocket, handshakeApplied).equals("http/1.1")) {
                        throw new ProvisionException(ErrorCode.TLS);
                    }
                    RecoveryRelayTlsConfig serverEndpoint2 = this.config;
                    Object peerCertificate = ByteArrays.first(tlsSocket.getSession().getPeerCertificates());
                    serverEndpoint2.verifyCertificate((X509Certificate) peerCertificate);
                    // Up to here failures surface as TLS errors; from here on, as IO errors.
                    cause = ErrorCode.IO;
                    Thread currentThread = Thread.currentThread();
                    BooleanHolder timeoutTask = new BooleanHolder();
                    timeoutTask.flag = true;
                    BooleanHolder timedOut = new BooleanHolder();
                    AtomicInteger state = new AtomicInteger(0);
                    AtomicBoolean osSequenceClosed = new AtomicBoolean(false);
                    GuardedSocketWrite sendRequestTask = new GuardedSocketWrite(state, timeoutTask, currentThread, osSequenceClosed, tlsSocket, encoded, timedOut, this, deadlineFlag, start);
                    try {
                        try {
                            resultHandler.onResult(sendRequestTask);
                            // The handler must leave state at 1, osSequenceClosed unset and
                            // timedOut set. Anything else, or any non-provision exception from the
                            // handler, becomes GUARD.
                            if (state.get() != 1 || osSequenceClosed.get() || !timedOut.flag) {
                                throw new ProvisionException(ErrorCode.GUARD);
                            }
                        } catch (ProvisionException rejected) {
                            throw rejected;
                        } catch (Exception failure) {
                            throw new ProvisionException(ErrorCode.GUARD);
                        }
                    } catch (Throwable th) {
                        // Cleared on both the failure and success paths.
                        timeoutTask.flag = false;
                        throw th;
                    }
                    timeoutTask.flag = false;
                    checkDeadline(this, deadlineFlag, start);
                    InputStream resultInputStream = tlsSocket.getInputStream();
                    byte[] transportBody = CborFields.readFully(resultInputStream, false);
                    try {
                        try {
                            relayResponse = RelayCodec.decodeResponse(transportBody);
                        } catch (ProvisionException exception) {
                            throw new ProvisionException(ErrorCode.RESPONSE);
                        }
                    } catch (Throwable th) {
                        // The raw response is wiped whether decoding succeeds or fails.
                        Arrays.fill(transportBody, (byte) 0);
                        throw th;
                    }
                    Arrays.fill(transportBody, (byte) 0);
                    checkDeadline(this, deadlineFlag, start);
                    // The response body must match the client's nonce, compared in constant time.
                    if (!MessageDigest.isEqual(relayResponse.body.getBytes(), this.expectedDigest)) {
                        throw new ProvisionException(ErrorCode.INSTANCE_MISMATCH);
                    }
                    // An StatusMessage skips the status check; every other response must echo the
                    // request kind.
                    if (!(relayResponse instanceof DeniedResponse) && !relayResponse.status.equals(request.kind.name())) {
                        throw new ProvisionException(ErrorCode.RESPONSE);
                    }
                    if ((relayResponse instanceof PutChunkRequest) && ((PutChunkRequest) relayResponse).offset != ((OutboundMessage) request).sequence) {
                        throw new ProvisionException(ErrorCode.RESPONSE);
                    }
                    if ((relayResponse instanceof AckMessage2) && ((AckMessage2) relayResponse).timestamp != ((AckMessage) request).sequenceNumber) {
                        throw new ProvisionException(ErrorCode.RESPONSE);
                    }
                } catch (Throwable th) {
                    Objects2.closeFinally(tlsSocket, th);
                    throw th;
                }
                tlsSocket.close();
                return relayResponse;
            } catch (ProvisionException exception) {
                // The deadline is rechecked first, so a closed client or an exceeded deadline is
                // reported before the original error is rethrown.
                checkDeadline(this, deadlineFlag, start);
                throw exception;
            } catch (LinkageError error) {
                checkDeadline(this, deadlineFlag, start);
                throw new ProvisionException(ErrorCode.TLS);
            } catch (Exception exception) {
                checkDeadline(this, deadlineFlag, start);
                throw new ProvisionException(cause);
            } finally {
                if (deadlineTask != null) {
                    // Not interrupted; if the closer has already run, this has no effect.
                    deadlineTask.cancel(false);
                }
                try {
                    // Runs on every path; closing a socket already closed through the TLS layer is
                    // harmless.
                    rawSocket.close();
                } catch (Exception ignored) {
                }
                if (socketTracked) {
                    synchronized (lock) {
                        openSockets.remove(rawSocket);
                    }
                }
                // The framed request is always assigned by this point, because framing failures
                // throw before this try block starts.
                Arrays.fill(encoded, (byte) 0);
            }
        } catch (Throwable undeclared) {
            // sneakyThrow never returns; the throw statement only satisfies the compiler.
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public String toString() {
        // Redacted so configuration and key material stay out of logs.
        return "RecoveryRelayTlsClient(REDACTED)";
    }

    @Override
    public void close() {
        List socketsToClose;
        // Set before taking the snapshot, so any fetch that reaches the locked check afterwards
        // fails with CLOSED instead of adding a socket.
        this.closed.set(true);
        synchronized (this.lock) {
            // Copied under the lock; the sockets are closed outside it, which lets in-flight
            // fetches remove their entries without blocking.
            socketsToClose = Lists.toList(openSockets);
        }
        for (Socket socketToClose : (List<Socket>) socketsToClose) {
            try {
                socketToClose.close();
            } catch (Exception ignored) {
            }
        }
        this.scheduler.shutdownNow();
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** Hands the write task of a fetch to the service session's dispatcher. */
    public static final class DispatchResult implements ResultHandler {
        public final StepDispatcher dispatcher;

        public DispatchResult(StepDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        @Override
        public Object invoke(Object value, Object unused) {
            dispatcher.onResult((Task) value);
            return Unit.INSTANCE;
        }
    }
}
