package unnamed;

import android.os.Handler;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * One action out of several, selected by {@code kind}; the other fields hold the values
 * that action works on.
 */
public final class DispatchTask implements KotlinFunction0 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchTask(KotlinFunction0 condition, RelationCoordinator coordinator, String account) {
        kind = 2;
        first = condition;
        third = coordinator;
        second = account;
    }

    private final Object sealReciprocalResponse() {
        ConnectionHolder holder = (ConnectionHolder) first;
        ExchangeContext context = (ExchangeContext) second;
        RecoveryChallenge challenge = (RecoveryChallenge) third;
        Object value = ((BoxedResult) holder.client.runAction(new MultiActionFunction(holder, context, challenge))).S;
        RelayProtocol2.rethrowIfFailed(value);
        RecoveryReciprocalResponse response = (RecoveryReciprocalResponse) value;
        byte[] prefix = ExchangeCapsule.PREFIX;
        SessionKeyHolder session = context.session;
        byte[] challengeKey = challenge.proof.keyParams.requestId.bytes();
        byte[] payload = response.payload;
        byte[] payloadCopy = Arrays.copyOf(payload, payload.length);
        try {
            SessionKeyHolder copy = session.copy();
            byte[] proof = ReciprocalProof.parseResponse(copy, challengeKey, payloadCopy).payload;
            return ExchangeCapsule.seal(copy, "RECIPROCAL_POP_RESPONSE", Arrays.copyOf(proof, proof.length));
        } catch (RecoveryWireException g) {
            throw g;
        } catch (Exception e) {
            ErrorReporter.report(RejectReason.SCHEMA);
            return null;
        }
    }

    private final Object sendNote() {
        ExchangeContext context = (ExchangeContext) first;
        ConnectionHolder holder = (ConnectionHolder) second;
        byte[] note = (byte[]) third;
        boolean initiator = context.isProposer;
        ExchangeKeyBundle bundle = (ExchangeKeyBundle) context.session.target;
        // The initiator and the responder use opposite keys of the pair.
        KeyMaterial key = initiator ? (KeyMaterial) bundle.keys.right : (KeyMaterial) bundle.keys.left;
        holder.client.send(context.request().header.target.address.value, WireCodec.encodeKey(key),
                WireCodec.encodeRequest(context.request()), note, null, null, bundle.params.version);
        return UnitType.a;
    }

    private final Object writeChecked() {
        try {
            KotlinFunction0 condition = (KotlinFunction0) first;
            RelayConnection connection = (RelayConnection) second;
            byte[] data = (byte[]) third;
            boolean allowed = (Boolean) condition.a();
            ConnectionErrorCode revoked = ConnectionErrorCode.REVOKED;
            if (!allowed) {
                RelayProtocol2.failWith(revoked);
                throw null;
            }
            LegacyRelayConnection legacy = connection.legacyConnection;
            if (legacy != null) {
                legacy.ensureReady();
                legacy.output.write(data);
                if (!(Boolean) condition.a()) {
                    RelayProtocol2.failWith(revoked);
                    throw null;
                }
                return UnitType.a;
            }
            Failures.fail("Required value was null.");
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private final Object startPairing() {
        RelayClient client = (RelayClient) first;
        CompletableFuture result = (CompletableFuture) second;
        PairingTask task = (PairingTask) third;
        CompletableFuture started;
        try {
            started = (CompletableFuture) task.a();
        } catch (Exception e) {
            started = new CompletableFuture<>();
            started.completeExceptionally(ProtocolUtil.toProtocolError(e));
        }
        PendingCompletion completion = new PendingCompletion(result, client);
        started.whenComplete(new BiConsumerDispatcher(completion, 26));
        return UnitType.a;
    }

    private final Object isLaneOpen() {
        NotifyRouter router = (NotifyRouter) first;
        Lane lane = (Lane) second;
        KotlinFunction0 probe = (KotlinFunction0) third;
        return router.isSessionReady(lane) && (Boolean) probe.a();
    }

    private final Object reportFailure() {
        SlhDsaSigner signer = (SlhDsaSigner) first;
        String name = (String) second;
        Throwable error = (Throwable) third;
        if ((Boolean) ((SwitchSupplier) signer.publicKey).a() && ((RosterIndex) signer.context).contains(name)) {
            ((SwitchingTask) (Object) signer.seed).d(error);
        }
        return UnitType.a;
    }

    private final Object runBranch() {
        SlhDsaSigner signer = (SlhDsaSigner) first;
        KotlinFunction0 whenEnabled = (KotlinFunction0) second;
        KotlinFunction0 whenDisabled = (KotlinFunction0) third;
        if ((Boolean) ((SwitchSupplier) signer.publicKey).a()) {
            whenEnabled.a();
        } else {
            whenDisabled.a();
        }
        return UnitType.a;
    }

    @Override
    public final Object a() {
        try {
            switch (kind) {
                case 0: {
                    TableController controller = (TableController) first;
                    String name = (String) second;
                    controller.submit(name, (RequestCallback) third, new ForwardingCallback(controller, name, 2));
                    return UnitType.a;
                }
                case 1: {
                    TableController tableController = (TableController) first;
                    RecoveryFileEntry recoveryFileEntry = (RecoveryFileEntry) second;
                    TaggedCallback taggedCallback = (TaggedCallback) third;
                    UnitType result = UnitType.a;
                    AtomicLong generationCounter = tableController.generation;
                    Handler handler = tableController.mainHandler;
                    long generation = generationCounter.get();
                    long revision = tableController.revision.get();
                    AppSession session = tableController.session;
                    if (tableController.presentEntries(session, ListFactory.listOf(recoveryFileEntry)).contains(recoveryFileEntry)) {
                        try {
                            session.deleteEntry(recoveryFileEntry, new RuleEvaluation(tableController, session, 1));
                        } catch (Throwable ignored) {
                            // A failed deletion is ignored; the callback is notified either way.
                        }
                        handler.post(new CallbackRunnable(taggedCallback, 0));
                    } else {
                        String scope = recoveryFileEntry.scope;
                        String entryName = recoveryFileEntry.name;
                        LocalObject stored = session.loadEntry(recoveryFileEntry.index, scope, entryName);
                        if (stored.key.equals(recoveryFileEntry.expectedKey)) {
                            if (TableController.isCurrent(tableController, generation, revision, session)
                                    && !tableController.presentEntries(session, ListFactory.listOf(recoveryFileEntry)).contains(recoveryFileEntry)) {
                                ObjectDescription cardKey = stored.key;
                                byte[] data = stored.data.bytes();
                                SessionGuard guard = new SessionGuard(tableController, generation, revision, session);
                                AtomicLong expiry = new AtomicLong(Long.MAX_VALUE);
                                SecureBuffer buffer = new SecureBuffer(cardKey, true, data, guard, null, expiry, null, null, null, 0, 4032);
                                SecureBuffer previous = tableController.buffers.put("gift:".concat(entryName), buffer);
                                if (previous != null) {
                                    previous.close();
                                }
                                handler.post(new RefreshTask(buffer, taggedCallback, 14));
                            } else {
                                handler.post(new CallbackRunnable(taggedCallback, 1));
                            }
                        } else {
                            Failures.fail("Check failed.");
                            result = null;
                        }
                    }
                    return result;
                }
                case 2: {
                    KotlinFunction0 condition = (KotlinFunction0) first;
                    RelationCoordinator coordinator = (RelationCoordinator) third;
                    String account = (String) second;
                    if ((Boolean) condition.a()) {
                        AbstractMap retirements = coordinator.pendingReleases;
                        InvitationJournal invitationJournal = coordinator.repository;
                        retirements.remove(account);
                        ReleaseAction release = coordinator.controlState.remove(account);
                        if (release != null) {
                            coordinator.retire(release.key, true);
                        }
                        coordinator.recoveryGrants.remove(account);
                        ControlEntry entry = invitationJournal.find(account);
                        if (entry != null) {
                            invitationJournal.revoke(account, entry.version, condition);
                            return UnitType.a;
                        }
                    } else {
                        Failures.fail("Check failed.");
                    }
                    return null;
                }
                case 3: {
                    RelationCoordinator coordinator = (RelationCoordinator) first;
                    String account = (String) second;
                    ControlAuth auth = (ControlAuth) third;
                    if (!coordinator.active) {
                        Failures.fail("Check failed.");
                        return null;
                    }
                    List packets = (List) coordinator.bodyLoader.d(account);
                    try {
                        if (packets.size() > 1024) {
                            throw new IllegalStateException("Check failed.");
                        }
                        Set failureReasons = RelationCoordinator.openFailureReasons;
                        int size = CollectionUtil.sizeOf(packets);
                        ArrayList encoded = new ArrayList<>(size);
                        Iterator packetIterator = packets.iterator();
                        while (packetIterator.hasNext()) {
                            encoded.add(ProtocolCodecs.hashControlPacket((ControlPacket) packetIterator.next()));
                        }
                        Set received = ListUtil.toSet(encoded);
                        ControlEntry existing = coordinator.repository.find(account);
                        Set pending;
                        if (existing != null) {
                            pending = existing.pending();
                        } else {
                            pending = null;
                        }
                        Set missing = SetOps.difference(pending == null ? EmptySets.S : pending, received);
                        String witness = (String) coordinator.recoveryGrants.get(account);
                        if (witness != null && !received.contains(witness)) {
                            Lease lease = (Lease) coordinator.leases.get(account);
                            if (lease != null) {
                                Key5 leaseKey = lease.key;
                                if (leaseKey != null) {
                                    coordinator.retire(leaseKey, true);
                                    coordinator.controlState.setActive(leaseKey, false);
                                }
                            }
                            coordinator.recoveryGrants.remove(account);
                            coordinator.controlState.clearFlag(account, EntryFlag.RECOVERY_WITNESS, coordinator.generation);
                        }
                        boolean isEmpty = missing.isEmpty();
                        InvitationJournal invitationJournal = coordinator.repository;
                        ControlEntry updated;
                        if (isEmpty) {
                            synchronized (invitationJournal) {
                                updated = invitationJournal.create(account, received, EmptySets.S, new NoopSupplier(28));
                            }
                        } else {
                            ControlEntry current = invitationJournal.find(account);
                            if (current == null) {
                                throw new IllegalStateException("Required value was null.");
                            }
                            if (!SetOps.difference(current.pending(), received).equals(missing) || !(Boolean) auth.a()) {
                                throw new IllegalStateException("Check failed.");
                            }
                            Lease lease = (Lease) coordinator.leases.get(account);
                            if (lease != null) {
                                Key5 leaseKey = lease.key;
                                if (leaseKey != null) {
                                    coordinator.retire(leaseKey, true);
                                    coordinator.controlState.setActive(leaseKey, false);
                                }
                            }
                            Number sequence = (Long) coordinator.committedSequences.get(account);
                            if (sequence != null) {
                                long sequenceValue = sequence.longValue();
                                long epoch = coordinator.generation;
                                Key5 pendingKey = new Key5(epoch, sequenceValue, account);
                                coordinator.retire(pendingKey, true);
                                coordinator.controlState.setActive(pendingKey, false);
                            }
                            String currentWitness = (String) coordinator.recoveryGrants.get(account);
                            if (currentWitness != null && missing.contains(currentWitness)) {
                                coordinator.recoveryGrants.remove(account);
                                coordinator.controlState.clearFlag(account, EntryFlag.RECOVERY_WITNESS, coordinator.generation);
                            }
                            updated = coordinator.repository.update(account, current.version, received, missing, auth);
                        }
                        coordinator.controlState.commit(updated.version, updated.count(), account);
                        LocalQuietRetirement retirement = (LocalQuietRetirement) coordinator.pendingReleases.get(account);
                        if (retirement != null && (retirement.version != updated.version || retirement.count != updated.count()
                                || !updated.pending().isEmpty())) {
                            coordinator.pendingReleases.remove(account);
                        }
                        Lease activeLease = (Lease) coordinator.leases.get(account);
                        if (activeLease != null) {
                            coordinator.schedule(activeLease);
                            return UnitType.a;
                        }
                        return null;
                    } finally {
                        Iterator wipeIterator = packets.iterator();
                        while (wipeIterator.hasNext()) {
                            ByteArrays.wipe(((ControlPacket) wipeIterator.next()).body);
                        }
                    }
                }
                case 4: {
                    RelationCoordinator coordinator = (RelationCoordinator) first;
                    String account = (String) second;
                    String witness = (String) third;
                    ControlEntry entry = coordinator.repository.find(account);
                    if (entry != null && entry.members.containsKey(witness)) {
                        coordinator.recoveryGrants.put(account, witness);
                        coordinator.markEntry(account, EntryFlag.RECOVERY_WITNESS);
                        Lease lease = (Lease) coordinator.leases.get(account);
                        if (lease != null) {
                            coordinator.schedule(lease);
                            return UnitType.a;
                        }
                    } else {
                        Failures.fail("Check failed.");
                    }
                    return null;
                }
                case 5: {
                    ControlSession session = (ControlSession) first;
                    RelationCoordinator coordinator = (RelationCoordinator) second;
                    Key5 key = (Key5) third;
                    ControlDemandState demand = session.getDemandState();
                    if (coordinator.isActive(key) && demand != null && demand.accepted) {
                        LeaseManager leases = coordinator.controlState;
                        String digest = demand.digest;
                        if (digest == null) {
                            Failures.fail("Required value was null.");
                            return null;
                        }
                        boolean opened = false;
                        synchronized (leases) {
                            Pattern pattern = Pattern.compile("[0-9a-f]{64}");
                            if (!pattern.matcher(digest).matches()) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            FlowState flow = leases.find(key);
                            if (flow != null && flow.phase == RelationState.OPENING) {
                                if (leases.now() < flow.deadline) {
                                    flow.origin = digest;
                                    flow.phase = RelationState.ACTIVE;
                                    flow.retryCount = 0;
                                    if (leases.tracking) {
                                        leases.opening.remove(key);
                                    }
                                    RetryBackoff backoff = leases.backoff;
                                    if (flow.windowMin == backoff.lastFailureTime) {
                                        backoff.failureCount = 0;
                                        backoff.nextRetryTime = 0L;
                                        backoff.stage = Math.min(backoff.initialStage, backoff.stage + 1);
                                    }
                                    flow.readPos = leases.now();
                                    flow.reset = false;
                                    opened = true;
                                } else if (leases.tracking) {
                                    leases.expire(flow);
                                }
                            }
                        }
                        if (opened && (Boolean) coordinator.predicate.d(key)) {
                            if (!coordinator.leases.containsKey(key.account)) {
                                String leaseDigest = demand.digest;
                                if (leaseDigest != null) {
                                    Lease lease = new Lease(key, session, leaseDigest);
                                    coordinator.leases.put(key.account, lease);
                                    coordinator.schedule(lease);
                                    return true;
                                }
                                Failures.fail("Required value was null.");
                            } else {
                                Failures.fail("Check failed.");
                            }
                            return null;
                        }
                    }
                    session.close();
                    coordinator.retire(key, true);
                    coordinator.controlState.setActive(key, false);
                    return false;
                }
                case 6: {
                    LegacyRelayConnection connection = (LegacyRelayConnection) first;
                    InputStream inputStream = (InputStream) second;
                    Transform transform = (Transform) third;
                    byte[] record = new byte[512];
                    int offset = 0;
                    try {
                        int read;
                        for (; offset < 512; offset += read) {
                            connection.checkNotRevoked();
                            read = inputStream.read(record, offset, 512 - offset);
                            if (read <= 0) {
                                RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
                                throw null;
                            }
                        }
                        return transform.d(record);
                    } finally {
                        Arrays.fill(record, 0, 512, (byte) 0);
                    }
                }
                case 7: {
                    byte[] data = (byte[]) first;
                    LegacyRelayConnection connection = (LegacyRelayConnection) second;
                    OutputStream outputStream = (OutputStream) third;
                    int offset = 0;
                    int chunk;
                    for (; offset < data.length; offset += chunk) {
                        connection.checkNotRevoked();
                        chunk = Math.min(16384, data.length - offset);
                        outputStream.write(data, offset, chunk);
                    }
                    outputStream.flush();
                    connection.checkNotRevoked();
                    return UnitType.a;
                }
                case 8: {
                    ConnectionErrorCode stateError = ConnectionErrorCode.STATE;
                    ConnectionErrorCode protocolError = ConnectionErrorCode.PROTOCOL;
                    LegacyRelayConnection connection = (LegacyRelayConnection) first;
                    byte[] request = (byte[]) second;
                    byte[] attachment = (byte[]) third;
                    Integer four = 4;
                    String protocol = connection.protocol;
                    int version;
                    switch (protocol) {
                        case "draranex-note/1":
                            version = 1;
                            break;
                        case "draranex-note/2":
                            version = 2;
                            break;
                        case "draranex-note/3":
                            version = 3;
                            break;
                        default:
                            RelayProtocol2.failWith(stateError);
                            throw null;
                    }
                    boolean extended = version != 1;
                    int batchSize;
                    if (version == 3) {
                        batchSize = 265216;
                    } else if (extended) {
                        batchSize = 263168;
                    } else {
                        batchSize = 2048;
                    }
                    if (connection.state.get() != SessionState2.OPEN || ++connection.attempts > 3 || request.length != 512) {
                        RelayProtocol2.failWith(stateError);
                        throw null;
                    }
                    byte[] magic = ByteArrays.copyOfRange(request, 0, 8);
                    String expectedMagic = HashUtil.concatIntMiddle(version, "DPNOTE", "\u0000");
                    Charset charset = KotlinCharsets.b;
                    byte[] bytes = expectedMagic.getBytes(charset);
                    if (!Arrays.equals(magic, bytes)) {
                        RelayProtocol2.failWith(protocolError);
                        throw null;
                    }
                    byte requestKind = request[8];
                    // Length of the attachment that must follow this request kind.
                    int attachmentSize;
                    if (version == 3) {
                        if (requestKind != 2) {
                            if (requestKind != 7) {
                                attachmentSize = 0;
                            } else {
                                attachmentSize = 263168;
                            }
                        } else {
                            attachmentSize = 2048;
                        }
                    } else if (requestKind == 2) {
                        attachmentSize = batchSize;
                    } else {
                        attachmentSize = 0;
                    }
                    if (requestKind < 1 || requestKind > (version == 3 ? 8 : extended ? 5 : 4)
                            || (attachment != null ? attachment.length : 0) != attachmentSize
                            || (attachment != null) != (attachmentSize > 0)) {
                        RelayProtocol2.failWith(protocolError);
                        throw null;
                    }
                    connection.writeAndWipe(connection.streams().outbound, Arrays.copyOf(request, request.length));
                    if (attachment != null) {
                        connection.writeAndWipe(connection.streams().outbound, Arrays.copyOf(attachment, attachment.length));
                    }
                    byte[] reply = (byte[]) LegacyRelayConnection.readRecord(connection, connection.streams().inbound, new RecordReader(15));
                    byte[] replyMagic = ByteArrays.copyOfRange(reply, 0, 8);
                    byte[] bytes2 = ("DPNRPL" + version + "\u0000").getBytes(charset);
                    if (Arrays.equals(replyMagic, bytes2)) {
                        int maxReplyKind = extended ? 6 : 5;
                        byte replyKind = reply[8];
                        if (1 <= replyKind && replyKind <= maxReplyKind) {
                            Set allowedEchoedKinds;
                            switch (requestKind) {
                                case 1:
                                case 6:
                                    allowedEchoedKinds = ProtocolUtil.singletonSet(1);
                                    break;
                                case 2:
                                case 7:
                                    allowedEchoedKinds = ProtocolUtil.singletonSet(2);
                                    break;
                                case 3:
                                    allowedEchoedKinds = ByteArrays.setOf(new Integer[]{3, four});
                                    break;
                                case 4:
                                case 8:
                                    allowedEchoedKinds = ProtocolUtil.singletonSet(5);
                                    break;
                                case 5:
                                    allowedEchoedKinds = ByteArrays.setOf(new Integer[]{four, 6});
                                    break;
                                default:
                                    allowedEchoedKinds = EmptySets.S;
                                    break;
                            }
                            if (!allowedEchoedKinds.contains((int) reply[8])) {
                                Arrays.fill(reply, 0, reply.length, (byte) 0);
                                RelayProtocol2.failWith(protocolError);
                                throw null;
                            }
                            byte[] batch;
                            if (reply[8] == 3) {
                                batch = new byte[batchSize];
                                int offset = 0;
                                int read;
                                for (; offset < batchSize; offset += read) {
                                    connection.checkNotRevoked();
                                    read = connection.streams().inbound.read(batch, offset, batchSize - offset);
                                    if (read <= 0) {
                                        RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
                                        throw null;
                                    }
                                }
                            } else {
                                batch = null;
                            }
                            return new ValuePair(reply, batch);
                        }
                    }
                    RelayProtocol2.failWith(protocolError);
                    throw null;
                }
                case 9: {
                    SecureSession2 secureSession = (SecureSession2) first;
                    byte[] request = (byte[]) second;
                    byte[] attachment = (byte[]) third;
                    String protocol = secureSession.protocol;
                    int version;
                    switch (protocol) {
                        case "draranex-note/1":
                            version = 1;
                            break;
                        case "draranex-note/2":
                            version = 2;
                            break;
                        case "draranex-note/3":
                            version = 3;
                            break;
                        default:
                            RelayProtocol2.failWith(ConnectionErrorCode.STATE);
                            throw null;
                    }
                    boolean extended = version != 1;
                    int batchSize;
                    if (version == 3) {
                        batchSize = 265216;
                    } else if (extended) {
                        batchSize = 263168;
                    } else {
                        batchSize = 2048;
                    }
                    if (secureSession.state.get() != ConnectionState4.OPEN || request.length != 512) {
                        RelayProtocol2.failWith(ConnectionErrorCode.STATE);
                        throw null;
                    }
                    byte[] magic = ByteArrays.copyOfRange(request, 0, 8);
                    byte[] bytes3 = HashUtil.concatIntMiddle(version, "DPNOTE", "\u0000").getBytes(KotlinCharsets.b);
                    if (!Arrays.equals(magic, bytes3)) {
                        RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                        throw null;
                    }
                    byte requestKind = request[8];
                    int attachmentSize;
                    if (version == 3) {
                        if (requestKind != 2) {
                            if (requestKind != 7) {
                                attachmentSize = 0;
                            } else {
                                attachmentSize = 263168;
                            }
                        } else {
                            attachmentSize = 2048;
                        }
                    } else if (requestKind == 2) {
                        attachmentSize = batchSize;
                    } else {
                        attachmentSize = 0;
                    }
                    if (requestKind < 1 || requestKind > (version == 3 ? 8 : extended ? 5 : 4)
                            || (attachment != null ? attachment.length : 0) != attachmentSize
                            || (attachment != null) != (attachmentSize > 0)) {
                        RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                        throw null;
                    }
                    SecureRecordState replayGuard = secureSession.sessionLimits;
                    synchronized (replayGuard) {
                        if (!replayGuard.open || request.length != 512) {
                            RelayProtocol2.failWith(ConnectionErrorCode.STATE);
                            throw null;
                        }
                        byte kind5 = request[8];
                        byte[] sender = ByteArrays.copyOfRange(request, 9, 73);
                        byte[] senderDigest;
                        try {
                            senderDigest = RelayProtocol2.sha256(sender);
                        } finally {
                            Arrays.fill(sender, 0, sender.length, (byte) 0);
                        }
                        try {
                            // Only the same sender may repeat kind 5 beyond the first three records.
                            if (replayGuard.counter == 0) {
                                boolean repeatable;
                                if (replayGuard.primary && ByteArrays.setOf(new Integer[]{3, 5}).contains((int) kind5)) {
                                    repeatable = true;
                                } else {
                                    repeatable = false;
                                }
                                replayGuard.active = repeatable;
                                if (repeatable) {
                                    replayGuard.firstDigest = Arrays.copyOf(senderDigest, senderDigest.length);
                                }
                            } else if (kind5 == 5) {
                                byte[] firstDigest = replayGuard.firstDigest;
                                if (firstDigest == null || !MessageDigest.isEqual(firstDigest, senderDigest)) {
                                    replayGuard.active = false;
                                }
                            } else {
                                replayGuard.active = false;
                            }
                            int count = replayGuard.counter;
                            if (count >= 64 || count >= 3 && !replayGuard.active) {
                                RelayProtocol2.failWith(ConnectionErrorCode.STATE);
                                throw null;
                            }
                            replayGuard.counter = count + 1;
                        } finally {
                            Arrays.fill(senderDigest, 0, senderDigest.length, (byte) 0);
                        }
                    }
                    CompletableFuture sent = secureSession.send(Arrays.copyOf(request, request.length));
                    MultiActionFunction sendAttachment = new MultiActionFunction(attachment, secureSession, 5);
                    CompletableFuture afterAttachment = sent.thenCompose(new TaggedFunction(sendAttachment, 22));
                    SessionStep step = new SessionStep(secureSession, 11);
                    CompletableFuture afterStep = afterAttachment.thenCompose(new TaggedFunction(step, 23));
                    ResponseValidator validator = new ResponseValidator(requestKind, version, secureSession, batchSize);
                    return afterStep.thenCompose(new TaggedFunction(validator, 24));
                }
                case 10: {
                    SecureSession2 secureSession = (SecureSession2) first;
                    byte[] data = (byte[]) second;
                    KotlinFunction0 next = (KotlinFunction0) third;
                    if (secureSession.state.get() != ConnectionState4.READY) {
                        RelayProtocol2.failWith(ConnectionErrorCode.STATE);
                        throw null;
                    }
                    return secureSession.requireTransport().send(next, data);
                }
                case 11:
                    return sealReciprocalResponse();
                case 12: {
                    HashMap hashMap = (HashMap) first;
                    String key = (String) second;
                    ConnectionHolder holder = (ConnectionHolder) third;
                    String value = (String) hashMap.get(key);
                    if (value != null) {
                        holder.noteHandler.d(value);
                    }
                    return UnitType.a;
                }
                case 13:
                    return sendNote();
                case 14: {
                    RecoverySupervisor supervisor = (RecoverySupervisor) first;
                    SupervisorPermit permit = (SupervisorPermit) second;
                    KotlinFunction0 next = (KotlinFunction0) third;
                    supervisor.checkAccepted(supervisor.findContactById(permit.account), permit.certificate, permit.device, permit.relation);
                    next.a();
                    return UnitType.a;
                }
                case 15:
                    return writeChecked();
                case 16:
                    return startPairing();
                case 17:
                    return isLaneOpen();
                case 18:
                    return reportFailure();
                case 19:
                    return runBranch();
                default: {
                    SwitchSupplier enabled = (SwitchSupplier) first;
                    Controller controller = (Controller) second;
                    SwitchSupplier circles = (SwitchSupplier) third;
                    boolean accepted = false;
                    if ((Boolean) enabled.a()) {
                        Object outcome;
                        try {
                            CircleState state = Decoder.decode(controller, (List) circles.a());
                            outcome = state != null && (state == CircleState.ACCEPTED || state == CircleState.ACTIVE);
                        } catch (Throwable e) {
                            outcome = new ResultFailureValue(e);
                        }
                        Boolean fallback = Boolean.FALSE;
                        if ((Boolean) (outcome instanceof ResultFailureValue ? fallback : outcome)) {
                            accepted = true;
                        }
                    }
                    return accepted;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public DispatchTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
