package unnamed;

import java.util.ArrayList;
import java.util.Map;

/**
 * Decompiled lambdas of the live group, relay and vault code (mode picks the case). Each case is a
 * check or a guarded run that its caller hands on as a Task:
 * 0 a recovery kit blob is read with a passphrase (a restore's first step) and yields its sequence;
 * 2 a key is derived from a passphrase: the passphrase bytes signed with the account kit's key;
 * 11 a session journal's bootstrap frames (identity, both slots, marker) are written under its
 * writer lock, unless a concurrent bootstrap wrote them already; an I/O failure is the result;
 * 12 one plain call frame is sealed on a live call channel for the relay path;
 * 18 a pair reply echoing a reservation status goes out on a notify client;
 * 22 a DATA ticket is given back: its hold on the reservation and the open stream are released;
 * 24 the vault is opened again for an account, while the caller's lease is still held;
 * 25 a block runs over the unlocked account's signing profile;
 * 10 a session journal's artifacts are deleted under its writer lock, while cleanup is still
 * authorized;
 * 13 a live request may go out while the peer is alive, the caller still wants it and the held
 * content window, if any, is still open;
 * 14 the task runs only while the dispatcher runs under the same epoch it was started in;
 * 15 a peer's request is served by the share session and answered with a reply frame;
 * 16 an owner's comment is stored only while its session is open, still the one it was written
 * in, and its object is not withdrawn;
 * 19 a routed request may keep waiting while the caller's check and the shared secret's identity
 * check hold and the channel is still ready;
 * 26 the dispatcher still runs under an enabled epoch.
 */
public final class DispatchTask4 implements Task {
    public final Object first;
    public final Object second;
    public final Object third;
    public final boolean flag;
    public final int mode;

