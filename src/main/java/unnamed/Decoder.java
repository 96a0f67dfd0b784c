package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;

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
     * peer, the semantic digest is the relation's transcript digest, which a FRIEND_ACCEPT and the
     * RELATION_ACK that answers it share, and the control reference is the payload's event name, as
     * the receipts for it carry.
     */
    public static ReliableEvent buildReliableEvent(RelationEvent event, IdentityRecord local, String localDeviceId, IdentityRecord peer, String peerDeviceId) {
        local.getClass();
        localDeviceId.getClass();
        return new ReliableEvent(event.eventId, event.protocolVersion, event.relationId.value, event.transcriptDigest.value,
                event.payload.getEventName(), event.transcriptDigest.value, peer.personId.value, peerDeviceId, event.createdAt, event.validUntil);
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
        byte[] signature = RelationProtocol.signEd25519(new SeedHolder(keys.ed25519PrivateKey.key),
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
                receipt.controlRef, receipt.transcriptDigest.value, receipt.createdAt, receipt.validUntil, receipt.result, receipt.terminal);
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
            valid &= size > 0 && text.codePoints().noneMatch(new CodePointPredicate(4));
        }
        if (!valid) {
            ErrorReporter.report("Record field out of bounds");
            throw null;
        }
        return size;
    }

    /**
     * The relay field of a form: the chosen relay's title and description, and a button that
     * opens the relay chooser over the catalog. A choice goes to onChoose; the chooser's "I tuoi
     * relay" button runs onManage. Views are tagged from tag ("table-relay-change", and the
     * chooser's own "table-relay-choice:ID").
     */
    public static android.widget.LinearLayout buildRelayPicker(android.app.Activity activity, RelayCatalog catalog, RelayOption selected,
            Transform onChoose, Task onManage, String tag) {
        android.widget.LinearLayout layout = new android.widget.LinearLayout(activity);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        layout.setTag(tag);
        layout.addView(TableProtocol.createDisplayText(activity, selected != null ? selected.title : "Nessun relay scelto", 19.0f));
        if (selected != null) {
            layout.addView(TableProtocol.createBodyTextSmall(activity, selected.description, 12.5f), TableProtocol.createMarginParams(activity, 4, 0, 0, 28));
        }
        Thunk manage = new Condition(onManage, null, 29);
        ConversationSyncTask choose = new ConversationSyncTask(activity, new RegexPattern(), layout, catalog, tag, selected, onChoose, manage);
        layout.addView(TableProtocol.createActionButton(activity, "Cambia relay", ButtonStyle.GHOST, tag.concat("-change"), null, choose, 48),
                TableProtocol.createMarginParams(activity, 8, 0, 0, 28));
        return layout;
    }

    /** SHA-256 of the given bytes. */
    public static byte[] hash(byte[] value) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(value);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Parses a notification signal key: version byte 1, then the 32-byte private key, chain code
     * and public key (97 bytes). The wire copy of the private key is wiped once the signal holds
     * its own copy.
     */
    public static RelayNotifySignal parseSignal(byte[] wire) {
        wire.getClass();
        if (wire.length != 97 || wire[0] != 1) {
            ErrorReporter.check("Failed requirement.");
            return null;
        }
        byte[] privateKey = Arrays.copyOfRange(wire, 1, 33);
        try {
            return new RelayNotifySignal(privateKey, Arrays.copyOfRange(wire, 33, 65), Arrays.copyOfRange(wire, 65, 97));
        } finally {
            Arrays.fill(privateKey, (byte) 0);
        }
    }

    /** The status the listed table snapshots give the controller's table at its revision; null when none is listed. */
    public static CircleState decode(Controller controller, java.util.List circles) {
        for (Object item : circles) {
            SocialTableSnapshot snapshot = (SocialTableSnapshot) item;
            if (snapshot.tableId.equals(controller.header.circle) && snapshot.revision == controller.header.rosterId) {
                return snapshot.status;
            }
        }
        return null;
    }

    public static RelayNotifySignal decode(byte[] wire) {
        return parseSignal(wire);
    }

    /** An account that is set up, with no recovery kit pending: READY or DORMANT. */
    public static boolean isUsable(AccountSnapshot snapshot) {
        return snapshot != null && !snapshot.needsKit && (snapshot.status == KitState.READY || snapshot.status == KitState.DORMANT);
    }

    /** On loop: opens the stream channel of start and completes future with it once it is registered. */
    public static void open(BootstrapBuilder bootstrap, ChannelEventLoop loop, java.util.concurrent.CompletableFuture future) {
        try {
            Connection3 multiplex = bootstrap.parent.pipeline().lookup("multiplex");
            if (multiplex == null) {
                throw new IllegalStateException("No Http2MultiplexHandler found in the parent channel pipeline");
            }
            if (!bootstrap.parent.open()) {
                throw new java.nio.channels.ClosedChannelException();
            }
            StreamConnection stream = new StreamConnection(WireBuffers.ALLOCATOR, loop, loop instanceof ExecutorHandle ? (ExecutorHandle) loop : null);
            if (multiplex.handler() instanceof Http2Multiplexer) {
                ((Http2Multiplexer) multiplex.handler()).attach(stream);
            }
            Object handler = bootstrap.handler;
            if (handler != null) {
                stream.pipeline.addLast(handler.getClass().getSimpleName() + "#0", handler);
            }
            if (loop instanceof ChannelFactory) {
                ((ChannelFactory) loop).createChannel(stream).addListener(new CompletionCallback(8, new ValuePair(stream, future)));
            } else {
                future.complete(stream);
            }
        } catch (Throwable t) {
            future.completeExceptionally(t);
        }
    }

    /**
     * Opens a new stream channel on the HTTP/2 connection of bootstrap's parent channel, on loop:
     * the stream writes through the parent's "multiplex" handler, gets the bootstrap's allocator
     * and handler (an initializer sets its pipeline up) and is registered with loop. The future
     * completes with the stream channel once it is registered, or fails.
     */
    public static java.util.concurrent.CompletableFuture start(BootstrapBuilder bootstrap, ChannelEventLoop loop) {
        java.util.concurrent.CompletableFuture future = new java.util.concurrent.CompletableFuture();
        Runnable open = new ActionRunnable(41, new ValuePair(bootstrap, loop), future);
        if (loop.inEventLoop()) {
            open.run();
        } else {
            try {
                loop.execute(open);
            } catch (java.util.concurrent.RejectedExecutionException e) {
                future.completeExceptionally(e);
            }
        }
        return future;
    }

    public static SSLEngine createEngine(javax.net.ssl.SSLContext context, RelayEndpoint endpoint, String protocol) {
        SSLEngine engine = context.createSSLEngine(endpoint.serverName, endpoint.port);
        engine.setUseClientMode(true);
        SSLParameters parameters = engine.getSSLParameters();
        parameters.setProtocols(new String[]{"TLSv1.3"});
        parameters.setApplicationProtocols(new String[]{protocol});
        if (ProtocolCodecs.parseAddress(endpoint.serverName) == null) {
            parameters.setServerNames(java.util.Collections.singletonList(new SNIHostName(endpoint.serverName)));
        }
        engine.setSSLParameters(parameters);
        return engine;
    }

    /**
     * After the handshake: the agreed application protocol must be the one proposed, and the
     * peer's leaf certificate must pass the endpoint's pins. Any failure is a TLS failure.
     */
    public static void verifyProtocol(SSLEngine engine, RelayEndpoint endpoint, String protocol) {
        if (!protocol.equals(engine.getApplicationProtocol())) {
            RelayProtocol2.failWith(ConnectionErrorCode.TLS);
            throw null;
        }
        Certificate[] chain;
        byte[] der;
        try {
            chain = engine.getSession().getPeerCertificates();
            der = chain[0].getEncoded();
        } catch (SSLPeerUnverifiedException | java.security.cert.CertificateEncodingException | ArrayIndexOutOfBoundsException e) {
            RelayProtocol2.failWith(ConnectionErrorCode.TLS);
            throw null;
        }
        endpoint.checkCertificate(der);
    }

    /** The TLS name of a signature scheme code. */
    public static String nameOf(int scheme) {
        return org.bouncycastle.tls.SignatureScheme.getName(scheme);
    }

    /** The signature scheme code of an algorithm pair: hash in the high byte, signature in the low. */
    public static int idOf(SignatureAndHashAlgorithm algorithm) {
        return (algorithm.hash & 0xFF) << 8 | algorithm.signature & 0xFF;
    }

    public static int algorithmId(SignatureAndHashAlgorithm algorithm) {
        return idOf(algorithm);
    }

    /** The crypto hash algorithm a signature scheme code signs with. */
    public static int paramsOf(int scheme) {
        return org.bouncycastle.tls.SignatureScheme.getCryptoHashAlgorithm(scheme);
    }

    /** Writes the EC parameters of a key exchange: curve type named_curve (3), then the group. */
    public static void writeHeader(ParserBudget config, SizedOutputBuffer output) {
        output.write(3);
        output.write(config.highWater >>> 8 & 0xFF);
        output.write(config.highWater & 0xFF);
    }

    /**
     * Checks an EC point encoding for the named group: it must not be empty, and outside X25519
     * and X448 only the uncompressed form (0x04) is accepted. Else illegal_parameter (47).
     */
    public static void absorb(int namedGroup, byte[] point) {
        if (point == null || point.length == 0) {
            throw sneakyThrow(new CodedException2((short) 47, null, null));
        }
        if (namedGroup == 29 || namedGroup == 30) {
            return;
        }
        if (point[0] != 4) {
            throw sneakyThrow(new CodedException2((short) 47, null, null));
        }
    }

    /** Same check as absorb. */
    public static void checkHeader(int namedGroup, byte[] point) {
        absorb(namedGroup, point);
    }

    /**
     * Reads the server's EC parameters: curve type named_curve (3), else handshake_failure (40);
     * then a named group that must be an EC group the client offered, else illegal_parameter (47).
     */
    public static ParserBudget createBudget(HandshakeContext context, java.io.InputStream input) throws java.io.IOException {
        short curveType = ByteUtils.readUint8(input);
        if (curveType != 3) {
            throw new CodedException2((short) 40, null, null);
        }
        int namedGroup = ByteUtils.readUint16(input);
        java.util.Vector offered = context.parameters.supportedGroups;
        if (org.bouncycastle.tls.NamedGroup.refersToAnECDHCurve(namedGroup)
                && (offered == null || offered.contains(namedGroup))) {
            return new ParserBudget(namedGroup);
        }
        throw new CodedException2((short) 47, null, null);
    }

    /** createBudget over a handshake message body. */
    public static ParserBudget readExchange(HandshakeContext context, AccessContext input) throws CodedException2 {
        try {
            return createBudget(context, input);
        } catch (CodedException2 e) {
            throw e;
        } catch (java.io.IOException e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
