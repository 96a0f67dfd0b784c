/*
 * Implements Task with a single execute that branches on step. Depending on step, it checks a
 * decoded RPC reply against the expected call, fills a chooser dialog with the non-PDF items,
 * validates a bootstrap grant and signs it, or checks a membership record and builds a proof from
 * it. The seven Object fields hold different objects for each step, and each branch casts them
 * back, so a constructor must pair the step with matching argument types. Checks fail through
 * ErrorReporter, Preconditions or thrown exceptions, and every throwable leaves execute unchanged.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.draranex.app.DraraNexTavoloActivity;

public final class ProtocolStep implements Task {
    /**
     * The dialog constructor fixes this at 1 and the grant constructor at 2. The general
     * constructor takes it from its last argument, where 0 handles a reply and any value above 2
     * handles a membership record.
     */
    public final int step;
    /**
     * Each branch casts these fields to the types it needs, so an argument of the wrong type for a
     * step surfaces as ClassCastException inside execute.
     */
    public final Object owner;
    public final Object payload;
    public final Object extra;
    public final Serializable label;
    public final Object context;
    public final Object handler;
    public final Object verifier;

    /**
     * Builds step 1. owner holds the dialog, label the choices layout, and verifier a pattern
     * passed on to the button action. extra holds the loaded item list or a FailedResult.
     */
    public ProtocolStep(RegexPattern regexPattern, OperationProgressView operationProgressView, Object obj, RegexPattern regexPattern2, DraraNexTavoloActivity draraNexTavoloActivity, Session3 session3, RegexPattern regexPattern3) {
        this.step = 1;
        this.owner = regexPattern;
        this.payload = operationProgressView;
        this.extra = obj;
        this.label = regexPattern2;
        this.context = draraNexTavoloActivity;
        this.handler = session3;
        this.verifier = regexPattern3;
    }

    @Override
    public final Object execute() {
        // A single try wraps every branch, so checked exceptions, such as the one
        // MessageDigest.getInstance can throw, leave execute unchanged through sneakyThrow.
        try {
            Object obj;
            switch (this.step) {
                case 0:
                    byte[] bArr = (byte[]) this.payload;
                    Dispatcher channel3 = (Dispatcher) this.extra;
                    RegexPattern regexPattern = (RegexPattern) this.owner;
                    LivePacket reply;
                    try {
                        CborOptions cborLimits = RpcCodec.LIMITS;
                        // Decoding uses the dispatcher's limited setting. The finally block zeroes
                        // the input bytes whether decoding succeeds or throws, so the caller's
                        // array is blank afterwards.
                        reply = RpcCodec.decodeRequest(channel3.limited, bArr);
                    } finally {
                        Arrays.fill(bArr, 0, bArr.length, (byte) 0);
                    }
                    String str = reply.callId;
                    Object obj2 = regexPattern.pattern;
                    // owner's pattern must already hold the call's UUID; its string form is
                    // compared with the reply's call id.
                    if (obj2 == null) {
                        Objects2.throwUninitialized("callId");
                        throw null;
                    } else if (str.equals(((UUID) obj2).toString()) && Objects2.areEqual(reply.sender, (String) this.label) && Objects2.areEqual(reply.recipient, channel3.localId) && Objects2.areEqual(reply.keyId, channel3.secretId) && Objects2.areEqual(reply.sequence, (Long) this.context)) {
                        if (!Objects2.areEqual(reply.kind, "ERROR_REPLY")) {
                            // A non-error reply is returned only after ensureLive passes with the
                            // handler task and the clock window held in verifier.
                            Dispatcher.ensureLive((Task) this.handler, (ClockWindow) this.verifier);
                            return reply;
                        }
                        CborValue cborValue = reply.payload;
                        CborText stringValue2 = null;
                        if (cborValue instanceof CborText) {
                            stringValue2 = (CborText) cborValue;
                        }
                        // An error reply must carry a text payload with a value; without one, it
                        // fails with the invalid-failure message.
                        if (!(stringValue2 == null || stringValue2.value == null)) {
                            String errorName = stringValue2.value;
                            ImmutableEnumList immutableEnumList = ErrorCode3.all;
                            immutableEnumList.getClass();
                            IndexedIterator it = new IndexedIterator(0, immutableEnumList);
                            // Searches ErrorCode3 linearly for an exact name match. obj is reset
                            // to null on each pass, so it ends as null when no constant matches,
                            // and an unknown name then leads to EnvelopeRejectedException.
                            do {
                                obj = null;
                                if (!it.hasNext()) {
                                    break;
                                }
                                obj = it.next();
                            } while (!Objects2.areEqual(((ErrorCode3) obj).name(), errorName));
                            ErrorCode3 errorCode3 = (ErrorCode3) obj;
                            if (errorCode3 != null) {
                                ThrowHelpers.throwWrapped(errorCode3);
                                return null;
                            }
                            throw new EnvelopeRejectedException(ConnectionState2.INVALID);
                        }
                        ThrowHelpers.throwIllegalState("Invalid failure");
                    } else {
                        ErrorReporter.failRequirement("Failed requirement.");
                    }
                    return null;
                case 1:
                    RegexPattern regexPattern2 = (RegexPattern) this.owner;
                    OperationProgressView operationProgressView = (OperationProgressView) this.payload;
                    RegexPattern regexPattern3 = (RegexPattern) this.label;
                    DraraNexTavoloActivity draraNexTavoloActivity = (DraraNexTavoloActivity) this.context;
                    Session3 session3 = (Session3) this.handler;
                    RegexPattern regexPattern4 = (RegexPattern) this.verifier;
                    int i = DraraNexTavoloActivity.DEFAULT_ZERO;
                    // The chooser dialog must already be set; a null pattern throws for chooser.
                    Object obj3 = regexPattern2.pattern;
                    if (obj3 != null) {
                        // If the dialog has already closed, nothing is added, but UnitType.a is still
                        // returned.
                        if (((AlertDialog) obj3).isShowing()) {
                            operationProgressView.setMessage(null);
                            // A FailedResult adds a small text notice to the choices layout
                            // instead of a button.
                            if (this.extra instanceof FailedResult) {
                                obj3 = regexPattern3.pattern;
                                if (obj3 != null) {
                                    ((LinearLayout) obj3).addView(TableProtocol.createBodyTextSmall(draraNexTavoloActivity, "Le tue cose salvate non si aprono adesso. Puoi mettere una foto, un documento o un pensiero.", 13.0f), TableProtocol.createMarginParams(draraNexTavoloActivity, 12, 0, 0, 28));
                                } else {
                                    Objects2.throwUninitialized("choices");
                                    throw null;
                                }
                            } else {
                                // For any other result, rethrowIfFailed runs first, and then every
                                // item whose kind is PDF is left out.
                                RelayProtocol2.rethrowIfFailed(this.extra);
                                Object obj4 = this.extra;
                                obj4.getClass();
                                Iterable iterable = (Iterable) obj4;
                                Collection arrayList = new ArrayList();
                                for (Object next : iterable) {
                                    ImageSource2 imageSource2 = (ImageSource2) next;
                                    DocumentType documentType = imageSource2.kind;
                                    documentType.getClass();
                                    if (documentType != DocumentType.PDF) {
                                        arrayList.add(next);
                                    }
                                }
                                Collection collection = (List) arrayList;
                                // When no non-PDF items remain, nothing is added to the layout.
                                if (!collection.isEmpty()) {
                                    Object obj5 = regexPattern3.pattern;
                                    if (obj5 != null) {
                                        LinearLayout linearLayout = (LinearLayout) obj5;
                                        // The subtitle joins at most three entries with a middle
                                        // dot, and more than three adds a trailing ellipsis. With
                                        // five items, it shows the first three followed by " · …".
                                        String joined = ListUtil.joinToString(ListUtil.take(collection, 3), " \u00b7 ", new ValueMapper(21), 30);
                                        String concat = collection.size() > 3 ? " · …" : "";
                                        // The click action receives the whole filtered list, not
                                        // only the three entries shown.
                                        DispatchTask7 dispatchTask7 = new DispatchTask7(draraNexTavoloActivity, (List) collection, session3, regexPattern4, regexPattern2, 6);
                                        ThemeColors colorPalette = draraNexTavoloActivity.getPalette();
                                        Button createChoiceButton = draraNexTavoloActivity.createChoiceButton("Dalle tue cose", joined.concat(concat), "stack", "table-from-private", colorPalette.accent, dispatchTask7);
                                        // Full width and wrapped height, with an 8 dp gap above
                                        // the button and none below.
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                                        layoutParams.topMargin = TableProtocol.dpToPx(draraNexTavoloActivity, 8.0f);
                                        layoutParams.bottomMargin = TableProtocol.dpToPx(draraNexTavoloActivity, 0.0f);
                                        linearLayout.addView(createChoiceButton, layoutParams);
                                    } else {
                                        Objects2.throwUninitialized("choices");
                                        throw null;
                                    }
                                }
                            }
                        }
                        return UnitType.a;
                    }
                    Objects2.throwUninitialized("chooser");
                    throw null;
                case 2: {
                    byte[] requestBytes = (byte[]) this.payload;
                    String requestHash = (String) this.label;
                    byte[] grantBytes = (byte[]) this.extra;
                    RelayBootstrapGrant relayBootstrapGrant = (RelayBootstrapGrant) this.owner;
                    RelayPrincipalCertificate principal = (RelayPrincipalCertificate) this.context;
                    String principalSubject = principal.subject;
                    Task task = (Task) this.handler;
                    ByteTransform2 signer = (ByteTransform2) this.verifier;
                    // The format check runs first. requestBytes must be 32 bytes and requestHash
                    // must be 64 lowercase hex characters; anything else fails before the grant is
                    // decoded.
                    Preconditions.ensureFormat(requestBytes.length == 32 && HashUtil.matches("[0-9a-f]{64}", requestHash));
                    CborLimits grantLimits = BootstrapWire.limits;
                    // Decodes the grant into a map from numeric keys to CBOR values; the code
                    // below reads fields 2 through 10.
                    LinkedHashMap grantFields = BootstrapWire.decode(grantBytes, 3, new IntInterval(0, 10, 1));
                    // last element of the range 0..2^53-1
                    long expiryLimit = 9007199254740991L;
                    long issuedLimit;
                    // The condition is false, so the else branch runs. Each remainder modulo 1 is
                    // 0, so issuedLimit ends as 9007199254740991. The same arithmetic leaves
                    // expiryLimit at that value too.
                    if (0L >= 9007199254740991L) {
                        issuedLimit = 9007199254740991L;
                    } else {
                        long l2 = 9007199254740991L % 1L;
                        long l3 = l2 < 0L ? l2 + 1L : l2;
                        long l4 = 0L % 1L;
                        long l5 = (l3 - (l4 < 0L ? l4 + 1L : l4)) % 1L;
                        issuedLimit = 9007199254740991L - (l5 < 0L ? l5 + 1L : l5);
                    }
                    // A missing issue time, or one that isn't an unsigned integer, ends in the
                    // FORMAT failure at the bottom. A missing or non-integer expiry does the same.
                    Object issuedValue = ResourceUtils.getByLongKey(9, grantFields);
                    CborUnsigned issuedAt = null;
                    if (issuedValue instanceof CborUnsigned) {
                        issuedAt = (CborUnsigned) issuedValue;
                    }
                    if (issuedAt != null) {
                        long issued = issuedAt.value;
                        // The unsigned compare rejects values whose top bit is set, since those
                        // would read as negative. The range check then bounds the value to
                        // 0..9007199254740991.
                        Preconditions.ensureFormat(Long.compareUnsigned(issued, Long.MAX_VALUE) <= 0 && 0L <= issued && issued <= issuedLimit);
                        if (0L < 9007199254740991L) {
                            long l2 = 9007199254740991L % 1L;
                            long l3 = l2 < 0L ? l2 + 1L : l2;
                            long l4 = 0L % 1L;
                            long l5 = (l3 - (l4 < 0L ? l4 + 1L : l4)) % 1L;
                            expiryLimit = 9007199254740991L - (l5 < 0L ? l5 + 1L : l5);
                        }
                        Object expiryValue = ResourceUtils.getByLongKey(10, grantFields);
                        CborUnsigned expiresAt = null;
                        if (expiryValue instanceof CborUnsigned) {
                            expiresAt = (CborUnsigned) expiryValue;
                        }
                        if (expiresAt != null) {
                            long expiry = expiresAt.value;
                            Preconditions.ensureFormat(Long.compareUnsigned(expiry, Long.MAX_VALUE) <= 0 && 0L <= expiry && expiry <= expiryLimit);
                            // The expiry must be strictly after the issue time, at most 60000 past
                            // it, and no later than the bootstrap grant's own expiry. With issued
                            // at 1000, an expiry of 61000 passes and 61001 fails with VALIDITY.
                            if (expiry > issued && expiry - issued <= 60000L && expiry <= relayBootstrapGrant.expiresAt) {
                                // Field 6, of 1 to 512 bytes, is parsed as a principal under the
                                // certificate's subject so that its fingerprint can be compared
                                // below.
                                RelayPrincipalCertificate grantPrincipal = PrincipalParser.parse(principalSubject, ResourceUtils.decodeBlock(1, 512, 1, grantFields, 6));
                                boolean trusted;
                                // Checks run in this order: field 2 as text equals the subject,
                                // field 3 as text equals requestHash, field 4 equals the SHA-256
                                // of the grant secret, and field 5 equals the grant nonce. Then
                                // the parsed fingerprint must equal the certificate's, and field 7
                                // must equal requestBytes. Any miss fails with TRUST.
                                if (ByteArrays.join(ResourceUtils.decodeBlock(32, 32, 1, grantFields, 2), new ByteFormatter(24)).equals(principalSubject)
                                        && ByteArrays.join(ResourceUtils.decodeBlock(32, 32, 1, grantFields, 3), new ByteFormatter(24)).equals(requestHash)) {
                                    byte[] digestField = ResourceUtils.decodeBlock(32, 32, 1, grantFields, 4);
                                    MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                                    byte[] secret = relayBootstrapGrant.secret;
                                    // The digest is computed over a copy of the secret, so the
                                    // grant's own array is never handed to MessageDigest.
                                    if (Arrays.equals(digestField, sha256.digest(Arrays.copyOf(secret, secret.length)))) {
                                        byte[] nonceField = ResourceUtils.decodeBlock(16, 16, 1, grantFields, 5);
                                        byte[] nonce = (byte[]) relayBootstrapGrant.nonce;
                                        trusted = Arrays.equals(nonceField, Arrays.copyOf(nonce, nonce.length)) && grantPrincipal.fingerprint.equals(principal.fingerprint)
                                                && Arrays.equals(ResourceUtils.decodeBlock(32, 32, 1, grantFields, 7), requestBytes);
                                    } else {
                                        trusted = false;
                                    }
                                } else {
                                    trusted = false;
                                }
                                if (trusted) {
                                    // Field 8 must also be exactly 32 bytes before signing
                                    // proceeds.
                                    Preconditions.requireBytes(grantFields, 8, new IntInterval(32, 32, 1));
                                    // A copy of the grant bytes is signed and then zeroed in the
                                    // finally block, whether signing succeeds or throws. The
                                    // handler task runs first, and anything it throws stops the
                                    // step before signing.
                                    byte[] signInput = Arrays.copyOf(grantBytes, grantBytes.length);
                                    byte[] signature;
                                    try {
                                        task.execute();
                                        signature = (byte[]) signer.apply(signInput);
                                    } finally {
                                        Arrays.fill(signInput, 0, signInput.length, (byte) 0);
                                    }
                                    byte[] signed;
                                    try {
                                        // The handler task runs again before encoding. A signature
                                        // of any length other than 64 bytes is rejected.
                                        task.execute();
                                        if (signature.length != 64) {
                                            throw new RelayServiceException(ErrorKind2.SIGNATURE);
                                        }
                                        // Encodes the grant bytes and the signature together, with
                                        // 4 as the first argument. If anything in this block
                                        // throws, the signature is wiped before the exception is
                                        // rethrown.
                                        signed = BootstrapWire.encode(4, new CborByteString(grantBytes), new CborByteString(signature));
                                    } catch (Throwable e) {
                                        ByteArrays.wipe(signature);
                                        throw e;
                                    }
                                    // On success, the signature array is zeroed after encoding,
                                    // and the encoded bytes are returned.
                                    Arrays.fill(signature, 0, signature.length, (byte) 0);
                                    return signed;
                                }
                                ErrorReporter.fail(ErrorKind2.TRUST);
                                return null;
                            }
                            ErrorReporter.fail(ErrorKind2.VALIDITY);
                            return null;
                        }
                    }
                    ErrorReporter.fail(ErrorKind2.FORMAT);
                    return null;
                }
                default:
                    byte[] bArr2 = (byte[]) this.payload;
                    byte[] bArr3 = (byte[]) this.extra;
                    RelayPrincipalCertificate relayPrincipalCertificate = (RelayPrincipalCertificate) this.owner;
                    String str2 = relayPrincipalCertificate.subject;
                    String str4 = (String) this.label;
                    EventKind aesCbcTransform = (EventKind) this.context;
                    SwitchTask3 publicMembershipCodec = (SwitchTask3) this.handler;
                    ByteTransform2 byteTransform2 = (ByteTransform2) this.verifier;
                    CborLimits membershipLimits = RelayWire.DEFAULT_PARAMS;
                    // Decodes the membership record: field 2 is a key of 1 to 512 bytes and field
                    // 3 a membership of 1 to 768 bytes.
                    LinkedHashMap fields = RelayWire.decodeMembership(bArr2, new IntInterval(0, 3, 1));
                    byte[] key = ResourceUtils.decodeBlock(1, 512, 1, fields, 2);
                    byte[] membership = ResourceUtils.decodeBlock(1, 768, 1, fields, 3);
                    // When extra holds expected membership bytes, the decoded membership must
                    // match them byte for byte, or TRUST fails. Without them, the membership is
                    // parsed against the subject instead.
                    if (bArr3 != null) {
                        if (!Arrays.equals(membership, bArr3)) {
                            ErrorReporter.fail(ErrorKind2.TRUST);
                            return null;
                        }
                    } else {
                        try {
                            // The first component of the parse result must be 0, or TRUST fails. A
                            // RelayServiceException from here passes through as is, while any
                            // other exception becomes a FORMAT failure.
                            Preconditions.ensure(((Number) MembershipCodec.parseMembership(str2, membership).first).intValue() == 0, ErrorKind2.TRUST);
                            Arrays.copyOf(membership, membership.length);
                        } catch (RelayServiceException e) {
                            throw e;
                        } catch (Exception unused) {
                            ErrorReporter.fail(ErrorKind2.FORMAT);
                            return null;
                        }
                    }
                    // The proof bundles the label, membership, subject, key, handler codec and
                    // context. It also carries the certificate's issuer, fingerprint and encoding,
                    // along with the verifier transform. invokeSafely produces the returned bytes.
                    return (byte[]) MembershipCodec.invokeSafely(new MembershipProof(str4, membership, str2, key, publicMembershipCodec, aesCbcTransform, relayPrincipalCertificate.issuer, relayPrincipalCertificate.fingerprint, byteTransform2, relayPrincipalCertificate.getEncoded()));
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * General constructor: step comes from the last argument, and payload must be a byte array.
     */
    public ProtocolStep(byte[] bArr, Object obj, Object obj2, String str, Object obj3, Task task, Object obj4, int i) {
        this.step = i;
        this.payload = bArr;
        this.extra = obj;
        this.owner = obj2;
        this.label = str;
        this.context = obj3;
        this.handler = task;
        this.verifier = obj4;
    }

    /**
     * Builds step 2. payload is the 32-byte request, label its hex hash and extra the encoded
     * grant. owner is the bootstrap grant, context the certificate, handler the task run before
     * signing, and verifier the signer.
     */
    public ProtocolStep(byte[] bArr, String str, byte[] bArr2, RelayBootstrapGrant relayBootstrapGrant, RelayPrincipalCertificate relayPrincipalCertificate, Task task, ByteTransform2 byteTransform2) {
        this.step = 2;
        this.payload = bArr;
        this.label = str;
        this.extra = bArr2;
        this.owner = relayBootstrapGrant;
        this.context = relayPrincipalCertificate;
        this.handler = task;
        this.verifier = byteTransform2;
    }

    // Rethrows checked exceptions without declaring them.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
