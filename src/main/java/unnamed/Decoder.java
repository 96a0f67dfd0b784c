package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Decoding of signed relation events and their reliable-ledger form.
 */
public final class Decoder {
    private Decoder() {
    }

    /**
     * Parses a signed relation event from its deterministic CBOR encoding. The payload shape
     * follows the event type; RelationEvent's constructor then checks every field, the payload
     * digest included.
     */
    public static RelationEvent decodeEvent(byte[] bytes) {
        LinkedHashMap fields = RelationProtocol.asVersionedMap(RelationProtocol.parseDeterministic("relation event", bytes),
                RelationProtocol.eventFields, "event", "LSSP/0-EXP6-RELATION-EVENT");
        String typeName = text("eventType", fields);
        EventType type = null;
        for (EventType candidate : EventType.values()) {
            if (candidate.kind.equals(typeName)) {
                type = candidate;
            }
        }
        if (type == null) {
            RelationProtocol.fail(VerificationError.INVALID_VALUE, "Unsupported event type", null);
            throw null;
        }
        CborValue payloadValue = RelationProtocol.getField("payload", fields);
        LinkedHashMap payloadFields;
        LsspEventSource payload;
        switch (type) {
            case FRIEND_ACCEPT: {
                payloadFields = RelationProtocol.asFieldMap(payloadValue, ByteArrays.toSet(new String[]{"acceptId", "requestDigests"}), "payload");
                CborValue list = RelationProtocol.getField("requestDigests", payloadFields);
                if (!(list instanceof CborArray)) {
                    RelationProtocol.fail(VerificationError.INVALID_SCHEMA, "requestDigests must be an array", null);
                    throw null;
                }
                ArrayList digests = new ArrayList();
                for (Object item : ((CborArray) list).items) {
                    digests.add(new HexDigest(RelationProtocol.asText((CborValue) item, "requestDigests")));
                }
                payload = new AcceptPayload(text("acceptId", payloadFields), digests);
                break;
            }
            case RELATION_ACK:
                payloadFields = RelationProtocol.asFieldMap(payloadValue, ByteArrays.toSet(new String[]{"acceptId"}), "payload");
                payload = new AckPayload(text("acceptId", payloadFields));
                break;
            default:
                payloadFields = RelationProtocol.asFieldMap(payloadValue, ByteArrays.toSet(new String[]{"revokeId"}), "payload");
                payload = new RelationRevokePayload(text("revokeId", payloadFields));
                break;
        }
        return new RelationEvent(type, text("eventId", fields), digest("relationId", fields), digest("transcriptDigest", fields),
                digest("senderPersonId", fields), digest("senderIdentityDigest", fields), text("senderDeviceId", fields),
                digest("recipientPersonId", fields), digest("recipientIdentityDigest", fields), text("recipientDeviceId", fields),
                payload, digest("payloadDigest", fields), RelationProtocol.getInteger("createdAt", fields),
                RelationProtocol.getInteger("validUntil", fields),
                new ImmutableBytes(RelationProtocol.decodeCanonical(64, text("signature", fields), "signature")));
    }

    /** The body of an EVENT_ATTEMPT packet is a signed relation event. */
    public static RelationEvent decodeEventBody(byte[] body) {
        return decodeEvent(body);
    }

    /**
     * The ledger form of an event between the local device and a peer: the peer fields name the
     * peer, the semantic digest is the payload digest and the control reference is the payload's
     * event name, as the receipts for it carry.
     */
    public static ReliableEvent buildReliableEvent(RelationEvent event, IdentityRecord local, String localDeviceId, IdentityRecord peer, String peerDeviceId) {
        local.getClass();
        localDeviceId.getClass();
        return new ReliableEvent(event.eventId, event.protocolVersion, event.relationId.value, event.transcriptDigest.value,
                event.payload.getEventName(), event.payloadDigest.value, peer.personId.value, peerDeviceId, event.createdAt, event.validUntil);
    }

    /** An event the peer sent to us; it must name the peer as sender and us as recipient. */
    public static ReliableEvent reliableInbound(RelationEvent event, IdentityRecord local, String localDeviceId, IdentityRecord peer, String peerDeviceId) {
        if (!event.senderPersonId.equals(peer.personId) || !event.senderDeviceId.equals(peerDeviceId)
                || !event.recipientPersonId.equals(local.personId) || !event.recipientDeviceId.equals(localDeviceId)) {
            RelationProtocol.fail(VerificationError.INVALID_VALUE, "Inbound event names other endpoints", null);
            throw null;
        }
        return buildReliableEvent(event, local, localDeviceId, peer, peerDeviceId);
    }