    public DispatchTask4(Object first, Object second, Object third, int mode) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = false;
        this.mode = mode;
    }

    public DispatchTask4(int mode, Object first, Object second, Object third, boolean flag) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = flag;
        this.mode = mode;
    }

    private static boolean holds(Object check) {
        return check == null || ((Boolean) ((Task) check).invoke()).booleanValue();
    }

    /**
     * Serves one request a peer sent to this member. Each kind is checked by the share session,
     * which also keeps what the request leaves behind (a notice, a comment, an offer, a receipt);
     * a check that fails throws RejectedOperationException, which the caller answers as an
     * ERROR_REPLY.
     */
    private static ReplyFrame serve(Dispatcher dispatcher, Task live, LivePacket request) {
        String kind = request.kind;
        if (kind.equals("TIME_PROBE")) {
            return new ReplyFrame("TIME_REPLY", new CborInteger(dispatcher.clock.now()), live);
        }
        ShareSession session = dispatcher.currentSession();
        // A relayed COPY_ACCEPT arrives sealed, with its fill beside the envelope.
        Envelope envelope = RpcCodec.decodeEnvelope(request.payload, dispatcher.relayed && kind.equals("COPY_ACCEPT"));
        switch (kind) {
            case "PRESENCE_REQUEST":
                return new ReplyFrame("ACTION_REPLY", RpcCodec.encodeEnvelope(session.answerPresence(envelope)), live);
            case "VIEW_RENEW":
                return new ReplyFrame("ACTION_REPLY", RpcCodec.encodeEnvelope(session.renewView(envelope)), live);
            case "COMMENT":
                return new ReplyFrame("ACTION_REPLY", RpcCodec.encodeEnvelope(takeComment(session, envelope)), live);
            case "COPY_ACCEPT":
                return transferReply(session.acceptCopy(envelope), live);
            case "OPEN":
                return transferReply(session.openObject(envelope), live);
            case "RECEIPT":
                session.acceptReceipt(envelope);
                return new ReplyFrame("EMPTY_REPLY", CborNull.INSTANCE, live);
            case "COPY_OFFER": {
                session.checkCopyOffer(envelope);
                // The offer waits here, by delivery id, until the user keeps the copy or the
                // session drops it.
                synchronized (dispatcher.envelopes) {
                    dispatcher.envelopes.put(MapUtil.getValue(envelope.fields, "delivery"), envelope);
                }
                return new ReplyFrame("EMPTY_REPLY", CborNull.INSTANCE, live);
            }
            case "TABLE_LINE": {
                synchronized (session) {
                    Map fields = ShareSession.receiveRequest(session, envelope, "TABLE_LINE", SetFactories.setOf("text"));
                    String text = (String) MapUtil.getValue(fields, "text");
                    ShareSession.checkTitle(text);
                    session.checkUtf8Length(340, text);
                    session.rememberNotice(new Notice((String) MapUtil.getValue(fields, "id"), (String) MapUtil.getValue(fields, "sender"), text),
                            session.requireSession());
                }
                return new ReplyFrame("EMPTY_REPLY", CborNull.INSTANCE, live);
            }
            case "COMMENTS": {
                ArrayList comments = new ArrayList();
                synchronized (session) {
                    Map fields = ShareSession.receiveRequest(session, envelope, "COMMENTS", SetFactories.setOf("object"));
                    String objectId = (String) MapUtil.getValue(fields, "object");
                    session.findLocalObject(objectId);
                    for (Object record : session.commentsFor(objectId)) {
                        session.validateEntry((StoredRecord) record);
                        comments.add(RpcCodec.encodeEnvelope(ShareSession.parseSignedEntry((StoredRecord) record)));
                    }
                }
                return new ReplyFrame("COMMENTS_REPLY", new CborArray(comments), live);
            }
            case "CATALOG": {
                ArrayList cards = new ArrayList();
                ContentProfile profile = session.profile;
                synchronized (session) {
                    Map fields = ShareSession.receiveRequest(session, envelope, "CATALOG", EmptySet.INSTANCE);
                    String requester = (String) MapUtil.getValue(fields, "sender");
                    for (Object item : session.listCatalog()) {
                        CatalogEntry entry = (CatalogEntry) item;
                        // A thing reserved for the requester goes out as reserved false; one
                        // reserved for someone else as reserved true.
                        cards.add(new TableCard(entry.object, entry.shown, entry.commentCount,
                                entry.reserved && !requester.equals(entry.audience), entry.audience));
                    }
                }
                return new ReplyFrame("CATALOG_REPLY",
                        RpcCodec.encodeTableCards(cards, profile, profile == ContentProfile.PRODUCT_TEXT_PHOTO_PDF_V1), live);
            }
            default:
                throw new RejectedOperationException(ErrorCode3.INVALID);
        }
    }

    /** The grant and the object bytes; the bytes are cleared once they are encoded. */
    private static ReplyFrame transferReply(Pair granted, Task live) {
        byte[] payload = (byte[]) granted.second;
        try {
            return new ReplyFrame("TRANSFER_REPLY", RpcCodec.buildMap(
                    new ValuePair("authorization", RpcCodec.encodeEnvelope((Envelope) granted.first)),
                    new ValuePair("payload", new CborByteString(payload.clone()))), live);
        } finally {
            java.util.Arrays.fill(payload, (byte) 0);
        }
    }

    /**
     * Keeps a peer's COMMENT on one of our objects and returns the COMMENT_RECEIPT. The comment
     * must name the object's current digest and revision, its text is 1 to 90 code points and at
     * most 220 UTF-8 bytes, and an object holds at most 32 comments.
     */
    private static Envelope takeComment(ShareSession session, Envelope envelope) {
        synchronized (session) {
            Map fields = ShareSession.receiveRequest(session, envelope, "COMMENT",
                    ByteArrays.setOf(new String[]{"object", "digest", "revision", "text"}));
            String objectId = (String) MapUtil.getValue(fields, "object");
            ObjectDescription object = session.parseObject(session.findLocalObject(objectId).fields);
            if (!Compare.equal(fields.get("digest"), object.digest) || !Compare.equal(fields.get("revision"), String.valueOf(object.revision))) {
                throw new RejectedOperationException(ErrorCode3.STALE);
            }
            String text = (String) MapUtil.getValue(fields, "text");
            if (TextChecks.isBlank(text) || text.codePointCount(0, text.length()) > 90) {
                throw new RejectedOperationException(ErrorCode3.LIMIT);
            }
            session.checkUtf8Length(220, text);
            if (session.commentsFor(objectId).size() >= 32) {
                throw new RejectedOperationException(ErrorCode3.LIMIT);
            }
            session.persist(ShareSession.toRecord("comment:" + MapUtil.getValue(fields, "id"), "COMMENT", envelope, new byte[0]),
                    new StoreCallback(session, 4));
            return session.buildReceipt("COMMENT_RECEIPT", envelope);
        }
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                RecoveryKitStore store = (RecoveryKitStore) this.first;
                return store.withPassphrase((char[]) this.third, new SwitchTask2(store, (byte[]) this.second, 0));
            }
            case 2: {
                // The recovery file of the stored account, sealed with the seed of the words given.
                RecoveryKitStore store = (RecoveryKitStore) this.first;
                return store.withPassphrase((char[]) this.second, new SwitchTask2(store, null, 29));
            }
            case 12:
                return Dispatcher.sealCallFrame((Slot) this.first, this.second, (byte[]) this.third);
            case 18: {
                RelayNotifyClient client = (RelayNotifyClient) this.first;
                return client.submitRequest(null, null,
                        new CallbackDispatcher(client, (RelayNotifyPairEvent) this.third, (ReservationStatus) this.second, 13));
            }
            case 22: {
                ReservationHandle capability = (ReservationHandle) this.first;
                capability.metadata.remove(((ValueHolder) this.second).value);
                capability.activeCount.decrementAndGet();
                ((Connection2) this.third).openCount.decrementAndGet();
                return Unit.INSTANCE;
            }
            case 24: {
                SecureVault vault = (SecureVault) this.first;
                String accountId = (String) this.second;
                RecoveryKitStore store = vault.store;
                synchronized (store) {
                    // The stored record is read again; it must still be this account's.
                    store.refresh(null);
                    AccountRecord current = store.record;
                    if (current == null || !current.namespace.equals(accountId)) {
                        throw new AccountOperationException(ProtocolErrorCode.NOT_FOUND);
                    }
                    new VaultCallback(vault, (AccountLiveLease) this.third, 1).invoke();
                    return store.getStatus(null);
                }
            }
            case 25: {
                SecureVault vault = (SecureVault) this.first;
                Object block = this.third;
                RecoveryKitStore store = vault.identityStore;
                EnrollmentDraft enrollment;
                synchronized (store) {
                    enrollment = (EnrollmentDraft) store.runExclusive(vault.wrapCallbacks((Reporter) this.second),
                            new DispatchTask4(store, null, null, 27));
                }
                // The signing keys are loaded as a live lease loads them, and must match the
                // enrolled certificate.
                android.content.Context context = vault.getContext();
                InstallationIdentity installation = new InstallationStore(context, enrollment.accountId).loadIdentity();
                IdentityKeyPair keys = new IdentityVault(context, installation.deviceId,
                        Curve25519Field.namespaceSecret(enrollment.accountId), enrollment.accountId).loadIdentity();
                if (!enrollment.certificate.identity.equals(installation.deviceId)) {
                    Failures.raise(ProtocolErrorCode.PIN_MISMATCH);
                    return null;
                }
                ProfileSource profile = new ProfileSource(keys, enrollment.descriptor, enrollment.certificate, enrollment.accountId);
                return block instanceof Transform ? ((Transform) block).invoke(profile) : ((Action2) block).invoke(profile);
            }
            case 10: {
                Condition condition = (Condition) this.first;
                java.util.Set allowed = (java.util.Set) this.second;
                JournalStore store = (JournalStore) this.third;
                // Under the writer lock, and only while the cleanup is still authorized, every
                // journal artifact but the lock file itself is deleted.
                if (!(Boolean) condition.evaluate()) {
                    ThrowHelpers.throwIllegalState("Session cleanup authority changed");
                    return null;
                }
                try {
                    JournalStore.checkJournalArtifacts(store, allowed);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
                for (Object name : allowed) {
                    java.io.File artifact = store.artifactFile((String) name);
                    if (!"writer.lock".equals(name) && artifact.exists() && !artifact.delete()) {
                        ThrowHelpers.throwIllegalState("Check failed.");
                        return null;
                    }
                }
                return Unit.INSTANCE;
            }
            case 11: {
                JournalStore store = (JournalStore) this.first;
                byte[][] frames = (byte[][]) this.second;
                try {
                    if (!store.artifactFile("identity.bin").exists()) {
                        store.writeFrame(store.artifactFile("identity.bin"), frames[0]);
                        store.writeFrame(store.slotFile(0), frames[1]);
                        store.writeFrame(store.slotFile(1), frames[2]);
                        store.writeFrame(store.artifactFile("marker.bin"), frames[3]);
                    }
                    return null;
                } catch (java.io.IOException e) {
                    return e;
                }
            }
            case 13: {
                LocalDeadlineWindow window = (LocalDeadlineWindow) this.third;
                return Boolean.valueOf(holds(this.first) && holds(this.second) && (window == null || window.isOpen()));
            }
            case 14: {
                Task task = (Task) this.first;
                Dispatcher dispatcher = (Dispatcher) this.second;
                Object epoch = this.third;
                if (dispatcher.running.get() && dispatcher.epoch.get() == epoch) {
                    return task.invoke();
                }
                Log.raise(ErrorCode3.NOT_PRESENT);
                return null;
            }
            case 15:
                return serve((Dispatcher) this.first, (Task) this.second, (LivePacket) this.third);
            case 16: {
                ShareSession session = (ShareSession) this.first;
                return Boolean.valueOf(!session.closed && Compare.equal(session.session, this.second)
                        && !session.withdrawn.contains(this.third));
            }
            case 26: {
                Dispatcher dispatcher = (Dispatcher) this.first;
                return Boolean.valueOf(dispatcher.running.get() && ((SocialEpoch) dispatcher.epoch.get()).enabled);
            }
            case 19: {
                SharedSecret secret = (SharedSecret) this.second;
                RoutedChannel channel = (RoutedChannel) this.third;
                return Boolean.valueOf(holds(this.first) && holds(secret.identity) && channel.isReady());
            }
            case 27:
                return ((RecoveryKitStore) this.first).loadDeviceState(null);
            case 29:
                // A store write may go on while the share session is open.
                return Boolean.valueOf(!((ShareSession) this.first).closed);
            case 28: {
                // A kept gift copy is stored in one transaction of the table's channel.
                Dispatcher channel = (Dispatcher) this.first;
                return channel.runInTransaction(new ContentTask(channel, (String) this.second, 5));
            }
            default:
                throw new IllegalStateException("DispatchTask4 mode " + this.mode);
        }
    }
}
