/*
 * Keeps a device's local recovery inboxes in an encrypted record store, under names built from
 * prefixes such as inbox-, grant-, closed-inbox-, return- and activity-, and drives them against
 * relays through one ServiceSession. A contact's inbox is written by prepareInbox without a grant,
 * confirmed on its relay and granted by grantAccess, listed through loadSnapshots and
 * filterClosed, and deleted on the relay by retireInboxes or closeIfGone, which leave a
 * closed-inbox marker. resumeConferenceReturn and runMaintenance publish and retry returns through
 * the shared CerchiaLedger and InboxSweeper, and time their retries through backoffTable, whose
 * entries they touch only while holding its monitor. Every method that calls usable fails with
 * STALE once close has run or the guard is no longer active.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gestisce le inbox di recupero locali, le relative grant e i ritorni verso il relay.
 */
public final class InboxSession implements AutoCloseable {
    public long lastRunTime;
    /** Where the next poll of the close keys starts; each poll moves it on, so the keys are taken in turn. */
    public long pollCursor;
    public final Context context;
    public final SecureVault store;
    public final SyncJob keyProvider;
    public final RecoveryGuard guard;
    public final WallClock clock;
    public final ProtocolDispatcher listener;
    public final NoopSupplier policy;
    /**
     * Starts true and is cleared only by close; isCurrent reads it, so once it is false every
     * method that calls usable throws STALE.
     */
    public final AtomicBoolean open;
    /**
     * Bytes obtained from the vault; their hex form names the encrypted store and is passed along
     * with the account id, and close wipes them as its last step.
     */
    public final byte[] key;
    public final RecoveryStore blobStore;
    public final ServiceSession peerChecker;
    public final CerchiaLedger outbox;
    /**
     * Keys that recordActivity treats as pending: their recorded last-seen time is raised to at
     * least the time passed in.
     */
    public final ConcurrentHashMap.KeySetView<String, Boolean> pendingIds;
    public final ConcurrentHashMap.KeySetView<String, Boolean> knownIds;
    public final InboxSweeper inboxes;
    public final SessionUpdater notifier;
    /**
     * Retry timers keyed by inbox or context id; resumeConferenceReturn and runMaintenance read
     * and replace its entries only inside a synchronized block on this holder.
     */
    public final BackoffHolder backoffTable;
    public final DualHolder cryptoFactory;
    public final AtomicBoolean requestsWaiting;
    /**
     * Chooses which queued return runMaintenance retries, given the work list and the set of ids
     * whose timers are due.
     */
    public final DualHolder relaySelector;
    /**
     * Source of the random part of the close-blocking deadline drawn in blockCloseUntil.
     */
    public final SecureRandom random;
    public final ParserBudget helper;
    /** The contacts' device keys this inbox checks, and the conversations opened about new ones. */
    public final Keyring keyring = new Keyring();
    /**
     * Ids passed to openConversation; being a set, adding the same id twice keeps a single entry.
     */
    public final ConcurrentHashMap.KeySetView<String, Boolean> conversations = ConcurrentHashMap.newKeySet();

    /**
     * Wires one encrypted store to every helper: blobStore is built before peerChecker, outbox and
     * inboxes because each of those takes it, and the ledger and sweeper also take peerChecker, so
     * all of them work on the same records and the same relay session.
     */
    public InboxSession(Context context, SecureVault store, SyncJob keyProvider, SwitchingTask saveChannel,
            RecoveryGuard guard, ProtocolDispatcher listener) {
        WallClock clock = WallClock.INSTANCE;
        NoopSupplier policy = new NoopSupplier(21);
        this.context = context;
        this.store = store;
        this.keyProvider = keyProvider;
        this.guard = guard;
        this.clock = clock;
        this.listener = listener;
        this.policy = policy;
        this.open = new AtomicBoolean(true);
        // Without an account id there is nothing to tie the store to, so construction stops with
        // NOT_READY before any key is read from the vault.
        String accountId = store.loadAccount(null).accountId;
        if (accountId == null) {
            Failures.raise(SyncStatus.NOT_READY);
            // raise non ritorna mai.
            throw null;
        }
        // The vault returns the key bytes; both the store name and the store's second argument are
        // derived from their hex form.
        this.key = (byte[]) store.withVault(new MultiFunction2(25));
        // The store name is dprecovery_ followed by a 24-character slice of the key hex, and the
        // account id joined by a colon to the full key hex is passed alongside it, so a different
        // account or key reaches a different store.
        EncryptedStore encrypted = new EncryptedStore(
                context,
                "dprecovery_".concat(StringUtils.take(24, BinaryReader.toHex(this.key))),
                ResourceUtils.concat3(accountId, ":", BinaryReader.toHex(this.key)),
                new ResourceCallTask(0, this, InboxSession.class, "isCurrent", "isCurrent()Z", 9),
                256,
                0,
                false,
                224
        );
        // Method handles on the encrypted store (compact, close, replaceRecords) and one on
        // isCurrent are bundled into RecoveryStore, the store every other helper receives.
        RelayTask compact = new RelayTask(2, encrypted, EncryptedStore.class, "compact",
                "compact(Ljava/util/Set;Lkotlin/jvm/functions/Function0;)Lorg/lssp/cerchia/core/CommitOutcome;", 8);
        ResourceCallTask storeCurrent = new ResourceCallTask(0, this, InboxSession.class, "isCurrent", "isCurrent()Z", 10);
        ResourceCallTask closeStore = new ResourceCallTask(0, encrypted, EncryptedStore.class, "close", "close()V", 11);
        ProtocolDispatcher replaceRecords = new ProtocolDispatcher(3, encrypted, EncryptedStore.class, "replaceRecords",
                "replaceRecords(Ljava/util/Set;Ljava/util/List;Lkotlin/jvm/functions/Function0;)Lorg/lssp/cerchia/core/CommitOutcome;",
                2);
        this.blobStore = new RecoveryStore(encrypted, compact, storeCurrent, closeStore, replaceRecords);
        this.peerChecker = new ServiceSession(keyProvider, saveChannel);
        ResourceCallTask ledgerCurrent = new ResourceCallTask(0, this, InboxSession.class, "isCurrent", "isCurrent()Z", 14);
        SessionUpdater ledgerNotifier = new SessionUpdater(this);
        // The ledger gets its own isCurrent handle and a SessionUpdater bound to this session, so
        // it stops working together with the session.
        this.outbox = new CerchiaLedger(store, this.blobStore, this.peerChecker, ledgerCurrent, ledgerNotifier);
        this.pendingIds = ConcurrentHashMap.newKeySet();
        this.knownIds = ConcurrentHashMap.newKeySet();
        ResourceCallTask sweeperCurrent = new ResourceCallTask(0, this, InboxSession.class, "isCurrent", "isCurrent()Z", 8);
        // The sweeper shares the store, the relay session and the ledger, and gets an isCurrent
        // handle and two SessionCallback handles on this session.
        this.inboxes = new InboxSweeper(context, store, this.blobStore, this.peerChecker, this.outbox, sweeperCurrent,
                new SessionCallback(this, 1), new SessionCallback(this, 2));
        this.notifier = new SessionUpdater(this);
        this.backoffTable = new BackoffHolder(0);
        this.cryptoFactory = new DualHolder(11);
        this.requestsWaiting = new AtomicBoolean(false);
        // runMaintenance asks this holder for the next return to retry.
        this.relaySelector = new DualHolder(8);
        this.random = new SecureRandom();
        this.helper = new ParserBudget();
    }

    /** Opens the conversation about a contact's new device key; an inbox that is no longer usable opens none. */
    public final void openConversation(String conversationId) {
        // usable runs first, so a closed or inactive session throws STALE and records nothing.
        usable();
        conversations.add(conversationId);
    }

    /**
     * Garantisce che la generazione del contatto e la rotta del mittente siano ancora quelle attuali.
     */
    public final void verifyFreshness(RecoveryRouteContext route, long generation) {
        // Checks in order: session usable, contact known, contact not retired and at the given
        // generation, exactly one connection signed by the route's signer, and an unchanged route
        // fingerprint; each failed check raises its status.
        usable();
        // The contact is looked up by the hex of the route sender's key, the same id loadSnapshots
        // reports as contactId.
        String contactId = BinaryReader.toHex(route.sender.key.bytes());
        AccountContactPin pin = store.findContact(contactId, null);
        if (pin == null) {
            Failures.raise(SyncStatus.CONTACT);
            return;
        }
        // For example a pin at generation 4 checked against generation 3 raises STALE, as does any
        // retired pin whatever its generation.
        if (pin.retired || pin.generation != generation) {
            Failures.raise(SyncStatus.STALE);
            return;
        }
        // Il mittente deve comparire una sola volta tra le connessioni attive.
        ArrayList connections = loadConnections();
        MeetingConnection match = null;
        boolean found = false;
        for (Object next : connections) {
            MeetingConnection connection = (MeetingConnection) next;
            if (!connection.publicKeyHex.equals(BinaryReader.toHex(route.signer.bytes()))) {
                continue;
            }
            if (found) {
                match = null;
                break;
            }
            found = true;
            match = connection;
        }
        // A unique connection whose route fingerprint differs from the given route also ends in
        // STALE.
        if (match != null && Arrays.equals(match.route.fingerprint(), route.fingerprint())) {
            return;
        }
        Failures.raise(SyncStatus.STALE);
    }

    /**
     * Parses the stored inbox-<id> record for an id checked against [0-9a-f]{32}, the form
     * prepareInbox produces from 16 random bytes; a failing id or a missing entry raises STORAGE.
     * The caller owns the returned record and must close it, as the callers here do through
     * closeFinally or close.
     */
    public final RecoveryInboxRecord openInbox(String inboxId) {
        if (HashUtil.matchesRegex("[0-9a-f]{32}", inboxId)) {
            byte[] data = blobStore.readEntry("inbox-".concat(inboxId));
            if (data != null) {
                RecoveryInboxRecord inbox = null;
                try {
                    inbox = Utils.parseInbox(data);
                    // Risolve la chiave di servizio dell'inbox.
                    ((DualHolder) keyProvider.current()).keyForInbox(inbox.relayId, inbox.instanceId);
                } catch (Throwable e) {
                    ObjectsHelper.closeFinally(inbox, e);
                    throw e;
                } finally {
                    // The serialized bytes are zeroed whether parsing and the service key lookup
                    // succeed or throw.
                    Arrays.fill(data, 0, data.length, (byte) 0);
                }
                return inbox;
            }
            Failures.raise(SyncStatus.STORAGE);
            return null;
        }
        Failures.raise(SyncStatus.STORAGE);
        return null;
    }

