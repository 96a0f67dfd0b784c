package unnamed;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import org.draranex.app.DraraNexMeetingActivity;

public final class CerchiaLedger {
    public int kind;
    public Object store;
    public Object state;
    public Object peers;
    public Object registry;
    public Object monitor;
    public Object pending;
    /**
     * The return-route ledger's collaborators under the names the inbox session reads: the vault
     * (store), the relay sessions (peers), the check whether hints may be sent (registry), the
     * hint notifier (monitor) and the relay call callback (pending). Set only by that constructor.
     */
    public Object vault;
    public Object session;
    public Object currentCheck;
    public Object notifier;
    public Object listener;

    public CerchiaLedger(IdentityKeyPair self, Collection peers) {
        this.kind = 0;
        this.store = self;
        this.state = self.identity.personId.value;
        this.monitor = new Object();
        this.pending = new ArrayDeque<>(64);
        LinkedHashMap linkedHashMap = new LinkedHashMap<>();
        for (IdentityRecord peer : (Collection<IdentityRecord>) peers) {
            IdentityRecord previous = (IdentityRecord) linkedHashMap.put(peer.personId.value, peer);
            if (previous != null && !previous.equals(peer)) {
                ErrorReporter.fail("Conflicting Cerchia peer identity");
                throw null;
            }
        }
        this.peers = Collections.unmodifiableSet(new HashSet<>(linkedHashMap.keySet()));
        IdentityRecord previous = (IdentityRecord) linkedHashMap.put((String) this.state, ((IdentityKeyPair) this.store).identity);
        if (previous != null && !previous.equals(((IdentityKeyPair) this.store).identity)) {
            ErrorReporter.fail("Conflicting Cerchia local identity");
            throw null;
        }
        this.registry = Collections.unmodifiableMap(linkedHashMap);
    }

    public CerchiaLedger(SecureVault vault, RecoveryStore recoveryStore, ServiceSession serviceSession, ResourceCallTask resourceCallTask, SessionUpdater sessionUpdater) {
        this.kind = 3;
        this.store = vault;
        this.state = recoveryStore;
        this.peers = serviceSession;
        this.registry = resourceCallTask;
        this.monitor = sessionUpdater;
        this.pending = new SyncStep(23, this);
        this.vault = vault;
        this.session = serviceSession;
        this.currentCheck = resourceCallTask;
        this.notifier = sessionUpdater;
        this.listener = this.pending;
    }

    public CerchiaLedger(byte[] bytes, String id, byte[] bytes2, byte[] bytes3, byte[] bytes4, byte[] bytes5) {
        this.kind = 2;
        this.state = id;
        this.store = RecordCodec.requireLength(32, bytes);
        this.peers = RecordCodec.requireLength(32, bytes2);
        this.registry = RecordCodec.requireLength(32, bytes3);
        this.monitor = RecordCodec.requireLength(16, bytes4);
        this.pending = RecordCodec.requireLength(32, bytes5);
    }

    public CerchiaLedger(DurableReliabilityState durable) {
        initReliability(durable);
    }

