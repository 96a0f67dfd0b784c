/*
 * Runs one of many small two-capture behaviours chosen by caseId, reading its two captured values
 * and its single argument through fixed casts. The branches cover several jobs: delivering
 * page-counted media, rendering a PDF page to a bitmap, matching meeting and identity records, and
 * opening and building recovery-return capsules. Others wipe byte buffers after use, close grouped
 * resources, reserve streams and revoke sessions. The three constructors differ only in which
 * argument lands in which capture slot. Any throwable raised inside invoke, checked or not, leaves
 * it unchanged through rethrow.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;

import java.net.URI;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

// Runs one of several two-capture functions, selected by caseId.
public final class MultiActionFunction implements Action2 {
    /**
     * Selects the branch in invoke; any value not matched by cases 0 to 22, negatives included,
     * falls to the default reservation branch.
     */
    public final int caseId;
    /**
     * The types of both captures depend on caseId; invoke casts them, so a capture paired with the
     * wrong case fails with ClassCastException.
     */
    public final Object firstCapture;
    public final Object secondCapture;

    /**
     * Fixes caseId to 9 and stores the exchange context first and the challenge second, the slots
     * the derivation branch reads.
     */
    public MultiActionFunction(ConnectionHolder registry, ExchangeContext context, RecoveryChallenge challenge) {
        this.caseId = 9;
        this.firstCapture = context;
        this.secondCapture = challenge;
    }

    public MultiActionFunction(Object firstCapture, Object secondCapture, int caseId) {
        this.caseId = caseId;
        this.firstCapture = firstCapture;
        this.secondCapture = secondCapture;
    }

    /**
     * Stores the message as firstCapture and the transport as secondCapture, the reverse of the
     * parameter order, for branches such as default that read a string first.
     */
    public MultiActionFunction(AutoCloseable transport, String message, int caseId) {
        this.caseId = caseId;
        this.secondCapture = transport;
        this.firstCapture = message;
    }

    /**
     * Casts the argument as the chosen branch needs; a mismatched or null argument fails with
     * ClassCastException or NullPointerException, which passes out through the outer catch
     * unchanged.
     */
    @Override public Object invoke(Object o) {
        try {
            switch (caseId) {
                case 0: {
                    String host = (String) this.firstCapture;
                    LocalObject publicContent = (LocalObject) this.secondCapture;
                    PrivateVault emitter = (PrivateVault) o;
                    // Rejects a null emitter before any work; the same getClass pattern
                    // null-checks arguments in the branches below.
                    emitter.getClass();
                    ItemDelivery deliver = new ItemDelivery(13, emitter);
                    host.getClass();
                    ObjectDescription describe = publicContent.kind;
                    ObjectKind mediaKind = describe.media;
                    // The digest bytes are zeroed in the finally block, so they are only usable
                    // inside this branch.
                    byte[] digest = publicContent.bytes.get();
                    MediaResult result;
                    try {
                        String pageMetric = null;
                        // Only PAGES media gets a page metric; every other kind is sent with a
                        // null metric.
                        if (mediaKind == ObjectKind.PAGES) {
                            AtomicLong inflateCount = PngCodec.inflateCount;
                            BitReader d = PngCodec.parseSafe(true, digest);
                            int nonVuote = ((List) d.data).size();
                            int totaliPagine = d.byteIndex;
                            // Accepts 1 to 12 non-empty pages out of at most 999 in total, with
                            // the non-empty count not above the total; any other combination
                            // throws before anything is sent.
                            if (1 <= nonVuote && nonVuote < 13 && nonVuote <= totaliPagine && totaliPagine < 1000) {
                                // A metric is built only when some pages are left out: 3 of 10
                                // gives "3 pagine di 10", while 10 of 10 leaves it null.
                                if (nonVuote != totaliPagine) {
                                    StringBuilder metric = new StringBuilder()
                                        .append(nonVuote).append(' ')
                                        .append(nonVuote == 1 ? "pagina" : "pagine")
                                        .append(" di ").append(totaliPagine);
                                    pageMetric = metric.toString();
                                }
                            } else {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                        }
                        try {
                            // DocumentType constants are matched by name. A name with no match
                            // throws, and that failure is caught below like a failed send.
                            DocumentType kind = DocumentType.valueOf(mediaKind.name());
                            deliver.send(host, describe.id, kind, digest);
                            // Success carries no error and the catch below keeps the metric along
                            // with the exception, so the caller gets a MediaResult either way once
                            // the page check has passed.
                            result = new MediaResult(pageMetric, null);
                        } catch (Exception e) {
                            result = new MediaResult(pageMetric, e);
                        }
                    } finally {
                        // Runs whether the send failed or the page check threw, zeroing the bytes
                        // that were handed to the delivery.
                        Arrays.fill(digest, (byte) 0);
                    }
                    return result;
                }
                case 1: {
                    PdfRenderer renderer = (PdfRenderer) this.firstCapture;
                    NotificationPoller cancellationToken = (NotificationPoller) this.secondCapture;
                    // The argument is the zero-based page index passed to openPage.
                    int pageIndex = (Integer) o;
                    PdfRenderer.Page page = renderer.openPage(pageIndex);
                    ImageSource image;
                    try {
                        int pdfWidth = page.getWidth();
                        int pdfHeight = page.getHeight();
                        // A page with zero width or height would make the scale below divide by
                        // zero.
                        if (pdfWidth <= 0 || pdfHeight <= 0) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // scale so the longer side is 1280 px
                        double scale = 1280.0 / Math.max(pdfWidth, pdfHeight);
                        // Example: a 612 by 792 page gives a scale of about 1.616 and a bitmap of
                        // about 989 by 1280; the clamps keep each side within 1 to 1280.
                        int bmpWidth = Clamp.clamp(Bytes2.toInt(pdfWidth * scale), 1, 1280);
                        int bmpHeight = Clamp.clamp(Bytes2.toInt(pdfHeight * scale), 1, 1280);
                        Bitmap bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
                        bmp.getClass();
                        try {
                            // White fill first, so areas the page does not paint come out white
                            // instead of transparent.
                            bmp.eraseColor(Color.WHITE);
                            // Mode 1 is RENDER_MODE_FOR_DISPLAY; a null clip and null transform
                            // render the whole page scaled to the bitmap.
                            page.render(bmp, null, null, 1);
                            // Checked after rendering, so a cancelled job recycles its bitmap in
                            // the catch below instead of returning it.
                            cancellationToken.checkCancelled();
                            image = new ImageSource(bmp);
                        } catch (Throwable t) {
                            bmp.recycle();
                            throw t;
                        }
                    } catch (Throwable t) {
                        try {
                            throw t;
                        } finally {
                            Objects2.closeSafely(page, t);
                        }
                    }
                    Objects2.closeSafely(page, null);
                    return image;
                }
                case 2: {
                    RelationCoordinator queue = (RelationCoordinator) this.firstCapture;
                    Key5 channel = (Key5) this.secondCapture;
                    ControlMessage payload = (ControlMessage) o;
                    payload.getClass();
                    // Wraps the channel and payload in a Quiet entry for the coordinator queue;
                    // the Unit result only signals completion.
                    queue.enqueue(new Quiet(channel, payload));
                    return Unit.INSTANCE;
                }
                case 3: {
                    URI address = (URI) this.firstCapture;
                    LongKeyMap handshakeBytes = (LongKeyMap) this.secondCapture;
                    MeetingService response = (MeetingService) o;
                    response.getClass();
                    // All five checks must hold, and the chain stops at the first mismatch. The
                    // domain is matched against the URI's raw authority, and the service and
                    // instance names against handshake segments 2 and 3. The priority is read as
                    // unsigned 32 bits (-1 becomes 4294967295) and compared with the integer at 4,
                    // and the session key with bytes derived from segment 5.
                    return Objects2.matches(response.domain, address.getRawAuthority())
                        && Objects2.matches(response.serviceName, Bytes2.segment(handshakeBytes, 2))
                        && Objects2.matches(response.instanceName, Bytes2.segment(handshakeBytes, 3))
                        && (response.priority & 0xffffffffL) == Bytes2.readInt(handshakeBytes, 4)
                        && Bytes2.equalBytes(response.sessionKey, HashUtil.deriveBytes(32, 32, 1, handshakeBytes, 5));
                }
                case 4: {
                    MeetingIntroduction request = (MeetingIntroduction) this.firstCapture;
                    LookupContext pending = (LookupContext) this.secondCapture;
                    ProfileSource confirmation = (ProfileSource) o;
                    confirmation.getClass();
                    // Both certificates and both descriptors are compared in serialized form, so
                    // any byte difference throws AUTHORITY_CHANGED before verify runs.
                    byte[] contactA = IdentityRecoveryCodec.serializeDeviceEpochCertificate(confirmation.contact);
                    byte[] contactB = IdentityRecoveryCodec.serializeDeviceEpochCertificate(request.contact);
                    if (!Arrays.equals(contactA, contactB)) throw new ProtocolException3(ErrorCode8.AUTHORITY_CHANGED);
                    byte[] descA = IdentityRecoveryCodec.serializeAccountDescriptor(confirmation.descriptor);
                    byte[] descB = IdentityRecoveryCodec.serializeAccountDescriptor(request.descriptor);
                    if (!Arrays.equals(descA, descB)) throw new ProtocolException3(ErrorCode8.AUTHORITY_CHANGED);
                    return pending.verify(confirmation, request);
                }
                case 5: {
                    byte[] initialResponse = (byte[]) this.firstCapture;
                    SecureSession2 socket = (SecureSession2) this.secondCapture;
                    Unit it = (Unit) o;
                    // With no initial response there is nothing to send, so an already completed
                    // future lets the chain continue; otherwise a copy is sent, leaving the
                    // captured array untouched.
                    return initialResponse == null
                        ? CompletableFuture.completedFuture(Unit.INSTANCE)
                        : socket.sendAll(Arrays.copyOf(initialResponse, initialResponse.length));
                }
                case 6: {
                    SecureSession2 socket = (SecureSession2) this.firstCapture;
                    Action2 guardedSend = (Action2) this.secondCapture;
                    byte[] frame = (byte[]) o;
                    try {
                        // The session must pass ensureUsable before the frame reaches guardedSend.
                        socket.ensureUsable();
                        frame.getClass();
                        return guardedSend.invoke(frame);
                    } finally {
                        frame.getClass();
                        // The frame is zeroed whether the send returns or throws, so the caller
                        // must not reuse the array afterwards.
                        Arrays.fill(frame, (byte) 0);
                    }
                }
                case 7: {
                    byte[] response = (byte[]) this.firstCapture;
                    byte[] transcript = (byte[]) this.secondCapture;
                    Unit it = (Unit) o;
                    // Ignores the Unit argument and pairs the two captured arrays as they are,
                    // without copying.
                    return new Pair(response, transcript);
                }
                case 8: {
                    PrivateVault engineSync = (PrivateVault) this.firstCapture;
                    StoredRecord key = (StoredRecord) this.secondCapture;
                    Supplier block = (Supplier) o;
                    block.getClass();
                    // Runs the supplied block through the vault's storage under the stored record
                    // key and returns the storage's result as is.
                    return engineSync.storage.execute(key, block);
                }
                case 9: {
                    ExchangeContext state = (ExchangeContext) this.firstCapture;
                    RecoveryChallenge challenge = (RecoveryChallenge) this.secondCapture;
                    ProfileSource associatedData = (ProfileSource) o;
                    associatedData.getClass();
                    Object derived;
                    // A failed derivation is wrapped as a Failure, not thrown, so the caller
                    // (DispatchTask kind 11, which reads the box as BoxedResult) decides how it surfaces.
                    try {
                        derived = state.keySource.derive(state.session, challenge.proof, associatedData.source);
                    } catch (Throwable t) {
                        derived = new Failure(t);
                    }
                    return new BoxedResult(derived);
                }
                case 10: {
                    ConnectionHolder registry = (ConnectionHolder) this.secondCapture;
                    String owner = (String) this.firstCapture;
                    byte[] nonce = (byte[]) o;
                    nonce.getClass();
                    Iterable iterable = registry.contexts.values();
                    iterable.getClass();
                    // First collects the private contexts whose label equals owner, then tests
                    // each with isValidFor against the nonce and stops at the first that passes;
                    // no candidate, or none valid, returns false.
                    ArrayList matches = new ArrayList<>();
                    for (Object element : iterable) {
                        ExchangeContext context = (ExchangeContext) element;
                        if (context.isPrivate && context.label.equals(owner)) {
                            matches.add(element);
                        }
                    }
                    boolean any = false;
                    if (!matches.isEmpty()) {
                        for (Object e : matches) {
                            ExchangeContext it = (ExchangeContext) e;
                            it.getClass();
                            if (registry.isValidFor(it, nonce)) {
                                any = true;
                                break;
                            }
                        }
                    }
                    return any;
                }
                case 11: {
                    byte[] sealed = (byte[]) this.firstCapture;
                    RecoveryWriteGrantEntry ctx = (RecoveryWriteGrantEntry) this.secondCapture;
                    byte[] key = (byte[]) o;
                    key.getClass();
                    SecureRandom random = RecoveryReturnCodec.random;
                    try {
                        // The envelope is decoded within the default limits and its fields are
                        // checked against the five named keys.
                        LinkedHashMap fields = ListFactory.checkKeys(
                            ListFactory.decodeEnvelope(sealed, ListFactory.defaultLimits),
                            ByteArrays.setOf(new String[]{"profile", "version", "type", "enc", "ciphertext"}));
                        // Profile, version 1 and type must all match before any key material is
                        // touched.
                        ListFactory.require(
                            ListFactory.getText(fields, "profile").equals("INPERSON-RECOVERY-RETURN/1")
                                && ListFactory.getInt("version", fields) == 1L
                                && ListFactory.getText(fields, "type").equals("RECOVERY_RETURN_CAPSULE"));
                        // The private key must be exactly 32 bytes; a copy is taken so the finally
                        // block can zero it without changing the caller's array.
                        ListFactory.require(key.length == 32);
                        byte[] privateKey = Arrays.copyOf(key, key.length);
                        byte[] plaintext = null;
                        try {
                            FixedKey32 ownPair = new FixedKey32(privateKey, 0);
                            try {
                                HpkeFactory protocol = new HpkeFactory();
                                byte[] enc = ListFactory.getBytes(fields, "enc",
                                    new KdfParams(32, 32, 1));
                                HpkeResult token = protocol.open(enc, new CertificateBase(ownPair.publicKey(), ownPair, 2),
                                    RecoveryReturnCodec.capsuleLabel);
                                // The info value is the capsule label, the owner identity digest
                                // and the basis digest, concatenated in that order and passed to
                                // open along with the ciphertext.
                                byte[] info = ByteArrays.concat(
                                    ByteArrays.concat(RecoveryReturnCodec.capsuleLabel, ctx.context.ownerIdentity.digest()),
                                    ctx.basis().computeDigest());
                                byte[] ciphertext = ListFactory.getBytes(fields, "ciphertext",
                                    new KdfParams(17, 3600, 1));
                                plaintext = token.context.open(ciphertext.length, false, info, ciphertext);
                            } catch (Exception e) {
                                RejectReason kind = RejectReason.AUTH;
                                throw new RecoveryWireException(kind);
                            }
                            return RecoveryReturnCodec.openRecoveryReturn(ctx, plaintext);
                        } finally {
                            Arrays.fill(privateKey, (byte) 0);
                            if (plaintext != null) {
                                Arrays.fill(plaintext, (byte) 0);
                            }
                        }
                    } catch (RecoveryWireException flow) {
                        throw flow;
                    } catch (Exception loggable) {
                        ErrorReporter.report(RejectReason.SCHEMA);
                    }
                    return null;
                }
                case 12: {
                    byte[] bits = (byte[]) this.firstCapture;
                    MnemonicCodec codec = (MnemonicCodec) this.secondCapture;
                    int i = (Integer) o;
                    // reads the i-th 11-bit word index, most significant bit first
                    int index = 0;
                    for (int b = 0; b < 11; ++b) {
                        // Example: i = 1 reads bits 11 to 21, and bit 11 sits in byte 1 at shift 7
                        // - 3 = 4. Eleven bits give an index from 0 to 2047, so bits must hold at
                        // least (i + 1) * 11 bits.
                        int bitIndex = i * 11 + b;
                        // The & 1 drops the high bits a negative byte gains when it is widened to
                        // int before the shift.
                        int byteValue = bits[bitIndex / 8] >>> (7 - bitIndex % 8) & 1;
                        index = index << 1 | byteValue;
                    }
                    List<String> list = (List<String>) codec.wordIndex.first;
                    // list.get throws if the word list holds fewer entries than the index read.
                    return list.get(index);
                }
                case 13: {
                    CerchiaLedger boundary = (CerchiaLedger) this.firstCapture;
                    RecoveryWriteGrantEntry context = (RecoveryWriteGrantEntry) this.secondCapture;
                    RecoveryServiceOrigin publicReturn = (RecoveryServiceOrigin) o;
                    publicReturn.getClass();
                    // Applies the return route for this context first, then fetches the route
                    // context through runWithDefault with a DelayMarker for the same context.
                    boundary.applyReturnRoute(context);
                    RecoveryStore persistence = (RecoveryStore) boundary.state;
                    RecoveryRouteContext returnContext = (RecoveryRouteContext) ((SecureVault)
                        boundary.store).runWithDefault(new DelayMarker(2, context));
                    String value;
                    // A fresh 16-byte random key, hex-encoded, names both stored entries under the
                    // return-inbox- and return-origin- prefixes and is also what the branch
                    // returns.
                    byte[] key = new byte[16];
                    new SecureRandom().nextBytes(key);
                    value = ExceptionUtil.toHex(key);
                    RecoveryInboxRecord inbox = Utils.createInbox(returnContext, publicReturn.recovery,
                        context.consentGeneration);
                    try {
                        // The serialized inbox is zeroed after the write attempt, and the inbox
                        // itself is closed on both paths, with any throwable passed to
                        // closeSafely.
                        byte[] inboxBytes = inbox.serialize();
                        try {
                            persistence.writeEntry("return-inbox-".concat(value), inboxBytes, new Setter(8));
                        } finally {
                            Arrays.fill(inboxBytes, (byte) 0);
                        }
                    } catch (Throwable t) {
                        try {
                            throw t;
                        } finally {
                            Objects2.closeSafely(inbox, t);
                        }
                    }
                    Objects2.closeSafely(inbox, null);
                    // The origin entry is written only after the inbox write has succeeded, so a
                    // failed inbox write leaves no origin entry under this name.
                    byte[] serialized = TableProtocol.encodeCbor(context.buildContextGrant(),
                        ExceptionUtil.cborEncodeOptions);
                    try {
                        persistence.writeEntry("return-origin-".concat(value), serialized, new Setter(8));
                    } finally {
                        Arrays.fill(serialized, (byte) 0);
                    }
                    return value;
                }
                case 14: {
                    RecoveryWriteGrantEntry ctx = (RecoveryWriteGrantEntry) this.firstCapture;
                    RecoveryInboxRecord inbox = (RecoveryInboxRecord) this.secondCapture;
                    ProfileSource identity = (ProfileSource) o;
                    identity.getClass();
                    SecureRandom random = RecoveryReturnCodec.random;
                    RecoveryDeviceEpochCertificate contact = identity.contact;
                    IdentityKeyPair signer = identity.source;
                    // claimedInbox is the summary of the captured inbox that the signed route
                    // grant binds to.
                    RecoveryStore2 claimedInbox = inbox.toSummary();
                    signer.getClass();
                    Object result = null;
                    try {
                        // The contact certificate is serialized and parsed again against ctx, and
                        // everything below uses the parsed form.
                        RecoveryDeviceEpochCertificate certificate = RecoveryReturnCodec
                            .parseCertificate(ctx, IdentityRecoveryCodec.serializeDeviceEpochCertificate(contact));
                        // A fresh 16-byte request id is shared by the recovery state, the return
                        // context and the encoded proposal.
                        byte[] requestId = new byte[16];
                        RecoveryReturnCodec.random.nextBytes(requestId);
                        RecoveryRouteGrant returnGrant = Utils.signRouteGrant(
                            RecoveryReturnCodec.buildRecoveryState(ctx, certificate, requestId), signer, claimedInbox);
                        // The signed grant is checked against ctx before it goes into the proposal
                        // context.
                        RecoveryReturnCodec.verifyBinding(ctx, returnGrant);
                        RecoveryContext proposalContext = RecoveryReturnCodec.buildReturnContext(
                            ctx, certificate, requestId, returnGrant);
                        SecureRandom proposalRandom = ProofProtocol.random;
                        KeyMaterialRequest proposal = (KeyMaterialRequest) ProofProtocol.buildSignedMessage(
                            ByteSource.RECOVERY_PROPOSAL, proposalContext, DefaultServerNames.DEFAULT, signer);
                        // Builds a seven-entry CBOR map holding profile, version 1, type,
                        // certificate, request id, grant secret and signed proposal. The encoded
                        // bytes go to openRecoveryReturn, the same function case 11 applies to
                        // decrypted plaintext.
                        CborText label = new CborText("INPERSON-RECOVERY-RETURN/1");
                        Pair pair = new Pair("profile", label);
                        CborInteger binaryValue = new CborInteger(1L);
                        Pair pair2 = new Pair("version", binaryValue);
                        CborText text = new CborText("RECOVERY_RETURN_PROPOSAL");
                        Pair pair3 = new Pair("type", text);
                        CborByteString certificateValue = new CborByteString(
                            IdentityRecoveryCodec.serializeDeviceEpochCertificate(certificate));
                        Pair pair4 = new Pair("certificate", certificateValue);
                        CborByteString requestIdValue = new CborByteString(requestId);
                        Pair pair5 = new Pair("requestId", requestIdValue);
                        CborByteString grantValue = new CborByteString(returnGrant.getSecret());
                        Pair pair6 = new Pair("returnGrant", grantValue);
                        CborByteString proposalValue = new CborByteString(proposal.toBytes());
                        Pair pair7 = new Pair("proposal", proposalValue);
                        byte[] bytes = TableProtocol.encodeCbor(
                            ExceptionUtil.toCborMap(new Pair[]{pair, pair2, pair3, pair4, pair5, pair6, pair7}),
                            ExceptionUtil.encodeOptions);
                        result = RecoveryReturnCodec.openRecoveryReturn(ctx, bytes);
                    } catch (RecoveryWireException inboxBody) {
                        throw inboxBody;
                    } catch (Exception ex) {
                        ErrorReporter.report(RejectReason.SCHEMA);
                    }
                    return result;
                }
                case 15: {
                    RecoveryRouteContext ctx = (RecoveryRouteContext) this.firstCapture;
                    RecoveryInboxRecord routeGrant = (RecoveryInboxRecord) this.secondCapture;
                    ProfileSource context = (ProfileSource) o;
                    context.getClass();
                    IdentityKeyPair returnGrant = context.source;
                    RecoveryStore2 consent = routeGrant.toSummary();
                    // Signs the route grant for ctx with the identity key pair, bound to the
                    // summary of the captured inbox.
                    return Utils.signRouteGrant(ctx, returnGrant, consent);
                }
                case 16: {
                    CleanupTask relayPayload = (CleanupTask) this.firstCapture;
                    RelayConnection leaseId = (RelayConnection) this.secondCapture;
                    LegacyRelayConnection connection = (LegacyRelayConnection) o;
                    connection.getClass();
                    // The connection argument is only null-checked; the cleanup runs on the
                    // captured lease.
                    relayPayload.invoke(leaseId);
                    return Unit.INSTANCE;
                }
                case 17: {
                    RelaySession socket = (RelaySession) this.firstCapture;
                    PresenceRecorder card = (PresenceRecorder) this.secondCapture;
                    IncomingMessage context = (IncomingMessage) o;
                    context.getClass();
                    byte[] body = context.data;
                    // Works on a copy of the message data, so the copy can be zeroed in finally
                    // without changing context.data; when the socket is not ready nothing is
                    // applied.
                    byte[] address = Arrays.copyOf(body, body.length);
                    try {
                        if (socket.isReady()) {
                            NotificationRoute route = new NotificationRoute(address);
                            card.apply(route, context.sequence);
                        }
                    } finally {
                        Arrays.fill(address, (byte) 0);
                    }
                    return Unit.INSTANCE;
                }
                case 18: {
                    Registry group = (Registry) this.firstCapture;
                    Closeable1 resource = (Closeable1) this.secondCapture;
                    List releases = (List) o;
                    releases.getClass();
                    // Detaches the resource from both the owner's entries and the pending set,
                    // then queues it on the caller's release list.
                    group.owner.entries.remove(resource);
                    group.pending.remove(resource);
                    releases.add(resource);
                    return Unit.INSTANCE;
                }
                case 19: {
                    Registry scope = (Registry) this.firstCapture;
                    RelayServiceOwner closer = (RelayServiceOwner) this.secondCapture;
                    List list = (List) o;
                    list.getClass();
                    // Only the first call on an unclosed scope does anything; later calls return
                    // Unit without touching the count.
                    boolean closed = scope.closed;
                    RelayLease releaseState = scope.owner;
                    LinkedHashSet pending = scope.pending;
                    if (!closed) {
                        scope.closed = true;
                        // Moves each pending item onto the caller's list and off the owner's
                        // entries, then empties the pending set.
                        for (AutoCloseable item : (LinkedHashSet<AutoCloseable>) pending) {
                            releaseState.entries.remove(item);
                            list.add(item);
                        }
                        pending.clear();
                        // Example: a count of 2 becomes 1 and nothing more happens, while a count
                        // of 1 becomes 0 and closer.release receives the owner state and the list.
                        // A count already at 0 or below goes to Log.fail and the branch returns
                        // null.
                        long remainingCount = releaseState.count;
                        if (remainingCount <= 0L) {
                            Log.fail("Check failed.");
                            return null;
                        }
                        releaseState.count = remainingCount - 1L;
                        if (remainingCount - 1L == 0L) {
                            closer.release(releaseState, list);
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 20: return fetchInvitation(o);
                case 21: return revokeSession(o);
                case 22: {
                    NotifyRouter app = (NotifyRouter) this.firstCapture;
                    Lane expected = (Lane) this.secondCapture;
                    String origin = (String) o;
                    origin.getClass();
                    // True only when this exact Lane instance is registered for the origin.
                    return app.originSessions.get(origin) == expected;
                }
                default: {
                    // waits until the stream for the key can be reserved, then hands out a ticket for it
                    RoutedChannel channel = (RoutedChannel) this.secondCapture;
                    String str = (String) this.firstCapture;
                    Supplier message = (Supplier) o;
                    message.getClass();
                    Connection2 backend = channel.core;
                    backend.getClass();
                    str.getClass();
                    Connection2 target = backend;
                    // Opens a session token for the key, and each pass of the loop checks the
                    // reservation against it.
                    SharedSecret closing = target.openSession(str);
                    // Retries every 10 ms while a handle exists for the key but no stream could be
                    // installed; once the key has no handle, the loop ends with PEER_UNAVAILABLE.
                    while (true) {
                        ReservationHandle handle = (ReservationHandle) target.streamsByKey.get(str);
                        if (handle == null) {
                            break;
                        }
                        TlsRecordCipher sending;
                        // The checks and the stream assignment run under the handle's lock, so two
                        // callers cannot both install a stream on the same handle.
                        synchronized (handle) {
                            Set registry = Connection2.registry;
                            // Both suppliers must report true and the handle must be usable,
                            // otherwise the call goes to fail with REVOKED; the token secret must
                            // then equal the session secret.
                            if (!((Boolean) message.get()).booleanValue()
                                    || !((Boolean) closing.identity.get()).booleanValue()
                                    || !handle.isUsable()) {
                                Curve25519Field.fail(CloseReason.REVOKED);
                                throw null;
                            }
                            if (!Arrays.equals(handle.buildToken().getSecret(), closing.getSecret())) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            // A new stream is installed only when the handle has none and
                            // canOpen(handle, 1) agrees; otherwise sending stays null and the loop
                            // sleeps and retries.
                            if (handle.stream == null && target.canOpen(handle, 1)) {
                                TlsRecordCipher record = new TlsRecordCipher(handle);
                                handle.stream = record;
                                target.openCount.incrementAndGet();
                                sending = record;
                            } else {
                                sending = null;
                            }
                        }
                        if (sending != null) {
                            // The ticket is registered in the handle's metadata before the final
                            // check; if the handle or the identity went stale in the meantime, the
                            // ticket is closed and REVOKED is raised.
                            Slot stored = new Slot();
                            Task2 links = new Task2(handle, stored, target, sending, 12);
                            Ticket current = new Ticket(links);
                            stored.value = current;
                            handle.metadata.put(current, Boolean.TRUE);
                            if (handle.isUsable() && ((Boolean) closing.identity.get()).booleanValue()) {
                                return (Ticket) stored.value;
                            }
                            ((Ticket) stored.value).close();
                            Curve25519Field.fail(CloseReason.REVOKED);
                            throw null;
                        }
                        Thread.sleep(10L);
                    }
                    Set registry = Connection2.registry;
                    CloseReason reason = CloseReason.PEER_UNAVAILABLE;
                    Curve25519Field.fail(reason);
                    throw null;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }

    /**
     * Revokes the session for row through the pairing of the lane registered under row.key; with
     * no lane or no pairing, only sh runs.
     */
    private Object revokeSession(Object o) {
        NotifyRouter rs = (NotifyRouter) this.firstCapture;
        Transform sh = (Transform) this.secondCapture;
        Key5 row = (Key5) o;
        row.getClass();
        Lane stream = (Lane) rs.originSessions.get(row.key);
        PairCoordinator payload = stream != null ? stream.pairing : null;
        if (payload != null) {
            boolean revoked = false;
            StreamState relay = (StreamState) payload.activeSessions.get(row);
            if (relay != null) {
                // The second lookup under the lock confirms the entry was not replaced before it
                // is marked closed and its lease released.
                synchronized (relay) {
                    if (payload.activeSessions.get(row) == relay) {
                        relay.closed.set(true);
                        payload.leaseStore.release(relay.session);
                        revoked = true;
                    }
                }
                // After teardown, revoked takes the relay's closing flag, so a relay that is not
                // closing falls through to the by-row revocation below.
                if (revoked) {
                    payload.tearDown(relay);
                    revoked = relay.closing;
                }
            }
            // The fallback calls revokeSession and markClosed(row, false) without invoking sh; sh
            // runs only after a teardown flagged as closing.
            if (!revoked) {
                payload.revokeSession(row);
                rs.stateStore.markClosed(row, false);
            } else {
                sh.invoke(row);
            }
        } else {
            sh.invoke(row);
        }
        return Unit.INSTANCE;
    }

    /**
     * Fetches and opens a sealed guest invitation. It checks validity and the deadline, then posts
     * a CBOR request holding the domain tag and the encoded key. After checking the HTTP status,
     * it opens the body at the current wall-clock time.
     */
    private Object fetchInvitation(Object o) {
        InvitationJournal id = (InvitationJournal) this.firstCapture;
        RelayMembershipClient algorithm = (RelayMembershipClient) this.secondCapture;
        Invitation invitation = (Invitation) o;
        invitation.getClass();
        WallClock clock = WallClock.INSTANCE;
        // Validity is checked against the wall clock before any request bytes are built.
        id.checkValidity(((Number) clock.get()).longValue());
        invitation.checkDeadline();
        CborLimits decoder = InvitationCodec.DEFAULT_PARAMS;
        // The encoded key is zeroed as soon as encoding finishes, whether encoding succeeded or
        // not.
        byte[] key = id.getEncodedKey();
        byte[] request2;
        try {
            Integer domainValue = 0;
            StringValue domainTag = new StringValue("DRARANEX-INVITATION-FETCH/1");
            Pair domain = new Pair(domainValue, domainTag);
            Integer keyIndex = 1;
            CborByteString keyTag = new CborByteString(key);
            // The request map puts the domain tag under entry 0 and the key bytes under entry 1.
            request2 = CborFields.encode(HashValue.of(domain, new Pair(keyIndex, keyTag)), InvitationCodec.DEFAULT_PARAMS);
        } finally {
            Arrays.fill(key, (byte) 0);
        }
        AlgorithmSignature response;
        byte[] body;
        try {
            // The request bytes are zeroed after sending, on success or failure.
            response = algorithm.sendMembershipRequest(id,
                "/relay-membership/v1/invitation-fetch", request2, 32768, null, invitation);
            body = response.signature;
        } finally {
            Arrays.fill(request2, (byte) 0);
        }
        RelayGuestInvitation envelope;
        try {
            Semaphore buffer = RelayMembershipClient.permits;
            // The status is checked before the body is opened, and the deadline both before and
            // after opening, so a slow open still fails the deadline.
            ProtocolCodec.checkHttpStatus(response.algorithm);
            invitation.checkDeadline();
            envelope = InvitationCodec.openSealed(id, body, ((Number) clock.get()).longValue());
            invitation.checkDeadline();
        } finally {
            // The raw body is zeroed once opening finishes or fails; only the opened envelope is
            // returned.
            Arrays.fill(body, (byte) 0);
        }
        return envelope;
    }
}