    /** An event we send to the peer; it must name us as sender and the peer as recipient. */
    public static ReliableEvent reliableOutbound(RelationEvent event, IdentityRecord local, String localDeviceId, IdentityRecord peer, String peerDeviceId) {
        if (!event.senderPersonId.equals(local.personId) || !event.senderDeviceId.equals(localDeviceId)
                || !event.recipientPersonId.equals(peer.personId) || !event.recipientDeviceId.equals(peerDeviceId)) {
            RelationProtocol.fail(VerificationError.INVALID_VALUE, "Outbound event names other endpoints", null);
            throw null;
        }
        return buildReliableEvent(event, local, localDeviceId, peer, peerDeviceId);
    }

    /**
     * A new event from the local device to the peer, signed with the local Ed25519 key over its
     * field map.
     */
    public static RelationEvent newRelationEvent(EventType type, String eventId, HexDigest relationId, HexDigest transcriptDigest, IdentityKeyPair keys,
            String deviceId, IdentityRecord peer, String peerDeviceId, LsspEventSource payload, long createdAt, long validUntil) {
        IdentityRecord identity = keys.identity;
        HexDigest payloadDigest = payload.toEventRecord();
        RelationEvent unsigned = new RelationEvent(type, eventId, relationId, transcriptDigest, identity.personId, identity.identityDigest(), deviceId,
                peer.personId, peer.identityDigest(), peerDeviceId, payload, payloadDigest, createdAt, validUntil, new ImmutableBytes(new byte[64]));
        byte[] signature = RelationProtocol.signEd25519(keys.ed25519PrivateKey,
                RelationProtocol.encodeDomainSeparated("LSSP/0-EXP6-RELATION-EVENT-SIGNATURE", unsigned.toFieldMap()));
        RelationEvent signed = new RelationEvent(type, eventId, relationId, transcriptDigest, identity.personId, identity.identityDigest(), deviceId,
                peer.personId, peer.identityDigest(), peerDeviceId, payload, payloadDigest, createdAt, validUntil, new ImmutableBytes(signature));
        java.util.Arrays.fill(signature, (byte) 0);
        return signed;
    }

    /**
     * Checks a receipt the peer signed for one of our events: signature, endpoints and the event
     * it names. Returns its terminal form for the ledger.
     */
    public static TerminalReceipt verifiedReceipt(RelationReceipt receipt, RelationEvent event, IdentityRecord peer, String peerDeviceId,
            IdentityRecord local, String localDeviceId) {
        if (!receipt.senderDeviceId.equals(peerDeviceId) || !receipt.recipientDeviceId.equals(localDeviceId)
                || !receipt.verifySignature(peer, local, receipt.getClock())) {
            RelationProtocol.fail(VerificationError.SIGNATURE_INVALID, "Invalid relation receipt", null);
            throw null;
        }
        if (event != null && (!receipt.eventId.equals(event.eventId) || receipt.eventType != event.type || !receipt.eventDigest.equals(event.getSettings())
                || !receipt.payloadDigest.equals(event.payloadDigest))) {
            RelationProtocol.fail(VerificationError.INVALID_VALUE, "Receipt names another event", null);
            throw null;
        }
        return new TerminalReceipt("EVENT_RECEIPT", receipt.eventId, receipt.eventType, receipt.relationId.value, receipt.transcriptDigest.value,
                receipt.controlRef, receipt.payloadDigest.value, receipt.createdAt, receipt.validUntil, receipt.result, receipt.terminal);
    }

    private static String text(String name, LinkedHashMap fields) {
        return RelationProtocol.asText(RelationProtocol.getField(name, fields), name);
    }

    private static HexDigest digest(String name, LinkedHashMap fields) {
        return new HexDigest(text(name, fields));
    }

    /**
     * The UTF-8 size of one stored-record field, failing when it is over max bytes. Names, types
     * and field keys (identifier true) must also be non-empty and free of control characters.
     */
    public static int measureField(int max, String text, boolean identifier) {
        int size = text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
        boolean valid = size <= max;
        if (identifier) {
            valid &= size > 0 && text.codePoints().noneMatch(Character::isISOControl);
        }
        if (!valid) {
            ErrorReporter.report("Record field out of bounds");
            throw null;
        }
        return size;
    }
}