    public CerchiaLedger(int kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                return;
            default:
                RelationLimits limits = new RelationLimits(256, 512, 2048, 2048, 2048);
                EmptyList empty = EmptyList.INSTANCE;
                initReliability(new DurableReliabilityState("LSSP/EXP6-RELATION-RELIABILITY", 2, 0L, limits, empty, empty, empty, empty, empty));
                return;
        }
    }

    public CerchiaLedger(DraraNexMeetingActivity account, Notifier catchUpCoordinator, InitialAvatarView initialAvatarView, InitialAvatarView initialAvatarView2, WoodView woodView, CodeComparisonView codeComparisonView) {
        this.kind = 1;
        this.pending = account;
        this.store = catchUpCoordinator;
        this.state = initialAvatarView;
        this.peers = initialAvatarView2;
        this.registry = woodView;
        this.monitor = codeComparisonView;
    }

    private void initReliability(DurableReliabilityState durable) {
        this.kind = 4;
        this.store = new ReentrantLock(true);
        this.state = durable.deepCopy();
        this.peers = new LinkedHashMap<>();
        this.registry = new LinkedHashSet<>();
        this.monitor = new Object();
        this.pending = new LinkedHashMap<>();
    }

    public String toString() {
        switch(this.kind) {
            case 0:
                return "CerchiaAuthentication(REDACTED)";
            case 1:
                return super.toString();
            case 2:
                return "RecoveryReciprocalBobActive(caller-supplied, REDACTED)";
            case 3:
                return super.toString();
            case 4:
                return super.toString();
            default:
                return super.toString();
        }
    }

    public static String domainTag(String grantId) {
        byte[] bytes = "SampleApp/return-promotion/1\u0000".concat(grantId).getBytes(TextCharsets.DEFAULT_CHARSET);
        return StringUtils.firstChars(32, BinaryReader.toHex(BinaryReader.sha256(bytes)));
    }

    /**
     * Builds an operation result; each set bit in {@code defaults} replaces the matching argument by its default.
     */
    public static ReliabilityOperationResult buildOutcome(CerchiaLedger ledger, String status, TerminalReceipt receipt, Boolean cleanupRequired, ArrayList revokedEventIds, int defaults) {
        Boolean retry = Boolean.TRUE;
        TerminalReceipt noReceipt = null;
        if ((defaults & 2) != 0) {
            receipt = null;
        }
        Boolean cleanup = (defaults & 4) != 0 ? null : cleanupRequired;
        Boolean retryFlag = (defaults & 8) != 0 ? null : retry;
        int emptyRevoked = defaults & 0x20;
        EmptyList empty = EmptyList.INSTANCE;
        Iterable revoked = emptyRevoked != 0 ? empty : revokedEventIds;
        return new ReliabilityOperationResult(status, ledger.snapshot(), receipt != null ? TerminalReceipt.copy(receipt) : noReceipt, cleanup, retryFlag, ListUtil.toList(empty), ListUtil.toList(revoked));
    }

    public void requireFresh() {
        if ((Boolean) ((ResourceCallTask) this.registry).call()) {
            return;
        }
        ThrowHelpers.throwCause(SyncStatus.STALE);
    }

    public Map verifyInbound(Envelope envelope) {
        try {
            boolean seen;
            synchronized (this.monitor) {
                seen = containsRecent(envelope);
            }
            Map fields = envelope.fields;
            if (seen) {
                return fields;
            }
            IdentityRecord sender = (IdentityRecord) ((Map) this.registry).get(MapUtils.getValueOrThrow(fields, "sender"));
            Ed25519PublicKey verifyKey = null;
            if (sender != null) {
                byte[] msgBytes = PayloadCodec2.serialize(fields);
                byte[] sigBytes = envelope.signature();
                byte[] keyBytes = sender.signingPublicKey.toBytes();
                try {
                    FlagOption key = PublicKeyAlgorithms.fromPublicKeyData(keyBytes);
                    if (key instanceof Ed25519PublicKey) {
                        verifyKey = (Ed25519PublicKey) key;
                    }
                    if (verifyKey == null) {
                        throw new IllegalArgumentException("Invalid Cerchia verification key");
                    }
                    SizedOutputBuffer verifier = new SizedOutputBuffer(4);
                    if ((Object) verifyKey instanceof KeyUsage2) {
                        throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                    }
                    Providers.ensureInit();
                    verifier.reset();
                    verifier.write(msgBytes, 0, msgBytes.length);
                    if (verifyKey == null) {
                        throw new IllegalStateException("Ed25519Signer not initialised for verification");
                    }
                    if (!verifier.verifyTag(verifyKey, sigBytes)) {
                        throw new IllegalArgumentException("Cerchia signature rejected");
                    }
                } finally {
                    Arrays.fill(msgBytes, 0, msgBytes.length, (byte) 0);
                    Arrays.fill(sigBytes, 0, sigBytes.length, (byte) 0);
                    Arrays.fill(keyBytes, 0, keyBytes.length, (byte) 0);
                }
                // remember the verified envelope so a repeated delivery skips verification
                synchronized (this.monitor) {
                    if (!containsRecent(envelope)) {
                        if (((ArrayDeque) this.pending).size() == 64) {
                            ((ArrayDeque) this.pending).removeFirst();
                        }
                        ((ArrayDeque) this.pending).addLast(new WeakReference<>(envelope));
                    }
                }
                return fields;
            }
            ErrorReporter.fail("Unknown Cerchia sender");
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public Preparation findActivePreparation() {
        Iterator iterator = ((LinkedHashMap) this.pending).values().iterator();
        while (iterator.hasNext()) {
            Preparation preparation = (Preparation) iterator.next();
            if (preparation.usable && preparation.state == HandleState.ACTIVE) {
                return preparation;
            }
        }
        return null;
    }

    public boolean containsRecent(Envelope message) {
        Iterator iterator = ((ArrayDeque) this.pending).iterator();
        boolean found = false;
        while (iterator.hasNext()) {
            Envelope recent = (Envelope) ((WeakReference) iterator.next()).get();
            if (recent == null) {
                iterator.remove();
                continue;
            }
            if (recent == message) {
                found = true;
            }
        }
        return found;
    }

    public BigInteger deriveSecret(BigInteger their) throws CryptoValueException {
        BigInteger modulus = (BigInteger) this.store;
        BigInteger zero = PaddedDigests.ZERO;
        BigInteger numberTheirKey = their.mod(modulus);
        if (numberTheirKey.equals(PaddedDigests.ZERO)) {
            throw new CryptoValueException("Invalid public value: 0");
        }
        this.peers = numberTheirKey;
        this.registry = PaddedDigests.digestPadded((DigestEngine) this.monitor, (BigInteger) this.store, null, numberTheirKey);
        DigestEngine digest = (DigestEngine) this.monitor;
        BigInteger modulus1 = (BigInteger) this.store;
        BigInteger hms = PaddedDigests.digestPadded(digest, modulus1, modulus1, (BigInteger) this.state);
        BigInteger hmd = ((BigInteger) this.registry).multiply(null).add(null);
        BigInteger generator = (BigInteger) this.state;
        BigInteger modulus2 = (BigInteger) this.store;
        BigInteger one = BigIntegerUtil.ONE;
        BigInteger upper = modulus2.subtract(one);
        SecureRandom random = (SecureRandom) this.pending;
        if (random == null) {
            random = Providers.newSecureRandom();
        } else {
            ThreadLocalHolder holder = Providers.HOLDER;
        }
        BigInteger blinded = generator.modPow(BigIntegerUtil.randomInRange(null, upper, random), (BigInteger) this.store).multiply(hms)
                .mod((BigInteger) this.store);
        BigInteger mine = ((BigInteger) this.peers).subtract(blinded).mod((BigInteger) this.store);
        BigInteger amount = ((BigInteger) this.store).subtract(one);
        SecureRandom random2 = (SecureRandom) this.pending;
        return mine.modPow(BigIntegerUtil.randomInRange(hmd, amount, random2 == null ? Providers.newSecureRandom() : random2), (BigInteger) this.store);
    }

    public void applyReturnRoute(RecoveryWriteGrantEntry grant) {
        requireFresh();
        RecoveryRouteContext context = grant.context;
        boolean stored = matchesStored(grant);
        SyncStatus contact = SyncStatus.CONTACT;
        if (stored) {
            SecureVault namespace = (SecureVault) this.store;
            namespace.runWithDefault(new VaultAction(3, context));
            RecoveryAccountDescriptor ownerIdentity = context.ownerIdentity;
            RecoveryDeviceEpochCertificate certificate = context.ownerCertificate;
            AccountContactPin pin = namespace.openStream(BinaryReader.toHex(ownerIdentity.keyOne.digest()), null);
            if (pin != null) {
                long pinnedVersion = pin.epoch;
                boolean blocked = pin.blocked;
                boolean valid = false;
                check: {
                    if (!blocked && pinnedVersion == certificate.version && Arrays.equals(pin.getSalt(), ownerIdentity.keyOne.getBytes())) {
                        // exactly one stored certificate may carry the pinned version
                        ArrayList certificates = pin.getCiphertexts();
                        int matching;
                        if (certificates.isEmpty()) {
                            matching = 0;
                        } else {
                            int size = certificates.size();
                            matching = 0;
                            int index = 0;
                            while (index < size) {
                                Object item = certificates.get(index);
                                index++;
                                if (IdentityRecoveryCodec.parseDeviceEpochCertificate((byte[]) item, ownerIdentity).version == pinnedVersion && ++matching < 0) {
                                    ListUtils.throwCountOverflow();
                                    throw null;
                                }
                            }
                        }
                        if (matching == 1) {
                            ArrayList storedCertificates = pin.getCiphertexts();
                            if (!storedCertificates.isEmpty()) {
                                int size = storedCertificates.size();
                                int index = 0;
                                Object item;
                                do {
                                    if (index >= size) {
                                        break check;
                                    }
                                    item = storedCertificates.get(index);
                                    index++;
                                } while (!Arrays.equals((byte[]) item, IdentityRecoveryCodec.serializeDeviceEpochCertificate(certificate)));
                                ArrayList sealedKeys = pin.getSealedKeys();
                                sealed: {
                                    if (!sealedKeys.isEmpty()) {
                                        int sealedSize = sealedKeys.size();
                                        int sealedIndex = 0;
                                        Object sealedKey;
                                        do {
                                            if (sealedIndex >= sealedSize) {
                                                break sealed;
                                            }
                                            sealedKey = sealedKeys.get(sealedIndex);
                                            sealedIndex++;
                                        } while (!Arrays.equals((byte[]) sealedKey, certificate.getDigest()));
                                        break check;
                                    }
                                }
                                ArrayList publicKeys = pin.getPublicKeys();
                                if (!publicKeys.isEmpty()) {
                                    int keysSize = publicKeys.size();
                                    int keyIndex = 0;
                                    Object publicKey;
                                    do {
                                        if (keyIndex >= keysSize) {
                                            break check;
                                        }
                                        publicKey = publicKeys.get(keyIndex);
                                        keyIndex++;
                                    } while (!Arrays.equals((byte[]) publicKey, context.writerCertificate.digest()));
                                    valid = true;
                                }
                            }
                        }
                    }
                }
                if (valid) {
                    ServiceSession eventSink = (ServiceSession) this.peers;
                    // the route must belong to a service of the current plan (throws otherwise)
                    RouteToken route = grant.grant().token;
                    eventSink.currentState().keyForRoute(route);
                    return;
                }
                ThrowHelpers.throwCause(contact);
                return;
            }
            ThrowHelpers.throwCause(contact);
            return;
        }
        ThrowHelpers.throwCause(contact);
    }

    public void forgetIds(ArrayList eventIds) {
        int size = eventIds.size();
        int i = 0;
        while (i < size) {
            String id = (String) eventIds.get(i);
            i++;
            ((LinkedHashMap) this.peers).remove(id);
            ((LinkedHashSet) this.registry).remove(id);
        }
    }

    public boolean isReturnInboxClosed(String grantId) {
        requireFresh();
        RecoveryInboxRecord inbox = loadInbox(grantId);
        boolean closed;
        try {
            ServiceSession session = (ServiceSession) this.peers;
            String relayId = inbox.relayId;
            closed = false;
            RecoveryRelayResponse response = session.invokeSerialized(relayId, new ReadRequest(0, inbox.instanceId, inbox.locator, inbox.admin), (SyncStep) this.pending);
            // the relay answers CLOSE for a closed inbox; DENIED and GONE errors also mean closed
            if (!(response instanceof NamedByteArray && "CLOSE".equals(response.status))) {
                if (response instanceof DeniedResponse && ByteArrays.asList(new RemoteErrorCode[]{RemoteErrorCode.DENIED, RemoteErrorCode.GONE}).contains(((DeniedResponse) response).code)) {
                    closed = true;
                }
            } else {
                closed = true;
            }
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                Objects2.closeFinally(inbox, e);
            }
        }
        Objects2.closeFinally(inbox, null);
        return closed;
    }

    public ReliabilityOperationResult commitPreparation(Preparation preparation) {
        try {
            LinkedHashMap rawBinder = (LinkedHashMap) this.pending;
            BasisState preparedState = preparation.relationState;
            PreparationKey key = preparation.key;
            ReliableEvent event = preparation.event;
            String eventId = event.eventId;
            String relationId = event.relationId;
            ReentrantLock reentrantLock = (ReentrantLock) this.store;
            reentrantLock.lock();
            try {
                if (preparation.owner != this.monitor) {
                    throw new TaggedArgumentException("INVALID_PREPARATION", "Inbound preparation does not belong to this machine");
                }
                HandleState current = preparation.state;
                HandleState invalidated = HandleState.INVALIDATED;
                if (current == invalidated) {
                    throw new TaggedArgumentException("STALE_PREPARATION", "Inbound preparation was invalidated by a mutation");
                }
                if (current != HandleState.ACTIVE || rawBinder.get(key) != preparation) {
                    throw new TaggedArgumentException("INVALID_PREPARATION", "Inbound preparation is not active");
                }
                rawBinder.remove(key);
                preparation.state = invalidated;
                PreparationKind preparedKind = preparation.kind;
                HandleState committed = HandleState.COMMITTED;
                if (preparedKind == PreparationKind.DUPLICATE) {
                    ReceiptRecord existing = ProtocolCodec.findGrantBySender(eventId, ((DurableReliabilityState) this.state).inboundReceipts);
                    if (existing == null) {
                        throw new TaggedArgumentException("STALE_PREPARATION", "Prepared duplicate disappeared");
                    }
                    ProtocolCodec.checkEventIdReuse(existing.event, event);
                    preparation.state = committed;
                    return buildOutcome(this, "DUPLICATE", existing.receipt, null, null, 60);
                }
                long preparedRevision = preparation.revision;
                DurableReliabilityState durable = (DurableReliabilityState) this.state;
                if (preparedRevision != durable.revision || ProtocolCodec.findGrantBySender(eventId, durable.inboundReceipts) != null) {
                    throw new TaggedArgumentException("STALE_PREPARATION", "Durable state changed after preparation");
                }
                DurableReliabilityState base = (DurableReliabilityState) this.state;
                List relations = base.relations;
                if (preparedState != null) {
                    ReliabilityRelation existing = ProtocolCodec.findRelationById(base, relationId);
                    if (existing == null) {
                        throw new TaggedArgumentException("STALE_PREPARATION", "Relation basis disappeared");
                    }
                    ProtocolCodec.checkRelationBinding(existing, event);
                    relations = ProtocolCodec.replaceOrAppend(((DurableReliabilityState) this.state).relations, ReliabilityRelation.copy(existing, preparedState, 15));
                }
                ReceiptResult result = preparation.result;
                if (result == null) {
                    throw new TaggedArgumentException("INVALID_PREPARATION", "New preparation lacks receipt result");
                }
                TerminalReceipt receipt = new TerminalReceipt("EVENT_RECEIPT", event.eventId, event.type, relationId, event.transcriptDigest, event.controlRef, event.semanticDigest, event.createdAt, event.validUntil, result, true);
                // a revoke supersedes every other queued control of the same relation
                Iterable relatedOut;
                if (preparedState == BasisState.REVOKED) {
                    ArrayList matching = new ArrayList<>();
                    relatedOut = matching;
                    for (Object item : ((DurableReliabilityState) this.state).outbox) {
                        ReliableEvent queued = (ReliableEvent) item;
                        if (queued.relationId.equals(relationId) && queued.type != EventType.RELATION_REVOKE) {
                            matching.add(item);
                        }
                    }
                } else {
                    relatedOut = EmptyList.INSTANCE;
                }
                ArrayList coveredEventIds = new ArrayList<>(CollectionUtil.sizeOrDefault(relatedOut));
                for (ReliableEvent queued : (Iterable<ReliableEvent>) relatedOut) {
                    coveredEventIds.add(queued.eventId);
                }
                Set removedEventIds = ListUtil.toSet(coveredEventIds);
                DurableReliabilityState snapshotBase = (DurableReliabilityState) this.state;
                long nextRevision = snapshotBase.revision + 1L;
                ArrayList remaining = new ArrayList<>();
                for (Object item : snapshotBase.outbox) {
                    if (!removedEventIds.contains(((ReliableEvent) item).eventId)) {
                        remaining.add(item);
                    }
                }
                ArrayList inbound = ListUtil.plus(((DurableReliabilityState) this.state).inboundReceipts, new ReceiptRecord(event, receipt));
                List unconfirmedOutbound = ((DurableReliabilityState) this.state).unconfirmedOutbound;
                ArrayList newlyUnconfirmed = new ArrayList<>(CollectionUtil.sizeOrDefault(relatedOut));
                for (ReliableEvent queued : (Iterable<ReliableEvent>) relatedOut) {
                    newlyUnconfirmed.add(new UnconfirmedRecord(queued));
                }
                this.state = DurableReliabilityState.copyWith$default(snapshotBase, nextRevision, relations, remaining, inbound, null, ListUtil.plusAll(unconfirmedOutbound, newlyUnconfirmed), 139);
                invalidatePreparations();
                forgetIds(coveredEventIds);
                preparation.state = committed;
                return buildOutcome(this, result.code, receipt, null, coveredEventIds, 28);
            } finally {
                reentrantLock.unlock();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void enqueueRevocation(ReliableEvent revocation) {
        try {
            String relationId = revocation.relationId;
            EventType type = revocation.type;
            String eventId = revocation.eventId;
            ReentrantLock reentrantLock = (ReentrantLock) this.store;
            reentrantLock.lock();
            try {
                if (findActivePreparation() != null) {
                    throw new TaggedArgumentException("REVOCATION_COMMIT_PENDING",
                            "A prepared authenticated revocation must commit before another mutation");
                }
                ReliableEvent existingOut = ProtocolCodec.findRelationByKey(eventId, ((DurableReliabilityState) this.state).outbox);
                if (existingOut != null) {
                    ProtocolCodec.checkEventIdReuse(existingOut, revocation);
                    buildOutcome(this, "ALREADY_ENQUEUED", null, Boolean.TRUE, null, 58);
                    return;
                }
                ReceiptRecord completed = ProtocolCodec.findGrantBySender(eventId, ((DurableReliabilityState) this.state).completedOutbound);
                if (completed != null) {
                    ProtocolCodec.checkEventIdReuse(completed.event, revocation);
                    buildOutcome(this, "ALREADY_COMPLETED", null, Boolean.FALSE, null, 58);
                    return;
                }
                UnconfirmedRecord unconfirmedRecord = ProtocolCodec.findOutboundBySender(eventId, ((DurableReliabilityState) this.state).unconfirmedOutbound);
                if (unconfirmedRecord != null) {
                    ProtocolCodec.checkEventIdReuse(unconfirmedRecord.event, revocation);
                    buildOutcome(this, "REMOTE_UNCONFIRMED", null, Boolean.FALSE, null, 58);
                    return;
                }
                if (ProtocolCodec.findGrantBySender(eventId, ((DurableReliabilityState) this.state).inboundReceipts) != null) {
                    throw new TaggedArgumentException("EVENT_ID_COLLISION", "eventId was already used inbound");
                }
                ReliabilityRelation existing = ProtocolCodec.findRelationById((DurableReliabilityState) this.state, relationId);
                if (existing == null) {
                    throw new TaggedArgumentException("UNKNOWN_RELATION", "Outbound event lacks a registered basis");
                }
                BasisState nextState = existing.state;
                ProtocolCodec.checkRelationBinding(existing, revocation);
                BasisState revoked = BasisState.REVOKED;
                EventType revoke = EventType.RELATION_REVOKE;
                if (nextState == revoked && type != revoke) {
                    throw new TaggedArgumentException("PRECONDITION_FAILED",
                            "A revoked relation cannot enqueue a more permissive outbound control");
                }
                if (type == EventType.RELATION_ACK && !ProtocolCodec.hasAcceptedFriend((DurableReliabilityState) this.state, revocation)) {
                    throw new TaggedArgumentException("PRECONDITION_FAILED",
                            "Outbound ACK lacks an applied inbound ACCEPT");
                }
                boolean isRevocation = type == revoke;
                List related;
                if (isRevocation) {
                    ArrayList matching = new ArrayList<>();
                    related = matching;
                    for (Object item : ((DurableReliabilityState) this.state).outbox) {
                        ReliableEvent queued = (ReliableEvent) item;
                        if (queued.relationId.equals(relationId) && queued.type != revoke) {
                            matching.add(item);
                        }
                    }
                } else {
                    related = EmptyList.INSTANCE;
                }
                ArrayList removedIds = new ArrayList<>(CollectionUtil.sizeOrDefault(related));
                Iterator iterator = related.iterator();
                while (iterator.hasNext()) {
                    removedIds.add(((ReliableEvent) iterator.next()).eventId);
                }
                List out;
                if (related.isEmpty()) {
                    out = ((DurableReliabilityState) this.state).outbox;
                } else {
                    Set removed = ListUtil.toSet(removedIds);
                    ArrayList kept = new ArrayList<>();
                    for (Object item : ((DurableReliabilityState) this.state).outbox) {
                        if (!removed.contains(((ReliableEvent) item).eventId)) {
                            kept.add(item);
                        }
                    }
                    out = kept;
                }
                List unconfirmedOutbound = ((DurableReliabilityState) this.state).unconfirmedOutbound;
                ArrayList moved = new ArrayList<>(CollectionUtil.sizeOrDefault(related));
                for (ReliableEvent queued : (List<ReliableEvent>) related) {
                    moved.add(new UnconfirmedRecord(queued));
                }
                ArrayList unconfirmedList = ListUtil.plusAll(unconfirmedOutbound, moved);
                boolean withinBounds;
                if (out.size() < ((DurableReliabilityState) this.state).limits.maxOutbox) {
                    int queuedCount = out.size() + unconfirmedList.size();
                    DurableReliabilityState current = (DurableReliabilityState) this.state;
                    withinBounds = queuedCount < current.limits.maxUnconfirmedOutbound
                            && current.completedOutbound.size() + out.size() + unconfirmedList.size() < ((DurableReliabilityState) this.state).limits.maxCompletedOutbound;
                } else {
                    withinBounds = false;
                }
                if (!withinBounds && !isRevocation) {
                    throw new TaggedArgumentException("CAPACITY_EXCEEDED", "Outbound capacity is exhausted");
                }
                if (nextState != revoked) {
                    int ordinal = type.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                throw new PagesException(0);
                            }
                            nextState = revoked;
                        }
                    } else if (nextState.rank < 2) {
                        nextState = BasisState.ACCEPT_SENT;
                    }
                }
                ArrayList relations = ProtocolCodec.replaceOrAppend(((DurableReliabilityState) this.state).relations, ReliabilityRelation.copy(existing, nextState, 15));
                if (isRevocation && !withinBounds) {
                    recordLocalRevoke(relations, out, unconfirmedList, removedIds);
                    return;
                }
                DurableReliabilityState updated;
                try {
                    DurableReliabilityState current = (DurableReliabilityState) this.state;
                    updated = DurableReliabilityState.copyWith$default(current, current.revision + 1L, relations, ListUtil.plus(out, revocation), null, null, unconfirmedList, 203);
                } catch (TaggedArgumentException e) {
                    // a revocation still applies locally when the durable snapshot cannot take it
                    if (!isRevocation || !ByteArrays.asList(new String[]{"CAPACITY_EXCEEDED",
                            "REVISION_RESERVATION_EXHAUSTED", "INVALID_TIME",
                            "SNAPSHOT_ITEM_BUDGET_EXCEEDED", "SNAPSHOT_BYTE_BUDGET_EXCEEDED",
                            "SNAPSHOT_CBOR_INVALID"}).contains(e.tag)) {
                        throw e;
                    }
                    recordLocalRevoke(relations, out, unconfirmedList, removedIds);
                    return;
                }
                this.state = updated;
                invalidatePreparations();
                forgetIds(removedIds);
                buildOutcome(this, "ENQUEUED", null, Boolean.TRUE, removedIds, 26);
            } finally {
                reentrantLock.unlock();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public PreparationKey reservePreparation(ReliableEvent event) {
        String eventId = event.eventId;
        long revision = ((DurableReliabilityState) this.state).revision;
        PreparationKey key = new PreparationKey(revision, eventId);
        LinkedHashMap pendingMap = (LinkedHashMap) this.pending;
        Preparation existing = (Preparation) pendingMap.get(key);
        if (existing != null) {
            if (!existing.event.equals(event)) {
                ErrorReporter.failWithCode("EVENT_ID_COLLISION", "Outstanding preparation reuses eventId with different semantics");
                return null;
            }
            ErrorReporter.failWithCode("PREPARATION_ALREADY_PENDING", "Only one preparation per eventId and revision may be outstanding");
            return null;
        }
        if (pendingMap.size() < 64) {
            return key;
        }
        ErrorReporter.failWithCode("PREPARATION_CAPACITY_EXCEEDED", "Volatile inbound preparation capacity is exhausted");
        return null;
    }

    public DurableReliabilityState snapshot() {
        Lock reentrantLock = (ReentrantLock) this.store;
        reentrantLock.lock();
        try {
            return ((DurableReliabilityState) this.state).deepCopy();
        } finally {
            reentrantLock.unlock();
        }
    }

    public HashSet completedIds() {
        ArrayList entries = ((RecoveryStore) this.state).listByPrefix("done-");
        HashSet destination = new HashSet<>();
        int size = entries.size();
        int i = 0;
        while (i < size) {
            Object item = entries.get(i);
            i++;
            byte[] bytes = (byte[]) ((ValuePair) item).second;
            String grantId;
            try {
                byte[] grantBytes = RecordCodec.parseDoneMarker(bytes);
                int length = grantBytes.length;
                grantId = null;
                if (length == 0) {
                    grantBytes = null;
                }
                if (grantBytes != null) {
                    grantId = BinaryReader.toHex(grantBytes);
                }
            } catch (Throwable e) {
                ByteArrays.wipe(bytes);
                throw e;
            }
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
            if (grantId != null) {
                destination.add(grantId);
            }
        }
        return destination;
    }

    public boolean matchesStored(RecoveryWriteGrantEntry entry) {
        AccountContactPin pin = ((SecureVault) this.store).openStream(BinaryReader.toHex(entry.context.ownerIdentity.keyOne.digest()), null);
        return pin != null && !pin.blocked && pin.epoch == entry.context.ownerCertificate.version;
    }

    public ReliabilityOperationResult recordLocalRevoke(ArrayList relations, List outbox, ArrayList unconfirmedOutbound, ArrayList eventIds) {
        if (!relations.equals(((DurableReliabilityState) this.state).relations) || !outbox.equals(((DurableReliabilityState) this.state).outbox) || !unconfirmedOutbound.equals(((DurableReliabilityState) this.state).unconfirmedOutbound)) {
            DurableReliabilityState current = (DurableReliabilityState) this.state;
            this.state = DurableReliabilityState.copyWith$default(current, current.revision + 1L, relations, outbox, null, null, unconfirmedOutbound, 203);
            invalidatePreparations();
        }
        forgetIds(eventIds);
        return buildOutcome(this, "LOCAL_REVOKED_REMOTE_UNCONFIRMED", null, Boolean.FALSE, eventIds, 26);
    }

    public void invalidatePreparations() {
        LinkedHashMap map = (LinkedHashMap) this.pending;
        for (Preparation preparation : (Collection<Preparation>) map.values()) {
            preparation.state = HandleState.INVALIDATED;
        }
        map.clear();
    }

    public RecoveryWriteGrantEntry loadOrigin(String grantId) {
        Pattern pattern = Pattern.compile("[0-9a-f]{32}");
        boolean matches = pattern.matcher(grantId).matches();
        SyncStatus storage = SyncStatus.STORAGE;
        if (matches) {
            byte[] bytes = ((RecoveryStore) this.state).readEntry("return-origin-".concat(grantId));
            if (bytes != null) {
                try {
                    CborOptions limits = TableProtocol.DEFAULT_OPTIONS;
                    CborValue cborValue = TableProtocol.decodeCborLimited(bytes, limits);
                    // only canonically encoded entries are accepted
                    if (!Arrays.equals(TableProtocol.encodeCbor(cborValue, limits), bytes)) {
                        throw new RecoveryOperationRejectedException(storage);
                    }
                    return ProtocolCodecs.parseConsent(cborValue);
                } finally {
                    Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                }
            }
            ThrowHelpers.throwCause(storage);
            return null;
        }
        ThrowHelpers.throwCause(storage);
        return null;
    }

    public List listReturns() {
        RecoveryStore recovery = (RecoveryStore) this.state;
        requireFresh();
        SecureVault namespace = (SecureVault) this.store;
        Long currentTime = namespace.readStatus(null).currentTime;
        if (currentTime != null) {
            long now = currentTime;
            HashSet handled = completedIds();
            Iterable entries = namespace.listAll();
            ArrayList candidates = new ArrayList<>();
            for (Object item : entries) {
                RecoveryWriteGrantEntry entry = (RecoveryWriteGrantEntry) item;
                if (matchesStored(entry) && entry.context.issuedAt.millis < now && !handled.contains(BinaryReader.toHex(entry.grant().idBytes()))) {
                    candidates.add(item);
                }
            }
            ArrayList snapshots = new ArrayList<>(CollectionUtil.sizeOrDefault(candidates));
            int size = candidates.size();
            int i = 0;
            while (i < size) {
                Object item = candidates.get(i);
                i++;
                RecoveryWriteGrantEntry entry = (RecoveryWriteGrantEntry) item;
                String ownerAccountId = BinaryReader.toHex(entry.context.ownerIdentity.keyOne.digest());
                ArrayList origins = listOrigins();
                ListIterator iterator = origins.listIterator(origins.size());
                Object found;
                do {
                    if (!iterator.hasPrevious()) {
                        found = null;
                        break;
                    }
                    found = iterator.previous();
                } while (!Arrays.equals(((RecoveryWriteGrantEntry) ((ValuePair) found).second).grant().idBytes(), entry.grant().idBytes()));
                ValuePair match = (ValuePair) found;
                String grantId;
                if (match != null) {
                    grantId = (String) match.first;
                } else {
                    grantId = null;
                }
                PeerState3 peerState = PeerState3.NEEDS_RETURN_ROUTE;
                if (grantId != null) {
                    if (recovery.readEntry("return-published-".concat(grantId)) != null) {
                        peerState = PeerState3.WAITING_PEER;
                    } else if (recovery.readEntry("return-proposal-".concat(grantId)) != null) {
                        peerState = PeerState3.NOTICE_READY;
                    }
                }
                String peerPersonId = entry.context.ownerCertificate.identity;
                ServiceSession session = (ServiceSession) this.peers;
                RouteToken route = entry.grant().token;
                String routeRelayId = session.currentState().keyForRoute(route).keyId;
                String returnGrantId = BinaryReader.toHex(entry.grant().idBytes());
                snapshots.add(new RecoveryPeerSnapshot(ownerAccountId, peerPersonId, peerState, grantId, routeRelayId, returnGrantId, 16));
            }
            return snapshots;
        }
        return EmptyList.INSTANCE;
    }

    public Preparation prepareOutbound(ReliableEvent event, long now) {
        try {
            Map pendingMap = (LinkedHashMap) this.pending;
            Object requester = this.monitor;
            long validUntil = event.validUntil;
            EventType type = event.type;
            String relationId = event.relationId;
            String eventId = event.eventId;
            ReentrantLock reentrantLock = (ReentrantLock) this.store;
            reentrantLock.lock();
            try {
                ProtocolCodec.requireSafeTime(now, "now");
                if (ProtocolCodec.findRelationByKey(eventId, ((DurableReliabilityState) this.state).outbox) != null
                        || ProtocolCodec.findGrantBySender(eventId, ((DurableReliabilityState) this.state).completedOutbound) != null
                        || ProtocolCodec.findOutboundBySender(eventId, ((DurableReliabilityState) this.state).unconfirmedOutbound) != null) {
                    throw new TaggedArgumentException("EVENT_ID_COLLISION", "eventId was already used outbound");
                }
                Preparation preparedEvent = findActivePreparation();
                if (preparedEvent != null) {
                    if (!preparedEvent.event.equals(event)) {
                        throw new TaggedArgumentException("REVOCATION_PREPARATION_PENDING",
                                "The admitted revocation preparation is sticky until commit or recovery");
                    }
                    return preparedEvent;
                }
                ReceiptRecord existing = ProtocolCodec.findGrantBySender(eventId, ((DurableReliabilityState) this.state).inboundReceipts);
                if (existing != null) {
                    ProtocolCodec.checkEventIdReuse(existing.event, event);
                    PreparationKey key = reservePreparation(event);
                    Preparation duplicate = new Preparation(requester, key, PreparationKind.DUPLICATE, event, null, null, ((DurableReliabilityState) this.state).revision, false);
                    pendingMap.put(key, duplicate);
                    return duplicate;
                }
                ReliabilityRelation relation = ProtocolCodec.findRelationById((DurableReliabilityState) this.state, relationId);
                EventType revoke = EventType.RELATION_REVOKE;
                BasisState revoked = BasisState.REVOKED;
                // a still valid revoke of a live relation takes precedence over other preparations
                boolean urgent = type == revoke && relation != null && relation.state != revoked && now < validUntil;
                if (urgent) {
                    ProtocolCodec.checkRelationBinding(relation, event);
                    invalidatePreparations();
                }
                PreparationKey key = reservePreparation(event);
                int size = ((DurableReliabilityState) this.state).inboundReceipts.size();
                DurableReliabilityState current = (DurableReliabilityState) this.state;
                if (size >= current.limits.maxInboundReceipts) {
                    throw new TaggedArgumentException("CAPACITY_EXCEEDED", "Inbound receipt capacity is exhausted");
                }
                ReliableEvent existingOut = ProtocolCodec.findOutboundByRef(current, relationId);
                if (existingOut != null) {
                    ProtocolCodec.checkDurableBindings(existingOut, event);
                }
                ReceiptResult rejected = ReceiptResult.REJECTED_PRECONDITION;
                ReceiptResult receiptResult;
                BasisState nextState;
                if (relation == null) {
                    receiptResult = rejected;
                    nextState = null;
                } else {
                    ProtocolCodec.checkRelationBinding(relation, event);
                    BasisState currentState = relation.state;
                    if (now >= validUntil) {
                        receiptResult = rejected;
                        nextState = currentState;
                    } else if (currentState == revoked) {
                        receiptResult = type == revoke ? ReceiptResult.APPLIED : ReceiptResult.REVOKED_DOMINATES;
                        nextState = currentState;
                    } else {
                        int ordinal = type.ordinal();
                        if (ordinal == 0) {
                            receiptResult = ReceiptResult.APPLIED;
                            nextState = BasisState.ACTIVE;
                        } else if (ordinal == 1) {
                            if (ProtocolCodec.hasFriendAcceptInList((DurableReliabilityState) this.state, event)) {
                                receiptResult = ReceiptResult.APPLIED;
                                nextState = BasisState.ACTIVE;
                            } else {
                                receiptResult = rejected;
                                nextState = currentState;
                            }
                        } else if (ordinal == 2) {
                            receiptResult = ReceiptResult.APPLIED;
                            nextState = revoked;
                        } else {
                            throw new PagesException(0);
                        }
                    }
                }
                Preparation prepared = new Preparation(requester, key, PreparationKind.NEW, event, receiptResult, nextState, ((DurableReliabilityState) this.state).revision, urgent);
                pendingMap.put(key, prepared);
                return prepared;
            } finally {
                reentrantLock.unlock();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public boolean hasGrant(String ownerAccountId) {
        byte[] value = ((RecoveryStore) state).readEntry("grant-" + domainTag(ownerAccountId));
        if (value != null) {
            Arrays.fill(value, (byte) 0);
        } else {
            value = null;
        }
        return value != null;
    }

    public ReliabilityOperationResult submitRevocation(ReliableEvent event, long nowMs) {
        ReentrantLock reentrantLock = (ReentrantLock) this.store;
        reentrantLock.lock();
        try {
            Preparation prepared = prepareOutbound(event, nowMs);
            ReliabilityOperationResult result = commitPreparation(prepared);
            return result;
        } finally {
            reentrantLock.unlock();
        }
    }

    public void registerRelation(RelationBasis basis) {
        String relationId = basis.relationId;
        ReentrantLock reentrantLock = (ReentrantLock) this.store;
        reentrantLock.lock();
        try {
            if (findActivePreparation() != null) {
                throw new TaggedArgumentException("REVOCATION_COMMIT_PENDING",
                        "A prepared authenticated revocation must commit before another mutation");
            }
            ReliabilityRelation relation = ProtocolCodec.findRelationById((DurableReliabilityState) this.state, relationId);
            if (relation != null) {
                if (!new RelationBasis(relation.relationId, relation.transcriptDigest, relation.peerPersonId, relation.peerDeviceId).equals(basis)) {
                    throw new TaggedArgumentException("RELATION_BINDING_COLLISION", "Relation basis mismatch");
                }
                buildOutcome(this, "ALREADY_REGISTERED", null, null, null, 62);
                return;
            }
            ReliableEvent queued = ProtocolCodec.findOutboundByRef((DurableReliabilityState) this.state, relationId);
            if (queued != null) {
                ProtocolCodec.checkBindingMatch(queued, basis);
            }
            int size = ((DurableReliabilityState) this.state).relations.size();
            DurableReliabilityState current = (DurableReliabilityState) this.state;
            if (size >= current.limits.maxRelations) {
                throw new TaggedArgumentException("CAPACITY_EXCEEDED", "Relation capacity is exhausted");
            }
            long revision = 1L + current.revision;
            List relations = current.relations;
            BasisState pendingState = BasisState.PENDING;
            this.state = DurableReliabilityState.copyWith$default(current, revision, ListUtil.plus(relations, new ReliabilityRelation(relationId, basis.transcriptDigest, basis.peerPersonId, basis.peerDeviceId, pendingState)), null, null, null, null, 491);
            invalidatePreparations();
            buildOutcome(this, "REGISTERED", null, null, null, 62);
        } finally {
            reentrantLock.unlock();
        }
    }

    /** The id a return's inbox entries are stored under ("grant-ID", "inbox-ID"): its domain tag. */
    public static String inboxIdFor(String grantId) {
        return domainTag(grantId);
    }

    /** Whether the grant still matches the owner's pinned contact (see matchesStored). */
    public boolean isCurrentOrigin(RecoveryWriteGrantEntry grant) {
        return matchesStored(grant);
    }

    /** One more attempt to publish the return of grantId; true once it is published. */
    public boolean retryReturn(String grantId) {
        return promoteReturn(grantId);
    }

    /** The stored return origins, each a ValuePair of grant id and grant entry. */
    public ArrayList entries() {
        return listOrigins();
    }

    /** The peers of the pending returns, one RecoveryPeerSnapshot each. */
    public List peers() {
        return listReturns();
    }

    /** The outbox items shown next to the inbox ones: the pending returns' snapshots. */
    public List items() {
        return listReturns();
    }

    /** Registers a relation in a relation ledger built by a reducer (see registerRelation). */
    public CerchiaLedger add(RelationBasis basis) {
        registerRelation(basis);
        return this;
    }

    /** Records a locally created relation event: queued in the outbox for the peer. */
    public void append(ReliableEvent event) {
        enqueueRevocation(event);
    }

    /** The relation ledger's durable state after the changes made through it. */
    public DurableReliabilityState build() {
        return snapshot();
    }

    public boolean promoteReturn(String grantId) {
        SyncStep binder = (SyncStep) this.pending;
        ServiceSession sessionStore = (ServiceSession) this.peers;
        requireFresh();
        RecoveryWriteGrantEntry grant = loadOrigin(grantId);
        applyReturnRoute(grant);
        RecoveryStore recovery = (RecoveryStore) this.state;
        byte[] marker = recovery.readEntry("return-published-".concat(grantId));
        if (marker != null) {
            Arrays.fill(marker, 0, marker.length, (byte) 0);
            byte[] proposal = recovery.readEntry("return-proposal-".concat(grantId));
            if (proposal != null) {
                RecoveryReturnProposal opened;
                try {
                    opened = RecoveryReturnCodec.openRecoveryReturn(grant, proposal);
                } finally {
                    Arrays.fill(proposal, 0, proposal.length, (byte) 0);
                }
                RouteToken route = grant.grant().token;
                String relayId = (String) route.relayId;
                SecretBytes entryKey = (SecretBytes) route.capability;
                SecretBytes scopeKey = (SecretBytes) route.writeToken;
                SecretBytes instanceKey = (SecretBytes) route.inboxKey;
                byte[] instanceBytes = instanceKey.bytes();
                byte[] scopeBytes = scopeKey.bytes();
                byte[] entryBytes = entryKey.bytes();
                RecoveryRelayResponse returnRoute = sessionStore.invokeSerialized(relayId, new ReadRequest(2, instanceBytes, scopeBytes, entryBytes), binder);
                // the next sequence number must still fit into 32 bits
                if (returnRoute instanceof StatusMessage && ((StatusMessage) returnRoute).sequence < 4294967295L) {
                    byte[] capsule = RecoveryReturnCodec.encodeReturnCapsule(opened);
                    boolean published;
                    try {
                        applyReturnRoute(grant);
                        byte[] instanceBytes2 = instanceKey.bytes();
                        byte[] scopeBytes2 = scopeKey.bytes();
                        byte[] entryBytes2 = entryKey.bytes();
                        long nextSequence = ((StatusMessage) returnRoute).sequence + 1L;
                        published = sessionStore.invokeSerialized(relayId, new OutboundMessage(nextSequence, instanceBytes2, scopeBytes2, entryBytes2, capsule), binder) instanceof PutChunkRequest;
                        if (published) {
                            applyReturnRoute(grant);
                            RecoveryNotificationHint hint = grant.notificationHint;
                            if (hint != null) {
                                boolean reachable;
                                if ((Boolean) ((ResourceCallTask) this.registry).call()) {
                                    RouteToken address = grant.grant().token;
                                    reachable = sessionStore.containsEntry((String) address.relayId, ((SecretBytes) address.inboxKey).bytes());
                                } else {
                                    reachable = false;
                                }
                                if (reachable) {
                                    // a failed notification does not undo the published return
                                    try {
                                        SessionUpdater richMessageService = (SessionUpdater) this.monitor;
                                        RouteToken address = grant.grant().token;
                                        richMessageService.handleUpdate(sessionStore.currentState().keyForRoute(address).keyId, hint);
                                    } catch (Exception e) {
                                        if (e instanceof InterruptedException) {
                                            Thread.currentThread().interrupt();
                                        }
                                    }
                                }
                            }
                        }
                    } finally {
                        Arrays.fill(capsule, 0, capsule.length, (byte) 0);
                    }
                    return published;
                }
            }
        }
        return false;
    }

    public RecoveryInboxRecord loadInbox(String idHex) {
        byte[] lookup = ((RecoveryStore) this.state).readEntry("return-inbox-".concat(idHex));
        if (lookup != null) {
            RecoveryInboxRecord result;
            try {
                result = Utils.parseInbox(lookup);
                ((ServiceSession) this.peers).currentState().keyForInbox(result.relayId, result.instanceId);
            } finally {
                Arrays.fill(lookup, 0, lookup.length, (byte) 0);
            }
            return result;
        }
        ThrowHelpers.throwCause(SyncStatus.STORAGE);
        return null;
    }

    public ArrayList listOrigins() {
        ArrayList entries = ((RecoveryStore) this.state).listByPrefix("return-origin-");
        ArrayList destination = new ArrayList<>(CollectionUtil.sizeOrDefault(entries));
        int size = entries.size();
        int i = 0;
        while (i < size) {
            Object item = entries.get(i);
            i++;
            ValuePair record = (ValuePair) item;
            String key = (String) record.first;
            byte[] bytes = (byte[]) record.second;
            ValuePair origin;
            try {
                String grantId = StringUtils.stripPrefix(key, "return-origin-");
                CborOptions limits = TableProtocol.DEFAULT_OPTIONS;
                CborValue value = TableProtocol.decodeCborLimited(bytes, limits);
                boolean canonical = Arrays.equals(TableProtocol.encodeCbor(value, limits), bytes);
                SyncStatus storage = SyncStatus.STORAGE;
                if (!canonical) {
                    throw new RecoveryOperationRejectedException(storage);
                }
                RecoveryWriteGrantEntry entry = ProtocolCodecs.parseConsent(value);
                origin = new ValuePair(grantId, entry);
            } catch (Throwable e) {
                ByteArrays.wipe(bytes);
                throw e;
            }
            Arrays.fill(bytes, 0, bytes.length, (byte) 0);
            destination.add(origin);
        }
        return destination;
    }

    public Envelope signMessage(Map rawMessage) {
        try {
            Map message = PayloadCodec2.normalize(rawMessage);
            boolean senderMatches = Objects2.safeEquals(MapUtils.getValueOrThrow(message, "sender"), (String) this.state);
            byte[] sigBytes = null;
            if (senderMatches) {
                if (((Set) this.peers).contains(MapUtils.getValueOrThrow(message, "recipient"))) {
                    byte[] msgBytes = PayloadCodec2.serialize(message);
                    byte[] keyBytes = ((IdentityKeyPair) this.store).privateKey.toBytes();
                    Envelope signed;
                    try {
                        FlagOption decoded = KeyAlgorithms.decodeSignature(keyBytes);
                        SeedHolder signingKey;
                        if (decoded instanceof SeedHolder) {
                            signingKey = (SeedHolder) decoded;
                        } else {
                            signingKey = null;
                        }
                        if (signingKey == null) {
                            throw new IllegalArgumentException("Invalid Cerchia signing key");
                        }
                        SizedOutputBuffer signer = new SizedOutputBuffer(4);
                        if ((Object) signingKey instanceof KeyUsage2) {
                            throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                        }
                        Providers.ensureInit();
                        signer.reset();
                        signer.write(msgBytes, 0, msgBytes.length);
                        if (signingKey == null) {
                            throw new IllegalStateException("Ed25519Signer not initialised for signature generation.");
                        }
                        sigBytes = signer.computeMac(signingKey);
                        signed = new Envelope(message, sigBytes);
                    } catch (Throwable e) {
                        Arrays.fill(msgBytes, 0, msgBytes.length, (byte) 0);
                        Arrays.fill(keyBytes, 0, keyBytes.length, (byte) 0);
                        if (sigBytes != null) {
                            Arrays.fill(sigBytes, 0, sigBytes.length, (byte) 0);
                        }
                        throw e;
                    }
                    Arrays.fill(msgBytes, 0, msgBytes.length, (byte) 0);
                    Arrays.fill(keyBytes, 0, keyBytes.length, (byte) 0);
                    Arrays.fill(sigBytes, 0, 64, (byte) 0);
                    return signed;
                }
                ErrorReporter.fail("Unknown Cerchia recipient");
                return null;
            }
            ErrorReporter.fail("Cerchia sender mismatch");
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
