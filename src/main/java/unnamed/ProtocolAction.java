/*
 * Runs one of five request flows against the Dispatcher's current ShareSession, chosen by kind, as
 * a Task whose get() does the work. The flows that send first validate input and build an envelope
 * while holding the session's monitor, and only then send after releasing it. The owner-comment
 * flow persists its record while still holding the monitor. Kind 1 only schedules a new action
 * with kind 4, so that owner-comment flow runs later through the dispatcher. Every failure leaves
 * get() unchecked through sneakyThrow.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;

public final class ProtocolAction implements Task {

    /**
     * Selects the flow in get(): 0 sends a table line, 1 defers an owner comment, 2 sends a
     * comment to an object's owner, 3 sends a copy offer, and any other value stores an owner
     * comment.
     */
    public final int kind;
    public final Dispatcher service;
    /**
     * Meaning depends on kind: the destination for 0, the preview entry for 2, the object looked
     * up together with the peer for 3, and the local object for the owner-comment flow.
     */
    public final String identifier;
    /**
     * Message text for kind 0, kind 2 and the owner-comment flow. For kind 3 it names the peer
     * that receives the copy offer.
     */
    public final String text;

    public ProtocolAction(Dispatcher service, 
                          String identifier, 
                          String text,
                          int kind) {
        this.kind = kind;
        this.service = service;
        this.identifier = identifier;
        this.text = text;
    }

    @Override
    public final Object get() {
        try {
            int currentKind = kind;
            Object result = null;
            switch (currentKind) {
                case 0: {
                    Dispatcher dispatcher = service;
                    String id = identifier;
                    String body = text;
                    ShareSession session = dispatcher.currentSession();
                    Envelope envelope;
                    // The monitor covers only validation and envelope creation; sendEnvelope runs
                    // after the lock is released.
                    synchronized (session) {
                        ShareSession.checkTitle(body);
                        session.checkUtf8Length(340, body);
                        Map map = Collections.singletonMap("text", body);
                        map.getClass();
                        envelope = ShareSession.sendRequestWithDefaults(
                                session, "TABLE_LINE", id, map, 8);
                    }

                    // The finally block calls cancelTableLine on every exit, success or failure.
                    // It discards anything that call throws, so the send's own outcome is what the
                    // caller sees.
                    try {
                        LivePacket reply = dispatcher.sendEnvelope(id, envelope);
                        Dispatcher.requireSameId(reply, "EMPTY_REPLY");
                        // The reply is accepted only when its payload is the CborNull singleton,
                        // compared by reference. Any other payload throws before confirmSent is
                        // called.
                        if ((CborValue)reply.payload == CborNull.INSTANCE) {
                            session.confirmSent(envelope, true);
                            return Unit.INSTANCE;
                        }
                        throw new IllegalArgumentException(
                                "Failed requirement.".toString()
                        );
                    } finally {
                        try {
                            session.cancelTableLine(envelope);
                        } catch (Throwable ignored) {
                        }
                    }
                }
                case 1: {
                    Dispatcher dispatcher = service;
                    String id = identifier;
                    String body = text;
                    // Nothing happens now: a copy with kind 4 is queued, so its validation errors
                    // come from the scheduled run and not from this call.
                    dispatcher.schedule(new ProtocolAction(dispatcher, id, body, 4));
                    return Unit.INSTANCE;
                }
                case 2: {
                    Dispatcher dispatcher = service;
                    String id = identifier;
                    String body = text;
                    ShareSession session = dispatcher.currentSession();
                    Envelope envelope;
                    synchronized (session) {
                        id.getClass();
                        PreviewEntry entry = session.requirePreview(id);
                        boolean blank = TextChecks.isBlank(body);
                        // Blank text, or text longer than 90 code points, is rejected with LIMIT.
                        // Code points count a surrogate pair once, so 90 emoji pass although their
                        // UTF-16 length is 180.
                        if (blank || body.codePointCount(0, body.length()) > 90) {
                            ErrorCode3 limit = ErrorCode3.LIMIT;
                            throw new RejectedOperationException(limit);
                        }

                        session.checkUtf8Length(220, body);
                        ObjectDescription b = entry.object;
                        // revision goes out as a string (revision 3 becomes "3"). The envelope is
                        // addressed to the object's owner, not to identifier.
                        Map map = MapExtensions.Y0(new ValuePair[]{
                                new ValuePair("object", b.id),
                                new ValuePair("digest", b.digest),
                                new ValuePair("revision", String.valueOf(b.revision)),
                                new ValuePair("text", body)});
                        envelope = ShareSession.sendRequestWithDefaults(
                                session, "COMMENT", b.owner, map, 8);
                    }

                    // The recipient is read back from the envelope's own fields rather than passed
                    // in.
                    Envelope receipt = dispatcher.call(
                            (String)MapUtils.getValueOrThrow(envelope.fields, "recipient"),
                            envelope);

                    // The receipt counts only if its kind is COMMENT_RECEIPT, its subject equals
                    // the sent envelope's id, and its authorization equals the SHA-256 of the
                    // envelope's signature rendered through joinToString. Only then does it go to
                    // acceptReceipt.
                    if (Objects2.equal(receipt.fields.get("kind"), "COMMENT_RECEIPT")) {
                        if (Objects2.equal(receipt.fields.get("subject"), envelope.fields.get("id"))) {
                            Object authorization = receipt.fields.get("authorization");
                            byte[] digest = MessageDigest.getInstance("SHA-256")
                                    .digest(envelope.signature());
                            digest.getClass();
                            if (Objects2.equal(authorization, ByteArrays.joinToString(digest, new SwitchFunction(9)))) {
                                dispatcher.currentSession().acceptReceipt(receipt);
                                return Unit.INSTANCE;
                            }
                        }
                    }

                    // Reached on any mismatch in the receipt's kind, subject or authorization.
                    ErrorReporter.illegalArgument("Failed requirement.");
                    return result;
                }
                case 3: {
                    Dispatcher dispatcher = service;
                    String id = identifier;
                    String body = text;
                    ShareSession session = dispatcher.currentSession();
                    Envelope envelope;
                    synchronized (session) {
                        id.getClass();
                        session.requirePeer(body);
                        // Expired grants are swept before the count, so the cap of 64 is checked
                        // against the map as it stands after sweepExpired.
                        session.sweepExpired();
                        if (session.copyGrants.size() >= 64) {
                            ErrorCode3 limit = ErrorCode3.LIMIT;

                            throw new RejectedOperationException(limit);
                        }

                        StoredRecord record = session.findObjectFor(id, body);
                        ObjectKind kind = session.parseObject(record.fields).media;
                        // The offer is rejected on a long lease when the object is a PDF, or when
                        // it is PAGES and the session is not presence-bound. With longLease true
                        // and presenceBound false a PAGES object is rejected; with presenceBound
                        // true it passes.
                        boolean invalid = false;
                        if (session.longLease
                                && (kind == ObjectKind.PDF
                                || !session.presenceBound && kind == ObjectKind.PAGES)) {
                            invalid = true;
                        }

                        if (invalid) {
                            ErrorCode3 invalid2 = ErrorCode3.INVALID;
                            throw new RejectedOperationException(invalid2);
                        }

                        // The fresh UUID is the offer's delivery value and also its key in
                        // copyGrants. It is also what this flow returns on success.
                        String uuid = ShareSession.newUuid();
                        Map map = MapUtils.plusMap(session.describeForPeer(record), MapExtensions.Y0(new ValuePair[]{
                                new ValuePair("delivery", uuid),
                                new ValuePair("purpose", "KEEP")}));
                        // addExact throws ArithmeticException instead of wrapping when currentTime
                        // is near Long.MAX_VALUE. The expiry is 60000 past the current time.
                        long addExact = Math.addExact(session.currentTime(), 60000L);

                        envelope = session.createEnvelope("COPY_OFFER", body, map, addExact);
                        // The grant is recorded under the lock, before the offer goes out through
                        // exchange.
                        session.copyGrants.put(uuid, envelope);
                    }

                    CborOptions limits = RpcCodec.LIMITS;
                    CborMap payload = RpcCodec.encodeEnvelope(envelope);
                    StateSupplier supplier = new StateSupplier(dispatcher, envelope, 1);

                    LivePacket reply = dispatcher.exchange(
                            body, "COPY_OFFER", payload, null, supplier);

                    Dispatcher.requireSameId(reply, "EMPTY_REPLY");
                    // On success the flow returns the delivery UUID as a String; any non-null
                    // payload fails the requirement.
                    if ((CborValue)reply.payload == CborNull.INSTANCE) {
                        result = (String)MapUtils.getValueOrThrow(envelope.fields, "delivery");
                    } else {
                        ErrorReporter.illegalArgument("Failed requirement.");
                    }
                    return result;
                }
                default: {
                    Dispatcher dispatcher = service;
                    String id = identifier;
                    String body = text;

                    ShareSession session = dispatcher.currentSession();
                    synchronized (session) {
                        id.getClass();
                        // Owner comments are allowed only under the PRODUCT_TEXT_PHOTO_PDF_V1
                        // profile; any other profile is rejected with INVALID.
                        ContentProfile profile = session.profile;
                        ContentProfile expected = ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1;

                        if (profile != expected) {
                            ErrorCode3 invalid = ErrorCode3.INVALID;
                            throw new RejectedOperationException(invalid);
                        }

                        String sessionId = session.requireSession();

                        boolean blank = TextChecks.isBlank(body);
                        if (blank || body.codePointCount(0, body.length()) > 90) {
                            ErrorCode3 limit = ErrorCode3.LIMIT;
                            throw new RejectedOperationException(limit);
                        }

                        StoredRecord record = session.findLocalObject(id);

                        int size = session.commentsFor(id).size();

                        // An object holds at most 32 comments: with 32 already stored, the next
                        // one is rejected with LIMIT.
                        if (size >= 32) {
                            ErrorCode3 limit = ErrorCode3.LIMIT;
                            throw new RejectedOperationException(limit);
                        }

                        CerchiaLedger codec = session.codec;

                        // Signs baseFields for OWNER_COMMENT merged with the stored digest and
                        // revision, the text, a new UUID id, the session id and the profile name.
                        Envelope envelope2 = codec.signMessage(
                                MapUtils.plusMap(
                                        session.baseFields("OWNER_COMMENT", session.localId),
                                        MapExtensions.Y0(new ValuePair[]{
                                                new ValuePair("object", id),
                                                new ValuePair("digest", MapUtils.getValueOrThrow(
                                                        record.fields, "digest")),
                                                new ValuePair("revision", MapUtils.getValueOrThrow(
                                                        record.fields, "revision")),
                                                new ValuePair("text", body),

                                                new ValuePair("id", ShareSession.newUuid()),
                                                new ValuePair("session", sessionId),
                                                new ValuePair("contentProfile", session.profile.name())
                                        })
                                )
                        );

                        // The record key is "comment:" followed by the new UUID id, so each
                        // comment gets a distinct key.
                        StringBuilder sb = new StringBuilder();
                        sb.append("comment:");
                        sb.append(MapUtils.getValueOrThrow(envelope2.fields, "id"));

                        // Owner comments are stored with an empty proof array.
                        byte[] proof = new byte[0];

                        session.persist(
                                ShareSession.toRecord(
                                        sb.toString(),
                                        "COMMENT",
                                        envelope2,
                                        proof
                                ),
                                new DispatchTask4(
                                        session, sessionId, id, 16
                                ));
                        return Unit.INSTANCE;
                    }
                }
            }
        } catch (Throwable failure) {
            // Checked exceptions, such as NoSuchAlgorithmException from MessageDigest, are
            // rethrown as they are, not wrapped, although get() declares none.
            throw sneakyThrow(failure);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