    /**
     * Turns every inbox- record into a snapshot whose status comes from its grant and the caller's
     * connections: no grant gives PREPARED; with a grant the status is READY only when the contact
     * is current at the inbox's consent generation and some connection has the same route
     * fingerprint, otherwise RETIRED. Any failure wipes the record bytes and propagates unchanged
     * through sneakyThrow.
     */
    public final ArrayList loadSnapshots(ArrayList connections) {
        try {
            usable();
            RecoveryStore entries = this.blobStore;
            ArrayList stored = entries.listByPrefix("inbox-");
            ArrayList result = new ArrayList<>(CollectionUtil.capacityOf(stored));
            for (Object next : stored) {
                ValuePair item = (ValuePair) next;
                String name = (String) item.first;
                byte[] data = (byte[]) item.second;
                RecoveryInboxRecord inbox;
                try {
                    inbox = Utils.parseInbox(data);
                } catch (Throwable e) {
                    ByteArrays.wipe(data);
                    throw e;
                }
                RecoveryInboxSnapshot snapshot;
                try {
                    Throwable failure = null;
                    try {
                        RecoveryRouteContext route = inbox.identity;
                        // The snapshot id is the entry name without the inbox- prefix, so it can
                        // be passed straight back to openInbox.
                        String inboxId = StringUtils.removePrefix(name, "inbox-");
                        byte[] grant = entries.readEntry("grant-" + inboxId);
                        try {
                            if (grant != null) {
                                // A stored grant is checked against this inbox's route before any
                                // status is chosen.
                                Utils.verifyRouteGrant(grant, route);
                            }
                            String contactId = BinaryReader.toHex(route.sender.key.bytes());
                            SlotState2 status;
                            if (grant == null) {
                                status = SlotState2.PREPARED;
                            } else {
                                // Pronta solo se il contatto è alla stessa generazione e la rotta è ancora attiva.
                                status = SlotState2.RETIRED;
                                AccountContactPin pin = store.findContact(BinaryReader.toHex(route.sender.key.bytes()), null);
                                // For instance an inbox written at consent generation 2 whose
                                // contact is now at 3 stays RETIRED even while its route is
                                // connected, and every granted inbox is RETIRED when connections
                                // is empty.
                                if (pin != null && !pin.retired && pin.generation == inbox.consentGeneration
                                        && !connections.isEmpty()) {
                                    for (Object candidate : connections) {
                                        if (Arrays.equals(((MeetingConnection) candidate).route.fingerprint(),
                                                route.fingerprint())) {
                                            status = SlotState2.READY;
                                            break;
                                        }
                                    }
                                }
                            }
                            // The snapshot subject is the key id of the service serving this relay
                            // and instance, the value retireInboxes compares with its return-route
                            // service key.
                            String digest = ((DualHolder) keyProvider.current())
                                    .keyForInbox(inbox.relayId, inbox.instanceId).keyId;
                            String senderId = BinaryReader.toHex(route.signer.bytes());
                            snapshot = new RecoveryInboxSnapshot(inboxId, contactId, status, digest, senderId);
                        } finally {
                            if (grant != null) {
                                Arrays.fill(grant, 0, grant.length, (byte) 0);
                            }
                        }
                    } catch (Throwable e) {
                        failure = e;
                        throw e;
                    } finally {
                        // The parsed inbox is closed on both paths, with any failure handed to
                        // closeFinally.
                        ObjectsHelper.closeFinally(inbox, failure);
                    }
                } catch (Throwable e) {
                    ByteArrays.wipe(data);
                    throw e;
                }
                Arrays.fill(data, 0, data.length, (byte) 0);
                result.add(snapshot);
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * True only while close has not run and the guard's active flag is set; the store, ledger and
     * sweeper hold handles to this method, so they stop together with the session.
     */
    public final boolean isCurrent() {
        return open.get() && guard.active.get();
    }

    /**
     * Synchronized so the connection list and the stored inboxes are read under the same lock;
     * buildGrantEntries gets handles to the store's get and ids, a handle to usable so it can
     * recheck the session, and a SessionCallback. retireInboxes reads the result as
     * RecoveryWriteGrantEntry items.
     */
    public final synchronized ArrayList listEntries() {
        usable();
        ArrayList connections = loadConnections();
        ArrayList stored = this.blobStore.listByPrefix("inbox-");
        RecoveryStore entries = this.blobStore;
        SwitchingTask get = new SwitchingTask(1, entries, RecoveryStore.class, "get", "get(Ljava/lang/String;)[B", 7);
        ResourceCallTask ids = new ResourceCallTask(0, entries, RecoveryStore.class, "ids", "ids()Ljava/util/Set;", 12);
        ResourceCallTask usable = new ResourceCallTask(0, this, InboxSession.class, "usable", "usable()V", 13);
        return Utils.buildGrantEntries(stored, get, connections, keyProvider, ids, usable, new SessionCallback(this, 0));
    }

    /**
     * Restituisce le chiavi di chiusura delle inbox ancora aperte.
     */
    public final synchronized ArrayList listRecords() {
        usable();
        // filterClosed has already dropped inboxes carrying a closed-inbox marker, so each
        // remaining entry becomes exactly one close key.
        ArrayList openEntries = filterClosed(loadConnections());
        ArrayList records = new ArrayList<>(CollectionUtil.capacityOf(openEntries));
        for (Object next : openEntries) {
            InboxCloseEntry entry = (InboxCloseEntry) next;
            // Each inbox is reopened to read its relay id, instance, locator and admin bytes, and
            // closed again as soon as the record is built.
            RecoveryInboxRecord inbox = openInbox(entry.id);
            AccountInboxCloseKey record;
            Throwable failure = null;
            try {
                String serviceKey = entry.serviceKey;
                record = new AccountInboxCloseKey(inbox.relayId, inbox.instanceId, inbox.locator, inbox.admin,
                        serviceKey);
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                ObjectsHelper.closeFinally(inbox, failure);
            }
            records.add(record);
        }
        return records;
    }

    /**
     * Restituisce le inbox senza marcatore di chiusura locale.
     */
    public final ArrayList filterClosed(ArrayList contacts) {
        // The first pass keeps only snapshots without a closed-inbox marker; the second reopens
        // each kept inbox to take its signer key hex and consent generation, which snapshots do
        // not carry.
        ArrayList gate = loadSnapshots(contacts);
        ArrayList ids = new ArrayList<>();
        for (Object next : gate) {
            RecoveryInboxSnapshot record = (RecoveryInboxSnapshot) next;
            String name = "closed-inbox-".concat(record.itemId);
            byte[] marker = blobStore.readEntry(name);
            if (marker != null) {
                // The marker only has to exist; its contents are zeroed and otherwise ignored.
                Arrays.fill(marker, 0, marker.length, (byte) 0);
            } else {
                ids.add(record);
            }
        }
        ArrayList records = new ArrayList<>(CollectionUtil.capacityOf(ids));
        for (Object next : ids) {
            RecoveryInboxSnapshot record = (RecoveryInboxSnapshot) next;
            RecoveryInboxRecord inbox = openInbox(record.itemId);
            InboxCloseEntry entry;
            Throwable failure = null;
            try {
                entry = new InboxCloseEntry(record.itemId, record.status, BinaryReader.toHex(inbox.identity.signer.bytes()),
                        record.ownerId, inbox.consentGeneration, record.subject);
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                ObjectsHelper.closeFinally(inbox, failure);
            }
            records.add(entry);
        }
        return records;
    }

    @Override
    public final void close() throws Exception {
        // Cleared even when the session was already closed.
        requestsWaiting.set(false);
        // getAndSet lets the teardown run once; any later call returns here without touching the
        // helpers or the key.
        if (!open.getAndSet(false)) {
            return;
        }
        // The relay session, guard and sweeper are closed before the store they read from, and the
        // key is wiped last.
        peerChecker.close();
        guard.close();
        inboxes.close();
        blobStore.close();
        ByteArrays.wipe(key);
    }

    /**
     * Restituisce le chiavi dei contatti attivi di recente secondo l'ultimo registro di attività.
     */
    public final synchronized Set activeKeys() {
        // Reads the newest activity revision for last-seen times, then asks ActivityLog which
        // public keys of connections on active services count as active on the current day.
        usable();
        ArrayList stored = blobStore.listByPrefix("activity-");
        Map lastSeen;
        try {
            ArrayList parsed = new ArrayList<>();
            for (Object next : stored) {
                ValuePair item = (ValuePair) next;
                String name = (String) item.first;
                byte[] data = (byte[]) item.second;
                // Names whose suffix does not parse as a long are skipped, so an entry such as
                // activity-x can never become the latest revision.
                String suffix = StringUtils.removePrefix(name, "activity-");
                if (!name.startsWith("activity-")) {
                    suffix = null;
                }
                Number number;
                if (suffix != null) {
                    number = NumberParsing.toLongOrNull(suffix);
                } else {
                    number = null;
                }
                if (number != null) {
                    parsed.add(new ValuePair(number.longValue(), ActivityCodec.decode(data)));
                }
            }
            // Keeps the entry with the largest revision number: with activity-3 and activity-7
            // stored, activity-7 wins, and on equal numbers the one listed first stays.
            ValuePair latest = null;
            Iterator iterator = parsed.iterator();
            if (iterator.hasNext()) {
                latest = (ValuePair) iterator.next();
                if (iterator.hasNext()) {
                    long max = ((Number) latest.first).longValue();
                    do {
                        ValuePair candidate = (ValuePair) iterator.next();
                        long revision = ((Number) candidate.first).longValue();
                        if (max < revision) {
                            latest = candidate;
                            max = revision;
                        }
                    } while (iterator.hasNext());
                }
            }
            lastSeen = null;
            if (latest != null) {
                ActivitySnapshot snapshot = (ActivitySnapshot) latest.second;
                if (snapshot != null) {
                    lastSeen = snapshot.entries;
                }
            }
            if (lastSeen == null) {
                // No revision, or a latest revision that decoded to null, means no recorded times
                // at all.
                lastSeen = Empty2.INSTANCE;
            }
        } catch (Throwable e) {
            // Every stored value is wiped on both paths, since the decoded snapshots no longer
            // need the raw bytes.
            for (Object next : stored) {
                ByteArrays.wipe((byte[]) ((ValuePair) next).second);
            }
            throw e;
        }
        for (Object next : stored) {
            ByteArrays.wipe((byte[]) ((ValuePair) next).second);
        }
        ArrayList connections = loadConnections();
        ArrayList active = new ArrayList<>();
        for (Object next : connections) {
            // Only connections whose service key is still active contribute their public key.
            if (peerChecker.isKeyActive(((MeetingConnection) next).serviceKey)) {
                active.add(next);
            }
        }
        ArrayList keys = new ArrayList<>(CollectionUtil.capacityOf(active));
        for (Object next : active) {
            keys.add(((MeetingConnection) next).publicKeyHex);
        }
        // The day number is the clock's milliseconds divided by 86400000, rounded down: 172800000
        // gives day 2.
        return ListUtil.toSet(ActivityLog.activeKeys(keys, lastSeen,
                Math.floorDiv(((Number) clock.get()).longValue(), 86400000L)));
    }

    /**
     * Prepara l'inbox locale per il contatto sulla chiave attuale.
     *
     * @param senderEd25519PublicKey Chiave del mittente in forma esadecimale.
     * @return Snapshot dell'inbox riutilizzata o appena preparata.
     */
    public final synchronized RecoveryInboxSnapshot prepareInbox(String senderEd25519PublicKey) {
        // Checks in order: exactly one connection with this key (else CONTACT), its service active
        // (SERVICE), the contact pin present (CONTACT), and the pin not retired and still listing
        // this key (STALE). It then returns a stored inbox of this contact at the pin's generation
        // and route, or writes a new one.
        usable();
        ArrayList contacts = loadConnections();
        MeetingConnection peer = null;
        boolean found = false;
        for (Object next : contacts) {
            MeetingConnection connection = (MeetingConnection) next;
            if (!connection.publicKeyHex.equals(senderEd25519PublicKey)) {
                continue;
            }
            // A second connection with the same key makes the peer ambiguous, which is handled as
            // not found.
            if (found) {
                peer = null;
                break;
            }
            found = true;
            peer = connection;
        }
        if (peer == null) {
            throw new RecoveryOperationRejectedException(SyncStatus.CONTACT);
        }
        if (!peerChecker.isKeyActive(peer.serviceKey)) {
            throw new RecoveryOperationRejectedException(SyncStatus.SERVICE);
        }
        AccountContactPin contact = store.findContact(peer.contactId, null);
        if (contact == null) {
            throw new RecoveryOperationRejectedException(SyncStatus.CONTACT);
        }
        boolean current = false;
        if (!contact.retired) {
            ArrayList publicKeys = contact.getPublicKeys();
            // The key must still be among the contact's public keys; a key missing from that list
            // gives STALE even though its connection exists.
            for (Object candidate : publicKeys) {
                if (BinaryReader.toHex((byte[]) candidate).equals(senderEd25519PublicKey)) {
                    current = true;
                    break;
                }
            }
        }
        if (!current) {
            throw new RecoveryOperationRejectedException(SyncStatus.STALE);
        }
        ArrayList records = loadSnapshots(contacts);
        ArrayList sameContact = new ArrayList<>();
        // Snapshots are matched by owner whatever their status, and the first whose generation and
        // fingerprint match is returned without writing anything.
        for (Object next : records) {
            if (((RecoveryInboxSnapshot) next).ownerId.equals(peer.contactId)) {
                sameContact.add(next);
            }
        }
        for (Object next : sameContact) {
            RecoveryInboxSnapshot record = (RecoveryInboxSnapshot) next;
            RecoveryInboxRecord inbox = openInbox(record.itemId);
            boolean sameGeneration;
            Throwable failure = null;
            try {
                // Riutilizza l'inbox solo se corrisponde alla generazione e alla rotta attuali.
                sameGeneration = inbox.consentGeneration == contact.generation
                        && Arrays.equals(inbox.identity.fingerprint(), peer.route.fingerprint());
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                ObjectsHelper.closeFinally(inbox, failure);
            }
            if (sameGeneration) {
                return record;
            }
        }
        // New ids are 16 random bytes written as 32 hex characters, the only form openInbox
        // accepts.
        byte[] idBytes = new byte[16];
        new SecureRandom().nextBytes(idBytes);
        String inboxId = BinaryReader.toHex(idBytes);
        // The inbox is created for the peer's route with the recovery data of the peer's service
        // and the contact's current generation.
        RecoveryInboxRecord inbox = Utils.createInbox(peer.route,
                ((DualHolder) keyProvider.current()).findByName(peer.serviceKey).recovery, contact.generation);
        Throwable failure = null;
        try {
            byte[] bytes = inbox.serialize();
            try {
                // Only the inbox- entry is written; with no grant yet, loadSnapshots reports it as
                // PREPARED until grantAccess stores one.
                RecoveryStore.storeBytes(blobStore, "inbox-" + inboxId, bytes);
            } finally {
                Arrays.fill(bytes, 0, bytes.length, (byte) 0);
            }
        } catch (Throwable e) {
            failure = e;
            throw e;
        } finally {
            ObjectsHelper.closeFinally(inbox, failure);
        }
        // The subject is the peer's service key and the signer is the key the caller passed,
        // matching what loadSnapshots would derive.
        return new RecoveryInboxSnapshot(inboxId, peer.contactId, SlotState2.PREPARED, peer.serviceKey,
                peer.publicKeyHex);
    }

    /**
     * Materializza la grant dopo che il relay ha confermato l'inbox.
     *
     * @param inboxId Prenotazione locale.
     * @return Slot pronto.
     */
    public final RecoveryInboxSnapshot grantAccess(String inboxId) {
        // Expects an inbox stored by prepareInbox and ends by storing its grant- entry, after
        // which loadSnapshots can report it READY.
        try {
            SessionUpdater relayNotifier = this.notifier;
            ServiceSession session = this.peerChecker;
            usable();
            RecoveryInboxRecord inbox = openInbox(inboxId);
            byte[] capability = inbox.write;
            byte[] writeToken = inbox.locator;
            byte[] inboxKey = inbox.instanceId;
            long epoch = inbox.consentGeneration;
            String peerId = inbox.relayId;
            RecoveryRouteContext token = inbox.identity;
            Throwable failure = null;
            try {
                // Route and generation are checked before any relay call is made.
                verifyFreshness(token, epoch);
                // A read of the inbox on its own relay shows whether the relay already knows it.
                RecoveryRelayResponse status = session.invokeSerialized(peerId,
                        new ReadRequest(2, inboxKey, writeToken, capability), relayNotifier);
                RecoveryStore entries = this.blobStore;
                // DENIED from the read leads to provisioning and a second read; any other response
                // skips provisioning and is judged by the StatusMessage check.
                if (status instanceof DeniedResponse && ((DeniedResponse) status).code == RemoteErrorCode.DENIED) {
                    // Il relay non conosce ancora l'inbox: la crea e ripete la lettura.
                    RecoveryProvisionRequest request = ProvisionCodec.parseProvision(inbox.request);
                    Throwable provisionFailure = null;
                    try {
                        // Only a DuplicateProvisionResult is accepted from the provisioning call;
                        // every other result type stops with PROVISIONING.
                        if (!(session.invokeTyped(peerId, request, relayNotifier) instanceof DuplicateProvisionResult)) {
                            throw new RecoveryOperationRejectedException(SyncStatus.PROVISIONING);
                        }
                        // A created- receipt holding the request's seed bytes under the key digest
                        // is stored before the second read, and its encoded bytes are zeroed
                        // afterwards.
                        byte[] receipt = TableProtocol.encodeCbor(
                                BinaryReader.mapOf(new ValuePair("digest", new CborByteString(request.getSeedBytes()))),
                                BinaryReader.DEFAULT_OPTIONS);
                        try {
                            RecoveryStore.storeBytes(entries, "created-".concat(inboxId), receipt);
                        } finally {
                            Arrays.fill(receipt, 0, receipt.length, (byte) 0);
                        }
                    } catch (Throwable e) {
                        provisionFailure = e;
                        throw e;
                    } finally {
                        // The parsed provisioning request is closed whether or not provisioning
                        // succeeded.
                        ObjectsHelper.closeFinally(request, provisionFailure);
                    }
                    status = session.invokeSerialized(peerId, new ReadRequest(2, inboxKey, writeToken, capability),
                            relayNotifier);
                }
                // Only a StatusMessage confirms the inbox, whether it already existed or was just
                // provisioned.
                if (!(status instanceof StatusMessage)) {
                    throw new RecoveryOperationRejectedException(SyncStatus.PROVISIONING);
                }
                // The session and the contact are checked again after the relay round trips, so a
                // session closed or a contact changed during those calls stops here before a grant
                // is written.
                usable();
                verifyFreshness(token, epoch);
                // The vault builds the grant from the inbox; only its secret bytes are stored, and
                // they are zeroed right after.
                byte[] grant = ((RecoveryRouteGrant) store.withVault(new AccountSettingSet(12, inbox))).getSecret();
                try {
                    RecoveryStore.storeBytes(entries, "grant-".concat(inboxId), grant);
                } finally {
                    Arrays.fill(grant, 0, grant.length, (byte) 0);
                }
                return new RecoveryInboxSnapshot(
                        inboxId,
                        BinaryReader.toHex(token.sender.key.bytes()),
                        SlotState2.READY,
                        ((DualHolder) keyProvider.current()).keyForInbox(peerId, inboxKey).keyId,
                        BinaryReader.toHex(token.signer.bytes())
                );
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                ObjectsHelper.closeFinally(inbox, failure);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Riprende la pubblicazione del ritorno della conferenza sul relay del proposer.
     *
     * @param inboxId Conferenza locale.
     */
    public final void resumeConferenceReturn(String inboxId) {
        // Publishes a return proposal to the origin's return route in resumable steps: the
        // proposal, then a per-slot put envelope fixing sequence and capsule, then a return-sent
        // marker once the relay accepts. Each step's result is stored before the next begins, so a
        // retry after a failure repeats only the unfinished steps. Success then pushes this
        // inbox's retry timer out by about a minute.
        try {
            CerchiaLedger coordinator = this.outbox;
            RecoveryStore entries = (RecoveryStore) coordinator.state;
            SyncStep relayListener = (SyncStep) coordinator.listener;
            ServiceSession resolver = (ServiceSession) coordinator.session;
            // The freshness check and applyReturnRoute run before the return route is read, and
            // applyReturnRoute runs again before each later use of it.
            coordinator.requireFresh();
            RecoveryWriteGrantEntry grant = coordinator.loadOrigin(inboxId);
            RecoveryRouteContext origin = grant.context;
            coordinator.applyReturnRoute(grant);
            RecoveryInboxRecord inbox = coordinator.loadInbox(inboxId);
            String relayId = inbox.relayId;
            Throwable failure = null;
            try {
                // L'inbox e la rotta di ritorno devono usare la stessa chiave di servizio.
                String senderKey = resolver.serviceKeys().keyForInbox(relayId, inbox.instanceId).keyId;
                RouteToken returnToken = grant.returnRoute().token;
                boolean same = ObjectsHelper.safeEquals(senderKey,
                        resolver.serviceKeys().keyForRoute(returnToken).keyId);
                if (!same) {
                    throw new RecoveryOperationRejectedException(SyncStatus.SERVICE);
                }
                byte[] serialized = entries.readEntry("return-proposal-".concat(inboxId));
                RecoveryReturnProposal proposal;
                // A proposal stored by an earlier run is reopened with the grant instead of being
                // created again, so every attempt sends the same proposal.
                if (serialized != null) {
                    try {
                        proposal = RecoveryReturnCodec.openRecoveryReturn(grant, serialized);
                    } finally {
                        Arrays.fill(serialized, 0, serialized.length, (byte) 0);
                    }
                } else {
                    // Before a new proposal is made, the local inbox must exist on its relay,
                    // provisioned on DENIED as in grantAccess but without storing a receipt.
                    RecoveryRelayResponse status = resolver.invokeSerialized(relayId,
                            new ReadRequest(2, inbox.instanceId, inbox.locator, inbox.write), relayListener);
                    if (status instanceof DeniedResponse && ((DeniedResponse) status).code == RemoteErrorCode.DENIED) {
                        RecoveryProvisionRequest request = ProvisionCodec.parseProvision(inbox.request);
                        Throwable provisionFailure = null;
                        try {
                            if (!(resolver.invokeTyped(relayId, request, relayListener) instanceof DuplicateProvisionResult)) {
                                throw new RecoveryOperationRejectedException(SyncStatus.PROVISIONING);
                            }
                        } catch (Throwable e) {
                            provisionFailure = e;
                            throw e;
                        } finally {
                            ObjectsHelper.closeFinally(request, provisionFailure);
                        }
                        status = resolver.invokeSerialized(relayId,
                                new ReadRequest(2, inbox.instanceId, inbox.locator, inbox.write), relayListener);
                    }
                    if (!(status instanceof StatusMessage)) {
                        throw new RecoveryOperationRejectedException(SyncStatus.PROVISIONING);
                    }
                    // Freshness and the return route are checked again after the relay calls,
                    // before the vault builds the proposal.
                    coordinator.requireFresh();
                    coordinator.applyReturnRoute(grant);
                    Object created = ((SecureVault) coordinator.vault).withVault(new MultiActionFunction(grant, inbox, 14));
                    byte[] frame = ((RecoveryReturnProposal) created).getPayload();
                    // The proposal payload is persisted under return-proposal-<id> before anything
                    // is sent.
                    try {
                        ((RecoveryStore) coordinator.state).writeEntry("return-proposal-".concat(inboxId), frame,
                                new MonotonicClock2(8));
                    } finally {
                        Arrays.fill(frame, 0, frame.length, (byte) 0);
                    }
                    proposal = (RecoveryReturnProposal) created;
                }

                // Ogni invio occupa un indice progressivo; al massimo 32 per conferenza.
                ArrayList putKeys = entries.listByPrefix("return-put-" + inboxId + "-");
                // With n put entries the slot is n when there is no return-sent-n marker, so an
                // unfinished send resumes, and n+1 otherwise; with none it is 1. For example
                // put-1, put-2 and sent-2 give slot 3, while put-1 and put-2 without sent-2 give
                // slot 2.
                int sequence = putKeys.size();
                if (sequence > 0) {
                    byte[] sent = entries.readEntry("return-sent-" + inboxId + "-" + sequence);
                    if (sent != null) {
                        sequence++;
                    }
                } else {
                    sequence++;
                }
                // A 33rd slot stops with CAPACITY before anything is sent.
                if (sequence > 32) {
                    throw new RecoveryOperationRejectedException(SyncStatus.CAPACITY);
                }
                // Only the number of put entries was needed, so their bytes are wiped.
                for (Object next : putKeys) {
                    ByteArrays.wipe((byte[]) ((ValuePair) next).second);
                }
                String putState = "return-put-" + inboxId + "-" + sequence;
                byte[] putProgress = entries.readEntry(putState);
                // A slot without an envelope gets one now, built from the return mailbox's current
                // status.
                if (putProgress == null) {
                    RouteToken mailbox = grant.returnRoute().token;
                    RecoveryRelayResponse status = resolver.invokeSerialized(
                            (String) mailbox.relayId,
                            new ReadRequest(2, ((SecretBytes) mailbox.inboxKey).bytes(),
                                    ((SecretBytes) mailbox.writeToken).bytes(),
                                    ((SecretBytes) mailbox.capability).bytes()),
                            relayListener);
                    // The mailbox must answer with a StatusMessage whose code is below 4294967295,
                    // so the next sequence, code plus one, never exceeds that value.
                    boolean writable = status instanceof StatusMessage
                            && ((StatusMessage) status).statusCode < 4294967295L;
                    if (!writable) {
                        throw new RecoveryOperationRejectedException(SyncStatus.PROVISIONING);
                    }
                    byte[] plaintext = RecoveryReturnCodec.encodeReturnCapsule(proposal);
                    try {
                        StatusMessage current = (StatusMessage) status;
                        // For example a status code of 41 gives sequence 42.
                        long nextSequence = current.statusCode + 1L;
                        putProgress = TableProtocol.encodeCbor(
                                BinaryReader.mapOf(
                                        new ValuePair("sequence", new CborInteger(nextSequence)),
                                        new ValuePair("capsule", new CborByteString(plaintext))),
                                BinaryReader.DEFAULT_OPTIONS);
                        ((RecoveryStore) coordinator.state).writeEntry(putState, putProgress, new MonotonicClock2(8));
                    } finally {
                        Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                    }
                }

                try {
                    LinkedHashMap envelope = BinaryReader.decodeMap(putProgress,
                            ByteArrays.setOf(new String[]{"sequence", "capsule"}));
                    Object encoded = envelope.get("sequence");
                    CborInteger encodedSequence;
                    if (encoded instanceof CborInteger) {
                        encodedSequence = (CborInteger) encoded;
                    } else {
                        encodedSequence = null;
                    }
                    if (encodedSequence == null) {
                        throw new RecoveryOperationRejectedException(SyncStatus.STORAGE);
                    }
                    long returnSequence = encodedSequence.value;
                    // The capsule is read as 1 to 4096 bytes. An envelope without an integer
                    // sequence is a STORAGE error.
                    byte[] plaintext = Cbor.getBytes(envelope, "capsule", new IntInterval(1, 4096, 1));
                    RouteToken routeToken = grant.returnRoute().token;
                    try {
                        coordinator.applyReturnRoute(grant);
                        String routeId = (String) routeToken.relayId;
                        SecretBytes capability = (SecretBytes) routeToken.capability;
                        SecretBytes writeToken = (SecretBytes) routeToken.writeToken;
                        SecretBytes inboxKey = (SecretBytes) routeToken.inboxKey;
                        OutboundMessage message = new OutboundMessage(returnSequence, inboxKey.bytes(),
                                writeToken.bytes(), capability.bytes(), plaintext);
                        // The capsule goes to the return mailbox at the sequence fixed in the
                        // envelope.
                        RecoveryRelayResponse status = resolver.invokeSerialized(routeId, message, relayListener);
                        if (status instanceof DeniedResponse
                                && ((DeniedResponse) status).code == RemoteErrorCode.CONFLICT) {
                            // In conflitto: basta che il relay abbia già almeno questa sequenza.
                            RecoveryRelayResponse writeStatus = resolver.invokeSerialized(
                                    (String) routeToken.relayId,
                                    new ReadRequest(2, inboxKey.bytes(), writeToken.bytes(), capability.bytes()),
                                    relayListener);
                            // For example with returnSequence 42 a mailbox already at 42 or more
                            // counts as written, since an earlier attempt landed; at 41 it stops
                            // with PROVISIONING.
                            boolean written = writeStatus instanceof StatusMessage
                                    && ((StatusMessage) writeStatus).statusCode >= returnSequence;
                            if (!written) {
                                throw new RecoveryOperationRejectedException(SyncStatus.PROVISIONING);
                            }
                        } else if (!(status instanceof NamedByteArray)) {
                            throw new RecoveryOperationRejectedException(SyncStatus.PROVISIONING);
                        }
                        ((RecoveryStore) coordinator.state).writeEntry("return-sent-" + inboxId + "-" + sequence,
                                new byte[]{1}, new MonotonicClock2(8));
                        // return-sent-<id>-<slot> has just been written, which moves the next call
                        // to a new slot, and return-published-<id> then records that a return went
                        // out.
                        RecoveryStore markers = (RecoveryStore) coordinator.state;
                        markers.writeEntry("return-published-" + inboxId, new byte[]{1}, new MonotonicClock2(8));
                        // The hint is sent only for a direct NamedByteArray, never on the conflict
                        // path.
                        if (status instanceof NamedByteArray) {
                            coordinator.applyReturnRoute(grant);
                            RecoveryNotificationHint hint = grant.consentGate;
                            if (hint != null) {
                                boolean notify = false;
                                // The hint is sent only when the ledger's current check passes and
                                // the session finds an entry for the return relay and inbox key.
                                if ((Boolean) ((ResourceCallTask) coordinator.currentCheck).invoke()) {
                                    ServiceSession hintSession = (ServiceSession) coordinator.session;
                                    RouteToken hintToken = grant.returnRoute().token;
                                    if (hintSession.containsEntry((String) hintToken.relayId,
                                            ((SecretBytes) hintToken.inboxKey).bytes())) {
                                        notify = true;
                                    }
                                }
                                if (notify) {
                                    // La notifica è best effort: gli errori vengono ignorati.
                                    try {
                                        SessionUpdater hintNotifier = (SessionUpdater) coordinator.notifier;
                                        ServiceSession hintSession = (ServiceSession) coordinator.session;
                                        RouteToken hintToken = grant.returnRoute().token;
                                        hintNotifier.handleUpdate(
                                                hintSession.serviceKeys().keyForRoute(hintToken).keyId, hint);
                                    } catch (Exception e) {
                                        // An interrupted send restores the thread's interrupt
                                        // flag; the return stays published either way.
                                        if (e instanceof InterruptedException) {
                                            Thread.currentThread().interrupt();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                        throw e;
                    }
                    Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                } catch (Throwable e) {
                    Arrays.fill(putProgress, 0, putProgress.length, (byte) 0);
                    throw e;
                }
                Arrays.fill(putProgress, 0, putProgress.length, (byte) 0);
                BinaryReader.toHex(origin.owner.key.bytes());
                RouteToken summaryToken = grant.returnRoute().token;
                resolver.serviceKeys().keyForRoute(summaryToken);
                BinaryReader.toHex(grant.returnRoute().idBytes());
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                ObjectsHelper.closeFinally(inbox, failure);
            }
            // The timer for this inbox is replaced by one made from now and a deadline of now plus
            // 60000 ms plus the jitter from next(5000): with now 1000000 and jitter 1200 the
            // deadline is 1061200.
            BackoffHolder backoff = this.backoffTable;
            synchronized (backoff) {
                long now = ((Number) MonotonicClock.INSTANCE.now()).longValue();
                HashMap timers = (HashMap) backoff.entries;
                long deadline = 60000L + now + ((Number) ((JitterSource) backoff.jitter).next(5000)).longValue();
                timers.put(inboxId, new TimedCounter(now, deadline));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Ritenta i ritorni in attesa, smaltisce le inbox pronte e fa avanzare gli scambi in corso.
     */
    public final void runMaintenance() {
        // Runs one pass in four steps: retry at most one due return, dispatch at most one inbox or
        // origin to the sweeper, advance at most one live exchange, then release challenges of
        // confirmed proposer exchanges. Cursors kept on the sweeper rotate the choice, so repeated
        // calls take the candidates in turn.
        try {
            // Bound passed to the jitter source when a retry result reschedules a timer.
            Integer periodMillis = 5000;
            // Peers the sweeper holds in any state other than WAITING_PEER are collected, so their
            // returns are not retried here.
            ArrayList activeIds = this.inboxes.snapshotPeers();
            ArrayList entries = new ArrayList<>();
            for (Object next : activeIds) {
                if (((RecoveryPeerSnapshot) next).state != PeerState3.WAITING_PEER) {
                    entries.add(next);
                }
            }
            ArrayList publicKeys = new ArrayList<>(CollectionUtil.capacityOf(entries));
            for (Object next : entries) {
                publicKeys.add(((RecoveryPeerSnapshot) next).peerId);
            }
            Set returnKeys = ListUtil.toSet(publicKeys);
            ArrayList work = new ArrayList<>();
            HashSet developmentLocalSources = new HashSet<>();
            Iterator returns = this.outbox.listReturns().iterator();
            while (returns.hasNext()) {
                RecoveryPeerSnapshot record = (RecoveryPeerSnapshot) returns.next();
                String contextId = record.label;
                if (contextId == null) {
                    continue;
                }
                // Returns on inactive services lose their timer and are never offered.
                if (!peerChecker.isKeyActive(record.nickname)) {
                    this.backoffTable.forget(contextId);
                    continue;
                }
                if (record.state == PeerState3.WAITING_PEER && !returnKeys.contains(record.peerId)) {
                    // Work is listed even when its timer is not due. Only due ids go into
                    // developmentLocalSources, which is passed to pickBestCandidate with the full list.
                    work.add(new RecoveryOriginWork(contextId, buildPeerInfo(record.nickname), false));
                    boolean due = true;
                    BackoffHolder backoff = this.backoffTable;
                    synchronized (backoff) {
                        HashMap timers = (HashMap) backoff.entries;
                        Object existing = timers.get(contextId);
                        if (existing == null) {
                            long currentTime = ((Number) MonotonicClock.INSTANCE.now()).longValue();
                            // A new timer is due (updatedAt) at its start, so the first check
                            // is due at once.
                            TimedCounter created = new TimedCounter(currentTime, currentTime);
                            timers.put(contextId, created);
                            existing = created;
                        }
                        // For example a timer created at 0 is no longer retried at 900000, and one
                        // due at 61200 is skipped at 30000.
                        TimedCounter timer = (TimedCounter) existing;
                        MonotonicClock monotonic = MonotonicClock.INSTANCE;
                        // Oltre 15 minuti dal primo tentativo o prima della scadenza del backoff non si ritenta.
                        if (((Number) monotonic.now()).longValue() - timer.createdAt >= 900000L
                                || ((Number) monotonic.now()).longValue() < timer.updatedAt) {
                            due = false;
                        }
                    }
                    if (due) {
                        developmentLocalSources.add(contextId);
                    }
                    continue;
                }
                // Returns that are not waiting, or whose peer is busy in the sweeper, lose their
                // timer, so a later wait starts a fresh 15-minute window.
                this.backoffTable.forget(contextId);
            }
            // Only ids in the due set may be chosen; null means there is nothing to retry this
            // pass.
            RecoveryOriginWork selected = relaySelector.pickBestCandidate(work, new AccountSettingSet(11, developmentLocalSources));
            if (selected != null) {
                boolean success;
                try {
                    success = this.outbox.retryReturn(selected.workId);
                } catch (Exception exception) {
                    // Interrupts and non-retryable failures end the pass; retryable ones count as
                    // a failed attempt.
                    if (Thread.currentThread().isInterrupted() || !ResilientScheduler.isRetryable(exception)) {
                        throw exception;
                    }
                    success = false;
                }
                BackoffHolder backoff = this.backoffTable;
                String originId = selected.workId;
                // Success resets the failure count and waits about a minute plus jitter; a timer
                // forgotten meanwhile is left alone.
                if (success) {
                    synchronized (backoff) {
                        TimedCounter timer = (TimedCounter) ((HashMap) backoff.entries).get(originId);
                        if (timer != null) {
                            timer.count = 0;
                            timer.updatedAt = ((Number) MonotonicClock.INSTANCE.now()).longValue() + 60000L
                                    + ((Number) ((JitterSource) backoff.jitter).next(periodMillis)).longValue();
                        }
                    }
                } else {
                    synchronized (backoff) {
                        TimedCounter timer = (TimedCounter) ((HashMap) backoff.entries).get(originId);
                        if (timer != null) {
                            // Failures wait DELAYS at the failure count, capped at index 4, plus
                            // jitter, then raise the count: counts 0 to 4 walk the table, and
                            // every later failure reuses DELAYS[4].
                            timer.updatedAt = ((Number) MonotonicClock.INSTANCE.now()).longValue()
                                    + BackoffHolder.DELAYS[Math.min(timer.count, 4)]
                                    + ((Number) ((JitterSource) backoff.jitter).next(periodMillis)).longValue();
                            timer.count++;
                        }
                    }
                }
            }

            InboxSweeper sweeper = this.inboxes;
            LinkedHashMap exchanges = sweeper.exchanges;
            ServiceSession sweeperSession = sweeper.session;
            SecureVault vault = sweeper.vault;
            CerchiaLedger ledger = sweeper.ledger;
            RecoveryStore liveStore = sweeper.store;
            // Inbox sweep: every stored inbox is classified, and at most one queued record is
            // dispatched; records left in pending are closed in the finally block.
            sweeper.requireOpen();
            sweeper.pruneExpired();
            LinkedHashMap pending = new LinkedHashMap<>();
            HashSet closedRoutes = new HashSet<>();
            HashMap routeOwners = new HashMap<>();
            try {
                ArrayList stored = liveStore.listByPrefix("inbox-");
                for (Object entry : stored) {
                    ValuePair item = (ValuePair) entry;
                    String name = (String) item.first;
                    byte[] data = (byte[]) item.second;
                    String inboxId = StringUtils.removePrefix(name, "inbox-");
                    boolean stale = false;
                    try {
                        RecoveryInboxRecord inbox = Utils.parseInbox(data);
                        byte[] writeToken = inbox.locator;
                        byte[] inboxKey = inbox.instanceId;
                        String relayId = inbox.relayId;
                        AccountContactPin pin = vault.findContact(
                                BinaryReader.toHex(inbox.identity.sender.key.bytes()), null);
                        // A missing or retired contact, or one at another generation, makes the
                        // inbox stale: it is closed and not queued.
                        if (pin == null || pin.retired || pin.generation != inbox.consentGeneration) {
                            inbox.close();
                            stale = true;
                        } else if (liveStore.readEntry("closed-inbox-" + inboxId) == null) {
                            byte[] grantBytes = liveStore.readEntry("grant-" + inboxId);
                            if (grantBytes == null) {
                                inbox.close();
                            } else {
                                RecoveryWriteGrantEntry grant;
                                try {
                                    grant = GrantCodec.openGrant(inbox, grantBytes, sweeperSession.serviceKeys());
                                } catch (Exception e) {
                                    inbox.close();
                                    throw e;
                                } finally {
                                    Arrays.fill(grantBytes, 0, grantBytes.length, (byte) 0);
                                }
                                // routeOwners maps relay id, colon, instance hex and write-token
                                // hex to the inbox id, the same route key used for closedRoutes,
                                // and is handed to the ConcludeAction.
                                routeOwners.put(relayId + ":" + BinaryReader.toHex(inboxKey)
                                        + BinaryReader.toHex(writeToken), inboxId);
                                InboxSweeper.enqueue(sweeper, closedRoutes, pending, inbox,
                                        new SweepAction(sweeper, inboxId, grant, 6));
                            }
                        } else {
                            // Closed inboxes contribute their route key to closedRoutes, which
                            // enqueue receives with the queue.
                            closedRoutes.add(relayId + ":" + BinaryReader.toHex(inboxKey)
                                    + BinaryReader.toHex(writeToken));
                            inbox.close();
                        }
                    } catch (Throwable e) {
                        ByteArrays.wipe(data);
                        throw e;
                    }
                    if (stale) {
                        ByteArrays.wipe(data);
                    } else {
                        Arrays.fill(data, 0, data.length, (byte) 0);
                    }
                }
                // Stored return proposals are queued too, but only with a usable review and when
                // the service of the grant's return route has the same key id as the destination's
                // service.
                ArrayList origins = ledger.listOrigins();
                for (Object entry : origins) {
                    ValuePair item = (ValuePair) entry;
                    String originId = (String) item.first;
                    RecoveryWriteGrantEntry grant = (RecoveryWriteGrantEntry) item.second;
                    byte[] proposalBytes = liveStore.readEntry("return-proposal-" + originId);
                    if (proposalBytes != null) {
                        try {
                            ReviewPair review = new ReviewPair(grant,
                                    RecoveryReturnCodec.openRecoveryReturn(grant, proposalBytes));
                            RecoveryReturnProposal proposal = (RecoveryReturnProposal) review.proposal;
                            if (!sweeper.isReviewUsable(review, true)) {
                                continue;
                            }
                            RecoveryInboxRecord inbox = ledger.loadInbox(originId);
                            try {
                                DualHolder serviceKeys = sweeperSession.serviceKeys();
                                GrantCodec.verifyReturn(inbox, proposal.destination.token, serviceKeys);
                                // Il ritorno va smaltito solo se origine e destinazione usano lo stesso servizio.
                                ServiceEntry source = serviceKeys.serviceForRoute(
                                        proposal.grant.returnRoute().token);
                                if (source == null) {
                                    throw new RecoveryOperationRejectedException(SyncStatus.SERVICE);
                                }
                                ServiceEntry target = serviceKeys.serviceForRoute(
                                        proposal.destination.token);
                                // A missing target service or a different key id clears source, so
                                // the record is closed rather than queued.
                                if (target == null || !ObjectsHelper.safeEquals(source.keyId, target.keyId)) {
                                    source = null;
                                }
                                if (source == null) {
                                    inbox.close();
                                } else {
                                    InboxSweeper.enqueue(sweeper, closedRoutes, pending, inbox,
                                            new SweepAction(sweeper, originId, 10));
                                }
                            } catch (Exception e) {
                                inbox.close();
                                throw e;
                            }
                        } finally {
                            // The proposal bytes are wiped on every path, including when the
                            // review is unusable and the loop continues.
                            ByteArrays.wipe(proposalBytes);
                        }
                    }
                }
                if (!pending.isEmpty()) {
                    // Round-robin choice: with inboxCursor 7 and 3 queued records the index is 1
                    // and the cursor becomes 8.
                    int index = (int) (sweeper.inboxCursor++ % pending.size());
                    Set pendingKeys = pending.keySet();
                    String chosen = (String) ListUtil.elementAt(pendingKeys, index);
                    ValuePair queued = (ValuePair) MapUtils.getValue(pending, chosen);
                    sweeper.dispatch((RecoveryInboxRecord) queued.first,
                            new ConcludeAction(routeOwners, chosen, sweeper, 12), new PossessionAction(0, queued));
                }
            } finally {
                // Every record still held in pending is closed when the sweep ends, whether it
                // completed or threw.
                Iterator leftovers = ResourceUtils.valuesIterator(pending);
                while (leftovers.hasNext()) {
                    ((RecoveryInboxRecord) ((ValuePair) leftovers.next()).first).close();
                }
            }

            // Exchange step: one live exchange, chosen by exchangeCursor in the same way, is
            // advanced; break exchangeStep jumps to the release step.
            Iterable values = exchanges.values();
            ArrayList live = new ArrayList<>();
            for (Object value : values) {
                if (sweeper.isLive(((ExchangeContext) value).review)) {
                    live.add(value);
                }
            }
            exchangeStep:
            if (!live.isEmpty()) {
                ExchangeContext runtime = (ExchangeContext) live.get((int) (sweeper.exchangeCursor++ % live.size()));
                LivePacketHandler deliveries = sweeper.deliveries;
                sweeper.requireOpen();
                ReviewPair review = runtime.review;
                RecoveryLiveSave liveSave = runtime.snapshot;
                String contextId = runtime.contextId;
                String originId = runtime.originId;
                boolean proposer = runtime.isProposer;
                if (!sweeper.isReviewUsable(review, proposer)) {
                    break exchangeStep;
                }
                // The first candidate of the live save decides the branch: with an inbox the
                // exchange is in delivery, otherwise it is in the possession proof.
                if (((RecoveryInboxCandidateSnapshot) ListUtil.first((List) liveSave.currentState().candidates)).inbox
                        != null) {
                    StateStore record = sweeper.deliveryStateFor(runtime);
                    if (record == null) {
                        Failures.raise(SyncStatus.STORAGE);
                        return;
                    }
                    CertificateBase pin = (CertificateBase) record.certificate;
                    // The record is tracked before its delivery is tested.
                    deliveries.track(record);
                    if (proposer) {
                        MeetingConnection selectedPeer;
                        // Only a delivered record lets the proposer rebind, and then only with
                        // exactly one current connection carrying the pin's key.
                        if (deliveries.isDelivered(record)) {
                            Context trackerContext = (Context) deliveries.context;
                            SecureVault trackerVault = (SecureVault) deliveries.vault;
                            Basis contacts = (Basis) ((ServiceSession) deliveries.session)
                                    .serviceKeys().second;
                            IndexHost reader = new IndexHost(trackerContext, trackerVault, null);
                            ArrayList candidates;
                            Throwable readFailure = null;
                            try {
                                candidates = reader.collectConnections(contacts);
                            } catch (Throwable e) {
                                readFailure = e;
                                throw e;
                            } finally {
                                ObjectsHelper.closeFinally(reader, readFailure);
                            }
                            // Il peer deve comparire una sola volta con la chiave usata per lo scambio.
                            selectedPeer = null;
                            boolean found = false;
                            for (Object candidate : candidates) {
                                if (!ObjectsHelper.safeEquals(((MeetingConnection) candidate).publicKeyHex,
                                        BinaryReader.toHex(((SecretBytes) ((ContactSource) pin.entries).key).bytes()))) {
                                    continue;
                                }
                                if (found) {
                                    selectedPeer = null;
                                    break;
                                }
                                selectedPeer = (MeetingConnection) candidate;
                                found = true;
                            }
                        } else {
                            selectedPeer = null;
                        }
                        if (selectedPeer != null) {
                            RecoveryRouteContext peerRoute = selectedPeer.route;
                            ledger.requireFresh();
                            RecoveryWriteGrantEntry grant = ledger.loadOrigin(contextId);
                            ResilientScheduler.require(ledger.isCurrentOrigin(grant), SyncStatus.STALE);
                            String inboxId = CerchiaLedger.inboxIdFor(contextId);
                            RecoveryStore ledgerStore = (RecoveryStore) ledger.state;
                            // The rebinding runs only while no grant, closed-inbox or closed-at
                            // entry exists for this inbox, so once it stores a grant it is not
                            // repeated.
                            if (ledgerStore.readEntry("grant-".concat(inboxId)) == null
                                    && ledgerStore.readEntry("closed-inbox-".concat(inboxId)) == null
                                    && ledgerStore.readEntry("closed-at-".concat(inboxId)) == null) {
                                RecoveryInboxRecord inbox = ledger.loadInbox(contextId);
                                Throwable inboxFailure = null;
                                try {
                                    // The inbox is rewritten for the peer's current route only if
                                    // its consent generation matches the origin grant (STORAGE
                                    // otherwise), and a vault-made grant for that route is stored
                                    // after it.
                                    RecoveryInboxRecord rebound = inbox.withIdentity(peerRoute);
                                    Throwable reboundFailure = null;
                                    try {
                                        ResilientScheduler.require(inbox.consentGeneration == grant.consentGeneration,
                                                SyncStatus.STORAGE);
                                        byte[] bytes = rebound.serialize();
                                        try {
                                            RecoveryStore.storeBytes((RecoveryStore) ledger.state,
                                                    "inbox-".concat(inboxId), bytes);
                                        } finally {
                                            ByteArrays.wipe(bytes);
                                        }
                                        byte[] grantBytes = ((RecoveryRouteGrant) ((SecureVault) ledger.vault)
                                                .withVault(new MultiActionFunction(peerRoute, rebound, 15))).getSecret();
                                        try {
                                            RecoveryStore.storeBytes((RecoveryStore) ledger.state,
                                                    "grant-".concat(inboxId), grantBytes);
                                        } finally {
                                            ByteArrays.wipe(grantBytes);
                                        }
                                    } catch (Throwable e) {
                                        reboundFailure = e;
                                        throw e;
                                    } finally {
                                        ObjectsHelper.closeFinally(rebound, reboundFailure);
                                    }
                                } catch (Throwable e) {
                                    inboxFailure = e;
                                    throw e;
                                } finally {
                                    ObjectsHelper.closeFinally(inbox, inboxFailure);
                                }
                            }
                        }
                    }
                    // Conclusion requires delivery plus, for the proposer, a ledger grant for the
                    // context, or, for the other side, the hint checker's approval of the pin
                    // key's hex.
                    if (deliveries.isDelivered(record) && (proposer
                            ? ledger.hasGrant(contextId)
                            : ((Boolean) sweeper.hintChecker.test(BinaryReader.toHex(
                                    ((SecretBytes) ((ContactSource) pin.entries).key).bytes()))).booleanValue())) {
                        sweeper.markConcluded("concluded-".concat(originId));
                    }
                } else if (runtime.possession != null
                        && SystemClock.elapsedRealtime() - runtime.issuedAt >= 120000L) {
                    // La prova di possesso è scaduta: si ricomincia con uno scambio nuovo.
                    ByteSequence challengeKey = runtime.challengeKey;
                    // After 120000 ms of elapsed realtime the pending proof is discarded: its
                    // challenge owner entry and challenge bytes go, the save is closed, and a new
                    // exchange replaces this one under the same origin id.
                    if (challengeKey != null) {
                        sweeper.challengeOwners.remove(challengeKey);
                    }
                    byte[] possessionChallenge = runtime.challenge;
                    if (possessionChallenge != null) {
                        ByteArrays.wipe(possessionChallenge);
                    }
                    liveSave.close();
                    exchanges.put(originId, sweeper.newExchange(originId, proposer, contextId, review));
                } else if (!proposer || liveStore.readEntry("answered-".concat(originId)) != null) {
                    // A proposer proceeds only once an answered-<origin> entry exists; the other
                    // side proceeds at once.
                    if (runtime.possession == null) {
                        // Issued proofs are counted by issued-<origin>-<n> entries: with 3 stored
                        // the next is 4, and a 33rd issue retires the exchange instead.
                        long revisionCount = liveStore.listByPrefix("issued-" + originId + "-").size() + 1L;
                        if (revisionCount > 32L) {
                            sweeper.retire(runtime);
                            break exchangeStep;
                        }
                        // The count entry is stored before the vault starts the proof, so an issue
                        // that fails midway still counts toward the limit.
                        RecoveryStore.storeBytes(sweeper.store, "issued-" + originId + "-" + revisionCount,
                                new byte[]{1});
                        runtime.issueCount = revisionCount;
                        Object started = ((Result) vault.withVault(new PossessionAction(sweeper, runtime))).value;
                        ResultChecks.throwOnFailure(started);
                        RecoveryPossessionStarted ready = (RecoveryPossessionStarted) started;
                        runtime.possession = ready;
                        runtime.issuedAt = SystemClock.elapsedRealtime();
                        byte[] challenge;
                        if (proposer) {
                            PublicKeyHolder publicKey = ready.publicKey;
                            try {
                                // The proposer seals a POP_CHALLENGE for the counterpart with a
                                // key derived from the counterpart and the new public key; a
                                // StorageException propagates and any other failure becomes
                                // SCHEMA.
                                SessionKeyHolder counterpart = review.counterpart();
                                challenge = ExchangeCapsule.seal(counterpart, "POP_CHALLENGE",
                                        PossessionKeys.derive(counterpart, publicKey.bytes()).key.bytes());
                            } catch (StorageException e) {
                                throw e;
                            } catch (Exception e) {
                                Failures.raise(FailureKind.SCHEMA);
                                return;
                            }
                        } else {
                            // The other side lets the vault build the challenge from the started
                            // proof and the issue count.
                            challenge = (byte[]) vault.withVault(
                                    new RecoveryBootResetAtom(ready, runtime, revisionCount, 11));
                        }
                        runtime.challenge = challenge;
                    }
                    byte[] challenge = runtime.challenge;
                    // A challenge is wiped and cleared only after send reports success, so an
                    // unsent one is tried again on the next pass.
                    if (challenge != null && sweeper.challengeSender.send(runtime.channelId(), challenge)) {
                        ByteArrays.wipe(challenge);
                        runtime.challenge = null;
                    }
                }
            }
            // Release step: after flushing and refreshing peers, challenge keys of confirmed, live
            // proposer exchanges are released, and peers are refreshed again if any were.
            sweeper.flushPending();
            sweeper.snapshotPeers();
            InboxSweeper releaser = this.inboxes;
            releaser.requireOpen();
            Iterable current = releaser.exchanges.values();
            ArrayList confirmed = new ArrayList<>();
            for (Object value : current) {
                ExchangeContext exchange = (ExchangeContext) value;
                if (exchange.isProposer && exchange.confirmed && releaser.isLive(exchange.review)) {
                    confirmed.add(value);
                }
            }
            ArrayList challengeKeys = new ArrayList<>();
            for (Object value : confirmed) {
                ByteSequence challengeKey = ((ExchangeContext) value).challengeKey;
                if (challengeKey != null) {
                    challengeKeys.add(challengeKey);
                }
            }
            for (Object value : challengeKeys) {
                releaser.releaseChallenge((ByteSequence) value);
            }
            if (challengeKeys.size() > 0) {
                this.inboxes.snapshotPeers();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Chiude sul relay le inbox ritirate del contatto indicato.
     *
     * @param context Contatto e digest della rotta di ritorno.
     * @return Numero di inbox chiuse ora.
     */
    public final int retireInboxes(RecoveryContext context) {
        // Closes on the relay the RETIRED inboxes of one contact on the service of a single
        // matching return route. The context's primary, secondary and tertiary values must equal
        // the origin's sender key hex, signer hex and fingerprint hex, and current the hex of the
        // return route binding; a failed context check is STALE and no unique match is CONTACT.
        ServiceSession session = this.peerChecker;
        String expectedDigest = (String) context.current;
        String proof = (String) context.primary;
        usable();
        if (context.checkSucceeded()) {
            // Two entries matching the same four values count as none.
            ArrayList candidates = listEntries();
            RecoveryWriteGrantEntry entry = null;
            boolean found = false;
            for (Object next : candidates) {
                RecoveryWriteGrantEntry candidate = (RecoveryWriteGrantEntry) next;
                RecoveryRouteContext origin = candidate.context;
                if (!BinaryReader.toHex(origin.sender.key.bytes()).equals(proof)
                        || !BinaryReader.toHex(origin.signer.bytes()).equals((String) context.secondary)
                        || !BinaryReader.toHex(BinaryReader.toByteArray(origin.fingerprint()))
                                .equals((String) context.tertiary)
                        || !BinaryReader.toHex(BinaryReader.toByteArray(candidate.returnRoute().binding()))
                                .equals(expectedDigest)) {
                    continue;
                }
                if (found) {
                    entry = null;
                    break;
                }
                entry = candidate;
                found = true;
            }
            if (entry != null) {
                verifyFreshness(entry.context, entry.consentGeneration);
                // Every relay call below reports through this dispatcher built on the context.
                StepDispatcher captureProof = new StepDispatcher(this, context, 5);
                String serviceKey = ((DualHolder) keyProvider.current()).keyForRoute(entry.returnRoute().token).keyId;
                ArrayList records;
                // Snapshots are loaded under the session lock, as in listEntries, while the relay
                // calls run outside it.
                synchronized (this) {
                    usable();
                    records = loadSnapshots(loadConnections());
                }
                ArrayList returns = new ArrayList<>();
                for (Object next : records) {
                    RecoveryInboxSnapshot record = (RecoveryInboxSnapshot) next;
                    // Only inboxes owned by the contact, on the return route's service and RETIRED
                    // are closed; PREPARED and READY ones stay.
                    if (record.ownerId.equals(proof) && ObjectsHelper.safeEquals(record.subject, serviceKey)
                            && record.status == SlotState2.RETIRED) {
                        returns.add(next);
                    }
                }
                int closed = 0;
                for (Object next : returns) {
                    RecoveryInboxSnapshot record = (RecoveryInboxSnapshot) next;
                    RecoveryStore entries = this.blobStore;
                    String inboxId = record.itemId;
                    // Inboxes already marked closed are skipped and not counted, so repeating the
                    // call returns 0 for them.
                    if (entries.readEntry("closed-inbox-".concat(inboxId)) == null) {
                        RecoveryInboxRecord inbox = openInbox(inboxId);
                        String relayId = inbox.relayId;
                        Throwable failure = null;
                        try {
                            // L'inbox deve condividere relay e chiave con la rotta di ritorno, ma non il token di scrittura.
                            boolean usesReturnEndpoints = relayId.equals((String) entry.returnRoute().token.relayId)
                                    && Arrays.equals(inbox.instanceId,
                                            ((SecretBytes) entry.returnRoute().token.inboxKey).bytes())
                                    && !Arrays.equals(inbox.locator,
                                            ((SecretBytes) entry.returnRoute().token.writeToken).bytes());
                            if (!usesReturnEndpoints) {
                                throw new RecoveryOperationRejectedException(SyncStatus.CONTACT);
                            }
                            RouteToken returnToken = entry.returnRoute().token;
                            // The return destination must answer with a StatusMessage before the
                            // delete request is sent; otherwise the call stops with PROVISIONING.
                            boolean destinationWillingness = session.invokeSerialized(
                                    (String) returnToken.relayId,
                                    new ReadRequest(2, ((SecretBytes) returnToken.inboxKey).bytes(),
                                            ((SecretBytes) returnToken.writeToken).bytes(),
                                            ((SecretBytes) returnToken.capability).bytes()),
                                    captureProof) instanceof StatusMessage;
                            if (!destinationWillingness) {
                                throw new RecoveryOperationRejectedException(SyncStatus.PROVISIONING);
                            }
                            RecoveryRelayResponse deletionResult = session.invokeSerialized(relayId,
                                    new ReadRequest(0, inbox.instanceId, inbox.locator, inbox.admin),
                                    captureProof);
                            // A NamedByteArray, or a denial coded DENIED or GONE, counts as
                            // deleted; any other response stops with PROVISIONING.
                            if (!(deletionResult instanceof NamedByteArray) && (!(deletionResult instanceof DeniedResponse)
                                    || !ByteArrays.setOf(new RemoteErrorCode[]{RemoteErrorCode.DENIED,
                                            RemoteErrorCode.GONE}).contains(((DeniedResponse) deletionResult).code))) {
                                throw new RecoveryOperationRejectedException(SyncStatus.PROVISIONING);
                            }
                            // The closed-inbox marker holds the expected digest as bytes, and
                            // later listings skip the inbox because of it.
                            RecoveryStore.storeBytes(this.blobStore, "closed-inbox-" + inboxId,
                                    expectedDigest.getBytes(AppCharsets.DEFAULT));
                        } catch (Throwable e) {
                            failure = e;
                            throw e;
                        } finally {
                            ObjectsHelper.closeFinally(inbox, failure);
                        }
                        // For example three RETIRED inboxes, one already marked, return 2; a
                        // failure midway throws and leaves the markers already written in place.
                        closed++;
                    }
                }
                return closed;
            }
            Failures.raise(SyncStatus.CONTACT);
            return 0;
        }
        Failures.raise(SyncStatus.STALE);
        return 0;
    }

    /**
     * Aggiorna il registro di attività e rimuove le revisioni precedenti.
     */
    public final LinkedHashMap recordActivity(ArrayList current, ArrayList recent, long now) {
        // Merges the newest stored last-seen map with the given keys at time now, writes a new
        // revision only when the merged map differs, and then deletes every other activity- entry.
        RecoveryStore entries = this.blobStore;
        ArrayList stored = entries.listByPrefix("activity-");
        ArrayList parsed;
        try {
            parsed = new ArrayList<>();
            for (Object next : stored) {
                ValuePair item = (ValuePair) next;
                String name = (String) item.first;
                byte[] data = (byte[]) item.second;
                String suffix = StringUtils.removePrefix(name, "activity-");
                if (!name.startsWith("activity-")) {
                    suffix = null;
                }
                Number number;
                if (suffix != null) {
                    number = NumberParsing.toLongOrNull(suffix);
                } else {
                    number = null;
                }
                if (number != null) {
                    parsed.add(new ValuePair(number.longValue(), ActivityCodec.decode(data)));
                }
            }
        } catch (Throwable e) {
            for (Object next : stored) {
                ByteArrays.wipe((byte[]) ((ValuePair) next).second);
            }
            throw e;
        }
        for (Object next : stored) {
            ByteArrays.wipe((byte[]) ((ValuePair) next).second);
        }
        // Same newest-revision choice as activeKeys: the largest parsed number wins.
        Iterator iterator = parsed.iterator();
        ValuePair latest;
        if (!iterator.hasNext()) {
            latest = null;
        } else {
            latest = (ValuePair) iterator.next();
            if (iterator.hasNext()) {
                long max = ((Number) latest.first).longValue();
                do {
                    ValuePair candidate = (ValuePair) iterator.next();
                    long revision = ((Number) candidate.first).longValue();
                    if (max < revision) {
                        latest = candidate;
                        max = revision;
                    }
                } while (iterator.hasNext());
            }
        }
        ActivitySnapshot snapshot;
        Map lastSeen;
        if (latest != null && (snapshot = (ActivitySnapshot) latest.second) != null) {
            lastSeen = snapshot.entries;
        } else {
            lastSeen = Empty2.INSTANCE;
        }
        Collection pending = ListUtil.toSet(this.pendingIds);
        // current then recent, deduplicated in first-seen order; names that do not match
        // KEY_PATTERN are dropped.
        LinkedHashSet candidates = new LinkedHashSet<>();
        candidates.addAll(current);
        candidates.addAll(recent);
        ArrayList keys = new ArrayList<>();
        for (Object candidate : candidates) {
            if (ActivityLog.KEY_PATTERN.matches((String) candidate)) {
                keys.add(candidate);
            }
        }
        int capacity = kotlin.collections.MapsKt.mapCapacity(CollectionUtil.capacityOf(keys));
        LinkedHashMap result = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Object next : keys) {
            String name = (String) next;
            // For a key last seen at 100 with now 150: pending gives 150, otherwise 100; a key
            // never seen gets 150 either way.
            Long seen = (Long) lastSeen.get(name);
            // Le chiavi in attesa non possono risultare più vecchie di adesso.
            result.put(next,
                    pending.contains(name) ? Math.max(now, seen != null ? seen.longValue() : now)
                    : seen != null ? seen.longValue() : now);
        }
        Number revision;
        if (latest != null) {
            revision = (Long) latest.first;
        } else {
            revision = null;
        }
        // Keys in the stored map but absent from current and recent are left out of result, so
        // dropping one also writes a new revision.
        if (!result.equals(lastSeen)) {
            // The new revision is one more than the latest, or 1 when none exists; entries are
            // sorted by key before encoding, so equal maps encode alike.
            long nextRevision = (latest != null ? ((Number) latest.first).longValue() : 0L) + 1L;
            revision = nextRevision;
            TreeMap sorted = new TreeMap<>(result);
            ArrayList encoded = new ArrayList<>(sorted.size());
            for (Map.Entry entry : (Set<Map.Entry>) sorted.entrySet()) {
                String entryKey = (String) entry.getKey();
                Long value = (Long) entry.getValue();
                CborText text = new CborText(Objects.requireNonNull(entryKey));
                long longValue = value;
                encoded.add(new CborMapEntry(text, new CborInteger(longValue)));
            }
            byte[] bytes = TableProtocol.encodeCbor(new CborMap(encoded), ActivitySnapshot.CODEC);
            try {
                RecoveryStore.storeBytes(entries, "activity-" + nextRevision, bytes);
            } finally {
                Arrays.fill(bytes, 0, bytes.length, (byte) 0);
            }
        }
        // With no earlier revision and no change there is no current name, and every activity-
        // entry is removed.
        String currentKey = null;
        if (revision != null) {
            currentKey = "activity-" + revision.longValue();
        }
        Iterable ids = entries.listNames();
        HashSet obsolete = new HashSet<>();
        for (Object id : ids) {
            String name = (String) id;
            if (name.startsWith("activity-") && !name.equals(currentKey)) {
                obsolete.add(id);
            }
        }
        // Old revisions are removed only after the new one is stored, so a failure before this
        // point leaves the previous revision readable.
        RecoveryStore.removeMissing(entries, obsolete);
        return result;
    }

    /**
     * Throws STALE whenever isCurrent is false.
     */
    public final void usable() {
        ResilientScheduler.require(isCurrent(), SyncStatus.STALE);
    }

    /**
     * Describes a service by its key id, given twice, and the hex of its route, for the work list
     * runMaintenance hands to the relay selector.
     */
    public final RecoveryWorkOrigin buildPeerInfo(String serviceKey) {
        ServiceEntry service = ((DualHolder) keyProvider.current()).serviceFor(serviceKey);
        byte[] route = service.route;
        return new RecoveryWorkOrigin(service.keyId, service.keyId, BinaryReader.toHex(route));
    }

    /**
     * Restituisce l'istante fino al quale la chiusura dell'inbox resta bloccata, creandolo se assente.
     */
    public final long blockCloseUntil(String inboxId) {
        // Returns the persisted block-close-<id> deadline, or draws, stores and returns a new one;
        // a stored value that is not a CBOR integer raises STORAGE.
        CborOptions options = BinaryReader.DEFAULT_OPTIONS;
        String name = "block-close-".concat(inboxId);
        RecoveryStore entries = this.blobStore;
        byte[] stored = entries.readEntry(name);
        if (stored != null) {
            try {
                CborValue value = TableProtocol.decodeCborLimited(stored, options);
                CborInteger deadline;
                if (value instanceof CborInteger) {
                    deadline = (CborInteger) value;
                } else {
                    deadline = null;
                }
                if (deadline == null) {
                    throw new RecoveryOperationRejectedException(SyncStatus.STORAGE);
                }
                return deadline.value;
            } finally {
                Arrays.fill(stored, 0, stored.length, (byte) 0);
            }
        }
        // Scadenza casuale tra uno e sette giorni da adesso.
        long until = ((Number) clock.get()).longValue() + 86400000L + (long) (random.nextDouble() * 6.0 * 8.64E07);
        // nextDouble is below 1, so the random part stays under six days: a draw of 0.5 gives now
        // plus one day plus three days. Storing it makes later calls return the same deadline.
        byte[] encoded = TableProtocol.encodeCbor(new CborInteger(until), options);
        try {
            RecoveryStore.storeBytes(entries, name, encoded);
        } finally {
            Arrays.fill(encoded, 0, encoded.length, (byte) 0);
        }
        return until;
    }

    /** The same deadline under the name the sync pass calls. */
    public final long blockCloseTime(String inboxId) {
        // Both names read and write the same block-close entry.
        return blockCloseUntil(inboxId);
    }

    /**
     * Chiede al relay di eliminare l'inbox e la marca chiusa se risulta eliminata o non più accessibile.
     */
    public final boolean closeIfGone(String inboxId, String digest) {
        // Sends the delete request built with the inbox's admin bytes and, on a NamedByteArray or
        // a DENIED or GONE denial, writes the closed-inbox marker with the digest and returns
        // true; any other reply returns false.
        try {
            RecoveryInboxRecord inbox = openInbox(inboxId);
            boolean closed = false;
            Throwable failure = null;
            try {
                Object outcome;
                try {
                    outcome = peerChecker.invokeSerialized(inbox.relayId,
                            new ReadRequest(0, inbox.instanceId, inbox.locator, inbox.admin), notifier);
                } catch (Throwable e) {
                    // Relay exceptions become a plain false result (an interrupt is flagged again);
                    // an Error, and errors while writing the marker, still propagate.
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    if (e instanceof Error) {
                        throw (Error) e;
                    }
                    outcome = new ResultFailure(e);
                }
                // A caught exception was wrapped as ResultFailure and is now treated like an
                // unrecognised reply, giving false.
                RecoveryRelayResponse status = (RecoveryRelayResponse) (outcome instanceof ResultFailure ? null : outcome);
                if (status != null && (status instanceof NamedByteArray
                        || status instanceof DeniedResponse && ByteArrays.setOf(new RemoteErrorCode[]{
                                RemoteErrorCode.DENIED, RemoteErrorCode.GONE}).contains(((DeniedResponse) status).code))) {
                    RecoveryStore.storeBytes(this.blobStore, "closed-inbox-".concat(inboxId),
                            digest.getBytes(AppCharsets.DEFAULT));
                    closed = true;
                }
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                ObjectsHelper.closeFinally(inbox, failure);
            }
            return closed;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads the connections for the current contacts through a fresh IndexHost, closed on both
     * paths; each call reads again, so callers needing one view pass the list along, as
     * listRecords and retireInboxes do.
     */
    public final ArrayList loadConnections() {
        try {
            Basis contacts = (Basis) ((DualHolder) keyProvider.current()).second;
            Context context = this.context;
            SecureVault vault = this.store;
            IndexHost reader = new IndexHost(context, vault, null);
            ArrayList connections;
            Throwable failure = null;
            try {
                connections = reader.collectConnections(contacts);
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                ObjectsHelper.closeFinally(reader, failure);
            }
            // Only the newest connection per peer and service is kept before any caller sees it.
            return Utils.pickLargestPerGroup(connections);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to the inferred type T is erased at run time, so any Throwable, checked or not, is
     * rethrown unchanged without a throws clause; callers write throw sneakyThrow(x) so the
     * compiler sees the path end, though the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
