/*
 * Packs many small one-argument functions into one Transform. The kind chosen at construction
 * selects a branch of transform, payload supplies that branch's captured state, and the call's
 * argument is cast to the type that branch expects. Branches cover vault access, session and note
 * bookkeeping, page-state copies, relay custody messages, trust-window checks and a TLS 1.3 fetch
 * of a relay's certificate bundle. Some branches turn failures into a Failure, a Result or null
 * instead of throwing. Every throwable that does escape a branch is rethrown from transform
 * unchecked.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexRelaysActivity;
import org.draranex.app.DraraNexTavoloActivity;

public final class DispatchingFunction implements Transform {
    /**
     * Kinds 0 to 28 each have their own case. Any other value falls to the default case, which
     * treats payload as a Transform.
     */
    public final int kind;
    /**
     * Cast to a different type in each case; a payload of the wrong type for the kind fails with
     * ClassCastException when transform runs.
     */
    public final Object payload;

    public DispatchingFunction(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    // The first argument is not used.
    public DispatchingFunction(Object ignored, Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object transform(Object input) {
        try {
            boolean result = false;
            Object outcome = null;
            Object state = this.payload;
            switch (this.kind) {
                case 0:
                    // The identity test stops a collection that contains itself from recursing
                    // when it is rendered.
                    if (input == ((AbstractListView) state)) {
                        return "(this Collection)";
                    }
                    return String.valueOf(input);
                case 1:
                    ManagedSession managedSession = (ManagedSession) state;
                    ((String) input).getClass();
                    // Activity is checked once without the lock and again under it, because the
                    // session may be deactivated in between. The ref count is bumped and the
                    // connection opened lazily only when the second check passes, and the cache is
                    // released after the lock is dropped.
                    if (managedSession.isActive()) {
                        Object lock = managedSession.lock;
                        RoutedChannel routedChannel = managedSession.builder;
                        synchronized (lock) {
                            if (!managedSession.isActive()) {
                                return Unit.INSTANCE;
                            }
                            managedSession.refCount.incrementAndGet();
                            if (managedSession.activeConnection == null) {
                                managedSession.activeConnection = routedChannel.core.open();
                            }
                        }
                        managedSession.cache.release();
                    }
                    return Unit.INSTANCE;
                case 2:
                    char[] chars = (char[]) state;
                    SecureVault vault = (SecureVault) input;
                    int accountFlags = DraraNexAccountActivity.INITIAL_FLAGS;
                    vault.getClass();
                    // Key derivation and store opening run under the vault's monitor. If opening
                    // the store fails, the derived key bytes are wiped before rethrowing; on
                    // success the caller receives the key inside the pair and owns it.
                    synchronized (vault) {
                        byte[] userKey = vault.deriveKey(chars);
                        try {
                            return new ValuePair(vault.openDefaultStore(null), userKey);
                        } catch (Throwable error) {
                            ByteArrays.wipe(userKey);
                            throw error;
                        }
                    }
                case 3:
                    ImportSession importSession = (ImportSession) state;
                    SecureVault vault2 = (SecureVault) input;
                    int importFlags = DraraNexAccountActivity.INITIAL_FLAGS;
                    vault2.getClass();
                    // Runs a kind-6 SyncStep bound to this vault inside the import session and
                    // casts its result to Long.
                    return (Long) importSession.execute(new SyncStep(6, vault2));
                case 4:
                    IdentityKeyPair identityKeyPair = (IdentityKeyPair) state;
                    byte[] data = (byte[]) input;
                    data.getClass();
                    return RecoveryKit.sign(identityKeyPair, data);
                case 5:
                    AccountLiveLease accountLiveLease = (AccountLiveLease) state;
                    AccountLiveLease other = (AccountLiveLease) input;
                    other.getClass();
                    // Compares by reference, not by equals.
                    if (other == accountLiveLease) {
                        result = true;
                    }
                    return Boolean.valueOf(result);
                case 6:
                    ImageSource2 imageSource = (ImageSource2) state;
                    PrivateVault sourceVault = (PrivateVault) input;
                    Set<String> pageNames = DraraNexActivity.PAGE_NAMES;
                    sourceVault.getClass();
                    return sourceVault.readObjectBytes(imageSource);
                case 7:
                    View themeButton = (View) state;
                    ThemeSettings themeSettings = (ThemeSettings) input;
                    Set<String> set = DraraNexActivity.PAGE_NAMES;
                    themeSettings.getClass();
                    // The label is changed only while the view is attached, and only when the view
                    // is a Button.
                    if (themeButton.isAttachedToWindow()) {
                        TextView themeLabel = themeButton instanceof Button ? (Button) themeButton : null;
                        if (themeLabel != null) {
                            themeLabel.setText("Aspetto \u00b7 ".concat(themeSettings.displayName));
                        }
                    }
                    return Unit.INSTANCE;
                case 8:
                    DraraNexApplication draraNexApplication = (DraraNexApplication) state;
                    SecureVault vault3 = (SecureVault) input;
                    int appFlags = DraraNexApplication.DEFAULT_FLAGS;
                    vault3.getClass();
                    AccountSnapshot accountSnapshot = vault3.openDefaultStore(null);
                    String label = accountSnapshot.label;
                    if (label != null) {
                        Number number = accountSnapshot.expiresAt;
                        if (number != null) {
                            long longValue = number.longValue();
                            // The run-once key joins label and expiry, so label "main" with
                            // expiresAt 42 gives "main:42". Repeated calls for the same account
                            // snapshot therefore share one guarded run.
                            String id = label + ":" + longValue;
                            return (TrustListing) draraNexApplication.lifecycleGuard.runOnce(new RelayRequest(vault3, label, longValue), id, new SwitchTask2(draraNexApplication, id, 13));
                        }
                    }
                    // Reached when the snapshot lacks a label or an expiry.
                    ThrowHelpers.throwIllegalState("Required value was null.");
                    return null;
                case 9:
                    Slot slot = (Slot) state;
                    ProfileSource profileSource = (ProfileSource) input;
                    profileSource.getClass();
                    // The route carries the source identity, the profile label and the encoded
                    // bytes of the slot's secret payload.
                    return new Route(profileSource.source.identity, profileSource.label, ((SecretBytes) slot.payload).encodeBytes());
                case 10:
                    NoteClient relayCodec = (NoteClient) state;
                    ReceivedNote note = (ReceivedNote) input;
                    note.getClass();
                    // The note is dropped from both maps. A session bound to it is closed only if
                    // one was bound. Case 16 does the same.
                    relayCodec.sessions.remove(note);
                    AsyncResourceSession asyncResourceSession = (AsyncResourceSession) relayCodec.bindings.remove(note);
                    if (asyncResourceSession != null) {
                        asyncResourceSession.close();
                    }
                    return Unit.INSTANCE;
                case 11:
                    // True when the work's id is in the payload set.
                    return Boolean.valueOf(((HashSet) state).contains(((RecoveryOriginWork) input).workId));
                case 12:
                    RecoveryInboxRecord identity = (RecoveryInboxRecord) state;
                    ProfileSource profileSource2 = (ProfileSource) input;
                    profileSource2.getClass();
                    byte[] serializeDeviceEpochCertificate = IdentityRecoveryCodec.serializeDeviceEpochCertificate(profileSource2.deviceCertificate);
                    RecoveryRouteContext recoveryRouteContext = identity.identity;
                    // Both certificates are serialized and compared byte for byte. A grant is
                    // signed only when the profile's device certificate matches the route owner's;
                    // otherwise a STALE decode error is raised.
                    if (Arrays.equals(serializeDeviceEpochCertificate, IdentityRecoveryCodec.serializeDeviceEpochCertificate(recoveryRouteContext.ownerCertificate))) {
                        return Utils.signRouteGrant(recoveryRouteContext, profileSource2.source, identity.toSummary());
                    }
                    ThrowHelpers.throwWrappedDecode(SyncStatus.STALE);
                    return null;
                case 13:
                    RelayLink ref = (RelayLink) state;
                    TransportPair transport = (TransportPair) input;
                    transport.getClass();
                    // The holder's first field supplies the SSLContext and its second the
                    // connector. Each remainingRelayTimeout call measures against the same start
                    // time, and checkActive lets it see whether the transport is still active.
                    // Calls whose result is dropped still act as checkpoints between stages.
                    DualHolder deadline = new DualHolder(15);
                    ResourceCallTask checkActive = new ResourceCallTask(0, transport, TransportPair.class, "checkActive", "checkActive()V", 21);
                    String host = ref.code;
                    long provideCurrentTimeMillis = ((Number) NanoClock.INSTANCE.read()).longValue();
                    // NO_PROXY means the socket connects directly.
                    Socket rawSocket = new Socket(Proxy.NO_PROXY);
                    try {
                        // Registers a callback holding the raw socket with the transport's cancel
                        // hooks.
                        transport.cancelHooks.register(new DispatchingCallback(28, rawSocket));
                        byte[] decodeAddress = ProtocolCodecs.decodeAddress(host);
                        if (decodeAddress == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        // The host string is decoded to raw address bytes, so getByAddress does no
                        // name lookup. A host that does not decode fails with
                        // IllegalStateException before connecting.
                        InetAddress byAddress = InetAddress.getByAddress(decodeAddress);
                        ((SocketConnector) deadline.second).connect(rawSocket, new InetSocketAddress(byAddress, 443), DualHolder.remainingRelayTimeout(checkActive, deadline, provideCurrentTimeMillis));
                        rawSocket.setSoTimeout(DualHolder.remainingRelayTimeout(checkActive, deadline, provideCurrentTimeMillis));
                        // The TLS socket is layered over the connected raw socket with autoClose
                        // set, so closing it also closes the raw socket.
                        Socket socket = ((SSLContext) ((Supplier) deadline.first).get()).getSocketFactory().createSocket(rawSocket, host, 443, true);
                        socket.getClass();
                        SSLSocket sslSocket = (SSLSocket) socket;
                        Object bundle;
                        try {
                            // Only a TLS 1.3 session with a valid certificate for the host is accepted.
                            sslSocket.setUseClientMode(true);
                            String[] supportedProtocols = sslSocket.getSupportedProtocols();
                            supportedProtocols.getClass();
                            boolean tls13Supported = ByteArrays.containsValue(supportedProtocols, "TLSv1.3");
                            ErrorKind2 errorKind2 = ErrorKind2.TRUST;
                            if (!tls13Supported) {
                                throw new RelayServiceException(errorKind2);
                            }
                            sslSocket.setEnabledProtocols(new String[]{"TLSv1.3"});
                            SSLParameters sslParameters = sslSocket.getSSLParameters();
                            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                            // An empty server-name list means no SNI is sent. The host is still
                            // checked through HTTPS endpoint identification and again by the
                            // explicit hostname check below.
                            sslParameters.setServerNames(EmptyList.INSTANCE);
                            sslParameters.setApplicationProtocols(new String[]{"http/1.1"});
                            sslSocket.setSSLParameters(sslParameters);
                            sslSocket.setSoTimeout(DualHolder.remainingRelayTimeout(checkActive, deadline, provideCurrentTimeMillis));
                            sslSocket.startHandshake();
                            if (!Objects2.safeEquals(sslSocket.getSession().getProtocol(), "TLSv1.3")) {
                                throw new RelayServiceException(errorKind2);
                            }
                            Certificate[] peerCertificates = sslSocket.getSession().getPeerCertificates();
                            peerCertificates.getClass();
                            // Only the leaf (first) certificate is inspected. checkValidity throws
                            // if it is expired or not yet valid.
                            Certificate certificate = peerCertificates.length == 0 ? null : peerCertificates[0];
                            X509Certificate x509Certificate = certificate instanceof X509Certificate ? (X509Certificate) certificate : null;
                            if (x509Certificate == null) {
                                throw new RelayServiceException(errorKind2);
                            }
                            x509Certificate.checkValidity();
                            boolean verifyHostname = ProtocolCodecs.verifyHostname(x509Certificate, host);
                            if (!verifyHostname) {
                                throw new RelayServiceException(errorKind2);
                            }
                            String appProto = sslSocket.getApplicationProtocol();
                            // A missing or empty negotiated protocol is accepted; any other value
                            // must be http/1.1.
                            if (appProto != null && appProto.length() != 0 && !Objects2.safeEquals(sslSocket.getApplicationProtocol(), "http/1.1")) {
                                throw new RelayServiceException(errorKind2);
                            }
                            // A fixed-path HTTP/1.1 GET. Connection: close lets the server end the
                            // body by closing, and identity encoding rules out a compressed body.
                            StringBuilder sb = new StringBuilder("GET /relay-owner.draranex HTTP/1.1\r\nHost: ");
                            sb.append(host);
                            sb.append("\r\nAccept: application/octet-stream\r\nAccept-Encoding: identity\r\nCache-Control: no-store\r\nConnection: close\r\n\r\n");
                            String request = sb.toString();
                            byte[] bytes = request.getBytes(KotlinCharsets.b);
                            bytes.getClass();
                            DualHolder.remainingRelayTimeout(checkActive, deadline, provideCurrentTimeMillis);
                            OutputStream outputStream = sslSocket.getOutputStream();
                            outputStream.write(bytes);
                            outputStream.flush();
                            InputStream inputStream = sslSocket.getInputStream();
                            inputStream.getClass();
                            // The reader receives the socket, checkActive, the deadline and the
                            // start time, so the body read runs under the same deadline.
                            byte[] body = ProtocolCodec.readHttpOctetBody(inputStream, new SwitchTask(sslSocket, checkActive, deadline, provideCurrentTimeMillis, 13));
                            try {
                                DualHolder.remainingRelayTimeout(checkActive, deadline, provideCurrentTimeMillis);
                                bundle = ProtocolCodec.parseCertificateBundle(ref, body);
                                DualHolder.remainingRelayTimeout(checkActive, deadline, provideCurrentTimeMillis);
                            } finally {
                                // The body is zeroed whether parsing succeeds or throws.
                                Arrays.fill(body, 0, body.length, (byte) 0);
                            }
                        } catch (Throwable error) {
                            // On any failure the TLS socket is closed with the close error
                            // suppressed, and the original error is rethrown. The raw socket is
                            // closed by the outer finally on every path.
                            Objects2.closeSuppressing(sslSocket, error);
                            throw error;
                        }
                        sslSocket.close();
                        return bundle;
                    } finally {
                        rawSocket.close();
                    }
                case 14:
                    Challenge2 openDefaultStore = (Challenge2) state;
                    SecureVault vault4 = (SecureVault) input;
                    int relayFlags = DraraNexRelaysActivity.defaultFlags;
                    vault4.getClass();
                    // Binds the vault's default store, opened with a null argument, to the
                    // challenge.
                    openDefaultStore.bind(vault4.openDefaultStore(null));
                    return Unit.INSTANCE;
                case 15:
                    TrustListing tableRegistry = (TrustListing) state;
                    String key = (String) input;
                    // A null key or a null registry yields false.
                    if (key != null && tableRegistry != null) {
                        DualHolder dualHolder = tableRegistry.stateHolder;
                        LockedRef lockedRef = (LockedRef) ((Map) ((DualHolder) ((TrustStateHolder) dualHolder.second).state).second).get(key);
                        // The entry must carry the same token object that the first map holds for
                        // this key.
                        if (lockedRef != null && ((LinkedHashMap) dualHolder.first).get(key) == lockedRef.token) {
                            Eligibility eligibility = lockedRef.eligibility;
                            if (eligibility.enabled) {
                                long now;
                                try {
                                    now = ((Number) ((Task) ((TrustStateHolder) dualHolder.second).clock).invoke()).longValue();
                                } catch (Exception unused) {
                                    return Boolean.valueOf(result);
                                }
                                // The window is half-open: with validFrom 100 and validUntil 200,
                                // a time of 199 passes and 200 fails.
                                if (now >= eligibility.validFrom && now < eligibility.validUntil) {
                                    LockedRef current = (LockedRef) ((Map) ((DualHolder) ((TrustStateHolder) dualHolder.second).state).second).get(key);
                                    // The map is read again after the clock read, so an entry
                                    // replaced in the meantime yields false.
                                    if ((current != null ? current.token : null) == lockedRef.token) {
                                        result = true;
                                    }
                                }
                            }
                        }
                    }
                    return Boolean.valueOf(result);
                case 16:
                    NoteClient relay = (NoteClient) state;
                    ReceivedNote heldNote = (ReceivedNote) input;
                    heldNote.getClass();
                    relay.sessions.remove(heldNote);
                    AsyncResourceSession asyncResourceSession2 = (AsyncResourceSession) relay.bindings.remove(heldNote);
                    if (asyncResourceSession2 != null) {
                        asyncResourceSession2.close();
                    }
                    return Unit.INSTANCE;
                case 17:
                    PeerConnection peer = (PeerConnection) state;
                    RelayConnection custody = (RelayConnection) input;
                    custody.getClass();
                    // A local key takes precedence over a remote key.
                    byte[] localKey = peer.localKey;
                    if (localKey != null) {
                        // Both keys use the same 67-byte layout: a tag byte of 2, a big-endian
                        // unsigned 16-bit value at bytes 1 and 2, then two 32-byte parts at 3 to
                        // 35 and 35 to 67 (1+2+32+32 = 67). For a local key, a 16-bit value of 0
                        // is reported as a failed requirement.
                        if (localKey.length == 67 && localKey[0] == 2) {
                            int unsignedShort = ByteBuffer.wrap(localKey).getShort(1) & 0xffff;
                            if (1 > unsignedShort || unsignedShort >= 65536) {
                                ErrorReporter.report("Failed requirement.");
                            } else {
                                byte[] firstPart = ByteArrays.copyRange(localKey, 3, 35);
                                byte[] secondPart = ByteArrays.copyRange(localKey, 35, 67);
                                RelayCustody relayCustody = new RelayCustody(unsignedShort, 0, firstPart, secondPart);
                                try {
                                    // The local path sends a pairing message with mode 0 and
                                    // chains a follow-up step on the connection. In both paths the
                                    // custody object is closed whether sending succeeds or fails,
                                    // with any close error attached to the send failure.
                                    CompletableFuture send = custody.sendPairing(relayCustody);
                                    TransformTask connection = new TransformTask(0, custody);
                                    outcome = send.thenCompose(new TaggedFunction(connection, 2));
                                } catch (Throwable error) {
                                    Objects2.closeQuietly(relayCustody, error);
                                    throw error;
                                }
                                Objects2.closeQuietly(relayCustody, null);
                                outcome.getClass();
                            }
                        } else {
                            ErrorReporter.report("Failed requirement.");
                        }
                    } else {
                        byte[] remoteKey = peer.remoteKey;
                        if (remoteKey == null) {
                            ThrowHelpers.throwIllegalState("Required value was null.");
                            return null;
                        } else if (remoteKey.length == 67 && remoteKey[0] == 2) {
                            int remoteUnsignedShort = ByteBuffer.wrap(remoteKey).getShort(1) & 0xffff;
                            byte[] remoteFirstPart = ByteArrays.copyRange(remoteKey, 3, 35);
                            byte[] remoteSecondPart = ByteArrays.copyRange(remoteKey, 35, 67);
                            // The remote path uses mode 1 and a plain send.
                            RelayCustody relayCustody2 = new RelayCustody(remoteUnsignedShort, 1, remoteFirstPart, remoteSecondPart);
                            try {
                                outcome = custody.send(relayCustody2);
                            } catch (Throwable error) {
                                Objects2.closeQuietly(relayCustody2, error);
                                throw error;
                            }
                            Objects2.closeQuietly(relayCustody2, null);
                        } else {
                            ErrorReporter.report("Failed requirement.");
                        }
                    }
                    return outcome;
                case 18:
                    Session3 policy = (Session3) state;
                    PrivateVault vault5 = (PrivateVault) input;
                    int tavoloFlags = DraraNexTavoloActivity.DEFAULT_ZERO;
                    vault5.getClass();
                    // A snapshot is taken only when the policy is ready; otherwise a "Check
                    // failed." state error is raised.
                    if (policy.isReady()) {
                        VaultSnapshot snapshot = vault5.snapshot();
                        return new ValuePair(snapshot.items, snapshot.objectCount);
                    }
                    ThrowHelpers.throwIllegalState("Check failed.");
                    return null;
                case 19:
                    RosterMessage groupContext = (RosterMessage) state;
                    TavoloPage tavoloPage = (TavoloPage) input;
                    tavoloPage.getClass();
                    // Returns a copy of the page that differs only in its group context.
                    return TavoloPage.copy(tavoloPage, null, null, null, null, null, null, null, null, null, false, null, null, null, groupContext, null, 32767);
                case 20:
                    LiveTableHandle claimSink = (LiveTableHandle) state;
                    String invite = (String) input;
                    invite.getClass();
                    try {
                        // Any failure to resolve the dispatcher or read the invite's peer epoch
                        // yields null rather than an exception.
                        Dispatcher dependencies = claimSink.resources.getSource();
                        dependencies.getClass();
                        outcome = dependencies.peerEpoch(invite);
                    } catch (Throwable error) {
                        outcome = new Failure(error);
                    }
                    if (!(outcome instanceof Failure)) {
                        return (Long) outcome;
                    }
                    return null;
                case 21:
                    TableController tableController = (TableController) state;
                    ((String) input).getClass();
                    // The input is only null-checked; refresh runs for any non-null string.
                    tableController.refresh();
                    return Unit.INSTANCE;
                case 22:
                    Exception exception = (Exception) state;
                    TavoloPage tavoloPage2 = (TavoloPage) input;
                    tavoloPage2.getClass();
                    // Copies the page with a user-facing retry message and a diagnostic list. The
                    // list is a reason tag followed by at most 23 entries describing the
                    // exception. Case 23 does the same with its own message and tag.
                    return TavoloPage.copy(tavoloPage2, null, null, null, null, null, null, null, null, null, false, "Il tavolo non \u00e8 disponibile in questo momento. Puoi riprovare.", ListUtil.concat(ListFactory.listOf("reason:TABLE_REFRESH"), ListUtil.take(BinaryReader.describe(exception, Empty2.config), 23)), null, null, null, 118783);
                case 23:
                    RejectedExecutionException exception2 = (RejectedExecutionException) state;
                    TavoloPage tavoloPage3 = (TavoloPage) input;
                    tavoloPage3.getClass();
                    return TavoloPage.copy(tavoloPage3, null, null, null, null, null, null, null, null, null, false, "Un momento: stiamo completando l\u2019operazione precedente.", ListUtil.concat(ListFactory.listOf("reason:TABLE_ACTION"), ListUtil.take(BinaryReader.describe(exception2, Empty2.config), 23)), null, null, null, 116735);
                case 24:
                    Condition dispatchTask8 = (Condition) state;
                    View view = (View) input;
                    view.getClass();
                    dispatchTask8.run();
                    return Unit.INSTANCE;
                case 25:
                    SSLSocket timeoutSocket = (SSLSocket) state;
                    Integer timeout = (Integer) input;
                    // Sets the socket's read timeout to the given number of milliseconds.
                    timeoutSocket.setSoTimeout(timeout.intValue());
                    return Unit.INSTANCE;
                case 26:
                    RecoveryPapersView recoveryPapersView = (RecoveryPapersView) state;
                    Float widthDp = (Float) input;
                    widthDp.getClass();
                    float floatValue = widthDp.floatValue();
                    float density = recoveryPapersView.density;
                    // Converts dp to pixels and truncates: 120.5 dp at density 2.0 gives 241,
                    // wrapped in an EXACTLY measure spec.
                    return Integer.valueOf(View.MeasureSpec.makeMeasureSpec((int) (floatValue * density), View.MeasureSpec.EXACTLY));
                case 27:
                    PrivateVault privateVault = (PrivateVault) state;
                    ImageSource2 candidate = (ImageSource2) input;
                    candidate.getClass();
                    // True when the candidate's id is not in the excluded set.
                    return Boolean.valueOf(!privateVault.excludedIds.contains(candidate.id));
                case 28:
                    PopRequest popRequest = (PopRequest) state;
                    ProfileSource profile = (ProfileSource) input;
                    profile.getClass();
                    try {
                        SecureRandom randomBytes = ProofProtocol.random;
                        // Authentication failures are captured as a Failure inside the Result
                        // rather than thrown.
                        outcome = ProofProtocol.authenticate((PopChallengeFrame) popRequest.challenge, popRequest.context, popRequest.options, profile.source);
                    } catch (Throwable error) {
                        outcome = new Failure(error);
                    }
                    return new Result(outcome);
                default:
                    Transform transformBlock = (Transform) state;
                    byte[] block = (byte[]) input;
                    block.getClass();
                    try {
                        // Runs the wrapped transform on the block and captures either its value or
                        // its failure in a Result.
                        outcome = transformBlock.transform(block);
                    } catch (Throwable error) {
                        outcome = new Failure(error);
                    }
                    return new Result(outcome);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
