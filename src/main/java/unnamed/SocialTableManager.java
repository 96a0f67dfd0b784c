/*
 * Keeps one account's social tables on the device. The constructor derives a store prefix from a
 * digest of the local account descriptor and device certificate, opens an encrypted local store,
 * and builds a SocialState that holds proposals, revisions and memberships. Most public methods
 * lock this manager and delegate to that state; methods that touch one table revision derive its
 * archive name from the prefix, table id and revision, and its key from accountId:epoch:digest.
 * currentSession holds at most one live table, and opening another session, deleting or recovering
 * its table, or applying a newer revision closes it. Operations guard with requireCurrent, which
 * needs this manager and the lease store both open.
 */
package unnamed;

import android.content.Context;
import android.system.ErrnoException;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * close can be called any number of times: only the first call, which flips the open flag,
 * releases anything.
 */
public final class SocialTableManager implements AutoCloseable {
    /**
     * The one open live table, or null. openSession replaces it; close, deleteTable, recoverTable
     * and applyUpdate close it and set it back to null.
     */
    public LiveTableHandle currentSession;
    public final Context context;
    public final SecureVault account;
    /**
     * Source of the identity lease. Its own open flag is part of isCurrent, and both close and a
     * failed constructor close it.
     */
    public final AccountLiveLease store;
    /**
     * Holds the same object as localEntry, because the constructor assigns both from selfIdentity.
     */
    public final Entry participant;
    /** The same local participant, under the name the live peers read it by. */
    public final Entry localEntry;
    /**
     * May be null. When it is set, relayFor refuses to pick a relay without an explicit service
     * id, and close closes each of its entries.
     */
    public final RosterIndex relayRoster;
    /**
     * Starts true in the constructor and becomes false exactly once, in close; isCurrent and
     * requireCurrent read it.
     */
    public final AtomicBoolean open;
    /**
     * Holds PairFields pairs of a MeetingConnection (S) and the participant Entry (T).
     */
    public volatile List entries;
    /**
     * Holds the vault's AccountContactPin items. listRecords needs exactly one per entry's personId.
     */
    public volatile List entryCache;
    /**
     * "dpsocial_" followed by encodeTruncated(24, …) of a digest over the serialized descriptor
     * and certificate. It names the local store, prefixes the notes and control-notify store
     * names, and is hashed into every table name by entryName.
     */
    public final String tablePrefix;
    /**
     * Built from method references to requireCurrent, the vault's roster stamp and its verified
     * roster snapshot. close clears its pending field while holding the cache's lock.
     */
    public final KeyTriple rosterCache;
    /**
     * Encrypted store named by tablePrefix and keyed accountId:epoch. Its validity check is
     * isCurrent, and close closes it after the table state.
     */
    public final EncryptedStore localStore;
    /**
     * Table state shared by nearly every method. Several methods lock it nested inside this
     * manager's lock.
     */
    public final SocialState tableStore;

    /**
     * The fields are set in a fixed order: identity fields, prefix, roster cache, a sync run,
     * local store, then table state. If building the table state fails, the stores opened here are
     * released before the error propagates.
     */
    public SocialTableManager(Context context, SecureVault account, AccountLiveLease store, Entry selfIdentity, RosterIndex relayRoster) {
        this.context = context;
        this.account = account;
        this.store = store;
        this.participant = this.localEntry = selfIdentity;
        this.relayRoster = relayRoster;
        this.open = new AtomicBoolean(true);
        // Both lists start as the same shared empty list, and close resets them to it.
        this.entryCache = this.entries = DefaultServerNames.EMPTY;
        // Serializes the account descriptor and device certificate, concatenates the bytes,
        // digests them, and appends the truncated encoding to the fixed prefix. The name therefore
        // depends only on this identity.
        this.tablePrefix = "dpsocial_".concat(StringUtils.encodeTruncated(24, BackupChecks.digest(
                ByteArrays.concat(
                        IdentityRecoveryCodec.serializeAccountDescriptor(selfIdentity.accountDescriptor),
                        IdentityRecoveryCodec.serializeDeviceEpochCertificate(selfIdentity.deviceCertificate))
        )));

        // These three suppliers bind requireCurrent, tableRosterStamp and
        // verifiedTableRosterSnapshot so the roster cache can call them later.
        TaskSupplier requireCheck = new TaskSupplier(0, this, SocialTableManager.class, "requireCurrent", "requireCurrent()V", 6);
        TaskSupplier stampSource = new TaskSupplier(0, account, SecureVault.class, "tableRosterStamp", "tableRosterStamp()J", 7);
        TaskSupplier snapshotSource = new TaskSupplier(0, account, SecureVault.class, "verifiedTableRosterSnapshot",
                "verifiedTableRosterSnapshot()Lorg/draranex/account/AccountTableRosterSnapshot;", 8);
        this.rosterCache = new KeyTriple(requireCheck, stampSource, snapshotSource);

        // Runs while localStore and tableStore are still null, since both are assigned further
        // down.
        this.startSync(new DefaultActions(3));

        Object openPaths = EncryptedStore.openStorePaths;
        // Has the form accountId:epoch, for example "p1:3". entryKey extends it with the
        // proposal digest, and the notes and control-notify stores extend it with their own
        // suffixes.
        String storeKey = new StringBuilder(selfIdentity.accountId).append(":").append(selfIdentity.epoch).toString();
        StateReference currentCheck = new StateReference(0, this, SocialTableManager.class, "isCurrent", "isCurrent()Z", 27);
        KeyTriple cache = this.rosterCache;
        // The local store's validity check is isCurrent, so it follows both this manager's and the
        // lease store's open flags.
        this.localStore = new EncryptedStore(context, this.tablePrefix, storeKey, currentCheck, 0, 0, false, 240);

        try {
            // Takes the lease inside the try, so a failure here also triggers the cleanup below.
            IdentityKeyPair db = store.getLease();
            StateReference sessionCheck = new StateReference(0, this, SocialTableManager.class, "isCurrent", "isCurrent()Z", 28);
            ResultProvider resultProvider = new ResultProvider(this, 0);
            SwitchingTask participantGate = new SwitchingTask(1, this, SocialTableManager.class, "participantAllowed",
                    "participantAllowed(Lorg/draranex/social/SocialParticipant;)Z", 23);
            LookupFunction serviceLookup = new LookupFunction(this, 2);
            // The table state reads rosters through the cache's get, not straight from the vault.
            StateReference rosterSource = new StateReference(0, cache, KeyTriple.class, "get", "get()Ljava/util/Map;", 29);
            RosterEqualityChecker rosterCheck = new RosterEqualityChecker(this, 1 - 1);
            LookupFunction ownerLookup = new LookupFunction(this, 3);
            LookupFunction contactLookup = new LookupFunction(this, 4);
            this.tableStore = new SocialState(
                    selfIdentity,
                    db,
                    this.localStore,
                    sessionCheck,
                    resultProvider,
                    participantGate,
                    serviceLookup,
                    rosterSource,
                    rosterCheck,
                    ownerLookup,
                    contactLookup
            );
        } catch (Exception e) {
            // Closes the local store and then the lease store before rethrowing, so a failed
            // construction leaves neither open.
            this.localStore.close();
            this.store.close();
            throw e;
        }
    }

    /**
     * Equal only with the same size and byte-equal arrays at each position, so two empty lists are
     * equal. Items must be PairFields pairs holding byte arrays.
     */
    public static final boolean sameEntries(ArrayList arrayList, ArrayList arrayList2) {
        // Lists of different sizes are unequal before any element is compared. For example [a]
        // against [a, b] has sizes 1 and 2 and returns false.
        if (arrayList.size() == arrayList2.size()) {
            for (final Object item : Lists.zip(arrayList, arrayList2)) {
                final PairFields pair = PairFields.of(item);
                // Compares array contents, not references: two distinct arrays holding the same
                // bytes count as equal.
                if (!Arrays.equals((byte[]) pair.S, (byte[]) pair.T)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the table state's circle statuses while holding this manager's lock.
     */
    public final synchronized ArrayList listEntries() {
        return this.tableStore.getCircleStatuses();
    }

    /**
     * Key for a table's keyring store. For example, accountId "p1", epoch 3 and digest "ab12" give
     * "p1:3:ab12". openSession, withEntry and deleteTable use it, always paired with entryName for
     * the same revision.
     */
    public final String entryKey(final Controller controller) {
        final Entry social = this.participant;
        final StringBuilder sb = new StringBuilder(social.accountId);
        sb.append(":");
        sb.append(social.epoch);
        sb.append(":");
        sb.append(controller.digest);
        return sb.toString();
    }

    /**
     * Passes only when the given controller is the circle's active proposal. Digests are compared
     * instead of object identity, so an equal proposal parsed separately also passes.
     */
    public final synchronized void checkEntry(final Controller controller) {
        String circle = (String) controller.header.circle;
        Controller activeProposal = this.tableStore.getActiveProposal(circle);

        String proposalDigest = activeProposal.digest;
        String digest = controller.digest;
        if (!proposalDigest.equals(digest)) {
            throw new IllegalStateException("Check failed.");
        }
    }

    /**
     * Exports the acceptance for a revision and value from the table state, holding this manager's
     * lock.
     */
    public final synchronized byte[] loadBytes(final long circle, final String acceptance) {
        return this.tableStore.exportAcceptances(circle, acceptance);
    }

    /**
     * Keeps the known contacts whose accountId equals the argument. listRecords runs first, so a
     * closed manager, or an entry with zero or several matching pins, fails here too.
     */
    public final synchronized ArrayList loadAcceptances(final String circle) {
        final ArrayList entries = this.listRecords();
        final ArrayList list = new ArrayList();
        for (final Object next : entries) {
            final SocialKnownContact external = (SocialKnownContact) next;

            if (Objects2.equal(external.accountId, circle)) {
                list.add(next);
            }
        }
        return list;
    }

    /**
     * Opens a new store on each call. It is not kept in any field, so close does not release it
     * and the caller must. For prefix P and identity p1 at epoch 3, the name is P +
     * "_control_notify" and the key is "p1:3:control-notify-v1".
     */
    public final EncryptedStore controlNotifyStore() {
        Object openPaths = EncryptedStore.openStorePaths;
        final String s = this.tablePrefix + "_control_notify";
        final Entry social = this.participant;
        final StringBuilder sb = new StringBuilder(social.accountId);
        sb.append(":");
        sb.append(social.epoch);
        sb.append(":control-notify-v1");
        final TaskSupplier currentCheck = new TaskSupplier(0, this, SocialTableManager.class, "isCurrent", "isCurrent()Z", 3);
        return new EncryptedStore(this.context, s, sb.toString(), currentCheck, 2, 540672, false, 192);
    }

    /**
     * Reads the stored acceptance for a revision and value from the table state, holding this
     * manager's lock.
     */
    public final synchronized byte[] readSecret(final long circle, final String acceptance) {
        return this.tableStore.getAcceptance(circle, acceptance);
    }

    /**
     * Same pattern as controlNotifyStore, with suffix "_notes" and key "p1:3:notes-v1". The
     * returned store belongs to the caller.
     */
    public final EncryptedStore notesStore() {
        Object openPaths = EncryptedStore.openStorePaths;
        final String s = this.tablePrefix + "_notes";
        final StringBuilder sb = new StringBuilder(this.participant.accountId);
        sb.append(":");
        sb.append(this.participant.epoch);
        sb.append(":notes-v1");
        final TaskSupplier currentCheck = new TaskSupplier(0, this, SocialTableManager.class, "isCurrent", "isCurrent()Z", 5);
        return new EncryptedStore(this.context, s, sb.toString(), currentCheck, 0, 0, false, 240);
    }

    /**
     * Returns the table state's leavers for the circle as a set. It takes this manager's lock and
     * then the table state's, the same order every nested-lock method here uses.
     */
    public final synchronized Set contactIdsFor(final String circle) {
        final SocialState tableStore = this.tableStore;
        Set set;
        synchronized (tableStore) {
            tableStore.checkOpen();
            set = Lists.toSet(tableStore.getLeavers(circle));
        }
        return set;
    }

    /**
     * The sequence is: check currency and the caller's entry authority, resolve a relay check for
     * the active proposal's owner, combine both into one authority check, close any previous
     * session, open the table keyring, and have the factory build resources. The resources start
     * only if authority still holds. On failure, the resources and keyring are closed, and their
     * errors are attached as suppressed to the first failure.
     */
    public final synchronized LiveTableHandle openSession(final String circle, final ThrowHelpers eventLog, final DispatchTask3 entryCheck, final SessionFactory sessionFactory) {
        try {
            this.requireCurrent();
            if (!(Boolean) entryCheck.run()) {
                throw new IllegalStateException("Table entry authority ended");
            }
            // Uses the circle's active proposal, so the session always opens on the revision the
            // table state treats as current.
            final Controller activeProposal = this.tableStore.getActiveProposal(circle);
            final String relayOwner = activeProposal.relayOwner;
            final String personId = activeProposal.authorId;
            final boolean ownerReady = this.tableStore.isOwnerReady(activeProposal);
            final LookupFunction contactsForService = new LookupFunction(this, 6);
            UnitType unit = null;
            SelectTask relaySelecting;
            // With no relay owner and an owner that is not ready, no relay check is built.
            // Otherwise the owner's roster entry is looked up, and a missing entry also leaves
            // relaySelecting null.
            if (relayOwner == null && !ownerReady) {
                Log.warn("Relay owner authority not ready");
                relaySelecting = null;
            } else {
                final Object apply = contactsForService.apply(relayOwner);
                if (apply != null) {
                    final RosterEntry route = (RosterEntry) apply;
                    // The flag is true only when the owner is ready and the route has nothing
                    // pending.
                    final boolean b = ownerReady && route.pending == null;
                    relaySelecting = new SelectTask(5, route, relayOwner, personId, b);
                    // A relay check that fails immediately is logged and dropped, not thrown; the
                    // combined check then receives null for it.
                    if (!(Boolean) relaySelecting.execute()) {
                        Log.warn("Relay creator not authorized");
                        relaySelecting = null;
                    }
                } else {
                    Log.warn("Relay owner authority not ready");
                    relaySelecting = null;
                }
            }
            // Combines the caller's entry check with the relay selection. It is tested here and
            // again after the factory returns, and it is also the validity check for the keyring
            // and the factory.
            final DispatchTask3 authorityCheck = new DispatchTask3(this, entryCheck, relaySelecting, 13);
            if (!(Boolean) authorityCheck.run()) {
                throw new IllegalStateException("Table entry authority ended");
            }
            // Collects the participants' hex person ids. Together with this device's own signer
            // person id, they form the member set passed to relayFor.
            final Iterable participants = activeProposal.participants;
            final ArrayList list = new ArrayList(CollectionUtil.sizeOrDefault(participants));
            for (final IdentityRecord member : (Iterable<IdentityRecord>) participants) {
                list.add(member.personId.hex);
            }
            this.relayFor(SetOps.plusElement(Lists.toSet(list), this.participant.certificate.signerKey.keys.personId.hex), activeProposal.relayOwner, null);
            // The previous session is closed before the new keyring opens, so no two sessions hold
            // resources at once.
            final LiveTableHandle previous = this.currentSession;
            if (previous != null) {
                previous.close();
                this.currentSession = null;
            }
            // The keyring name comes from the proposal's rosterId and the circle, and its key from
            // accountId:epoch:digest. Unlike the other stores, its validity follows authorityCheck
            // rather than isCurrent.
            final EncryptedStore keyring = new EncryptedStore(this.context, this.entryName(activeProposal.header.rosterId, circle), this.entryKey(activeProposal), authorityCheck, 0, 0, false, 240);
            Throwable failure;
            ResourceSource forAccount;
            // A failure in either stage records the exception and leaves the block for cleanup.
            // Success returns from inside the block.
            attempt:
            {
                try {
                    // If the factory throws, forAccount stays null, so cleanup skips closing
                    // resources and only closes the keyring.
                    forAccount = sessionFactory.create(this.store.getLease(), activeProposal, eventLog, keyring, authorityCheck);
                } catch (Exception ex) {
                    failure = ex;
                    forAccount = null;
                    break attempt;
                }
                try {
                    // Authority is checked again because the factory ran in between. Resources are
                    // started only after that check passes.
                    if (!(Boolean) authorityCheck.run()) {
                        throw new IllegalStateException("Table entry authority ended");
                    }
                    forAccount.getSource().start();
                    // The new handle becomes currentSession only after start has returned without
                    // error.
                    return this.currentSession = new LiveTableHandle(activeProposal, forAccount, keyring);
                } catch (Exception ex) {
                    failure = ex;
                }
            }
            // Release what was opened and keep cleanup errors as suppressed ones.
            Object closeResult;
            // Closes the factory's resources only if they were created. A close error is kept and
            // attached to the first failure.
            if (forAccount != null) {
                try {
                    HashUtil.closeOrRecycle(forAccount);
                    unit = UnitType.a;
                    closeResult = unit;
                } catch (final Throwable t2) {
                    closeResult = new FailedResult(t2);
                }
            } else {
                closeResult = unit;
            }
            final Throwable closeError = ResultUnwrapper.exceptionOrNull(closeResult);
            if (closeError != null) {
                failure.addSuppressed(closeError);
            }
            Object keyringResult;
            try {
                // The keyring is closed on every failure path, even if closing the resources
                // failed first.
                keyring.close();
                keyringResult = UnitType.a;
            } catch (final Throwable t3) {
                keyringResult = new FailedResult(t3);
            }
            final Throwable keyringError = ResultUnwrapper.exceptionOrNull(keyringResult);
            if (keyringError != null) {
                failure.addSuppressed(keyringError);
            }
            // Rethrows the first failure, which carries any cleanup errors as suppressed.
            throw failure;
        } catch (Throwable t) {
            // rethrowUnchecked lets checked exceptions leave this method without being declared.
            // The throw statement itself is never reached.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * getAndSet makes later calls return at once. Resources are released in order: live session,
     * table state, local store, lease store, then each relay roster entry. The lists and the
     * roster cache's pending value are cleared last.
     */
    @Override
    public final synchronized void close() {
        if (!this.open.getAndSet(false)) {
            return;
        }
        if (this.currentSession != null) {
            this.currentSession.close();
        }
        this.currentSession = null;
        this.tableStore.close();
        this.localStore.close();
        this.store.close();
        if (this.relayRoster != null) {
            for (Object relay : this.relayRoster.entries.values()) {
                ((RosterEntry) relay).close();
            }
        }
        this.entryCache = this.entries = DefaultServerNames.EMPTY;
        final KeyTriple cache = this.rosterCache;
        synchronized (cache) {
            cache.pending = null;
        }
    }

    /**
     * Finds the proposal by revision and table id and builds its member set (participants plus own
     * person id). It exports with the relay callback for the proposal's relay owner, which is null
     * when a roster exists and no owner is set.
     */
    public final synchronized byte[] exportBytes(final long circle, final String circle2) {
        final Controller proposal = this.tableStore.getProposal(circle, circle2);
        final Iterable participants = proposal.participants;
        final ArrayList list = new ArrayList(CollectionUtil.sizeOrDefault(participants));
        for (final IdentityRecord member : (Iterable<IdentityRecord>) participants) {
            list.add(member.personId.hex);
        }
        final Set plus = SetOps.plusElement(Lists.toSet(list), this.participant.certificate.signerKey.keys.personId.hex);
        final ClockCallback relayFor = this.relayFor(plus, proposal.relayOwner, null);
        return this.tableStore.exportWithRelay(circle2, circle, relayFor);
    }

    /**
     * Needs a current manager, a true readiness condition, and an existing archive for the file's
     * revision and circle, checked in that order. The task then runs through withEntry, on the
     * live session if its digest matches, otherwise on a temporary bundle.
     */
    public final synchronized void cleanupGift(final RecoveryFileEntry recoveryFileEntry, final SessionReadyCondition sessionReadyCondition) {
        this.requireCurrent();
        if (!(Boolean) sessionReadyCondition.get()) {
            throw new IllegalStateException("Gift cleanup authority ended");
        }
        HashSet openPaths = EncryptedStore.openStorePaths;
        if (!BackupChecks.archiveExists(this.context, this.entryName(recoveryFileEntry.revision, recoveryFileEntry.circle))) {
            throw new IllegalStateException("Gift archive is unavailable");
        }
        this.withEntry(recoveryFileEntry.circle, recoveryFileEntry.revision, new EntryTask(recoveryFileEntry, this, sessionReadyCondition, 25));
    }

    public final synchronized void deleteTable(final String str) throws ErrnoException, IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        this.requireCurrent();
        // Only a table that the table state lists as ended may be deleted.
        if (!this.tableStore.endedTables().contains(str)) {
            throw new IllegalStateException("Only an ended table leaves the device");
        }
        LiveTableHandle session = this.currentSession;
        if (session != null) {
            // The live session is closed only when it belongs to the table being deleted.
            if (!((String) session.backend.header.circle).equals(str)) {
                session = null;
            }
            if (session != null) {
                session.close();
                this.currentSession = null;
            }
        }

        // Gathers the revisions of this table's seats that the table state reports as joined.
        ArrayList arrayList = this.tableStore.getCircleStatuses();
        ArrayList<SocialTableSnapshot> seatsForCircle = new ArrayList<>();
        for (Object item : arrayList) {
            SocialTableSnapshot seat = (SocialTableSnapshot) item;
            if (seat.tableId.equals(str)) {
                SocialState store = this.tableStore;
                String tableId = seat.tableId;
                if (store.isJoined(seat.revision, tableId)) {
                    seatsForCircle.add(seat);
                }
            }
        }
        ArrayList<Long> revisions = new ArrayList<>(CollectionUtil.sizeOrDefault(seatsForCircle));
        Iterator<SocialTableSnapshot> seatIt = seatsForCircle.iterator();
        while (seatIt.hasNext()) {
            revisions.add(seatIt.next().revision);
        }

        // Revisions to keep: the archive check passed, or it could not be run.
        ArrayList<Long> validatedRevisions = new ArrayList<>();
        for (Long revItem : revisions) {
            long revision = revItem;
            HashSet paths = EncryptedStore.openStorePaths;
            boolean archive = false;
            // A revision without an archive is never kept. Only revisions with an archive run the
            // check through withEntry.
            if (BackupChecks.archiveExists(this.context, this.entryName(revision, str))) {
                Object result;
                try {
                    result = (Boolean) this.withEntry(str, revision, new ValueMapper(17));
                    // A null result is handled like a thrown error, so it also counts as kept.
                    if (result == null) {
                        throw new NullPointerException("null cannot be cast to non-null type kotlin.Boolean");
                    }
                } catch (Throwable t) {
                    result = new FailedResult(t);
                }
                if (result instanceof FailedResult) {
                    result = Boolean.TRUE;
                }
                archive = ((Boolean) result).booleanValue();
            }
            if (archive) {
                validatedRevisions.add(revItem);
            }
        }

        Set validRevSet = Lists.toSet(validatedRevisions);

        Collection filteredRevisions = ListUtil.asCollection(validRevSet);
        List cleanedRevisions;
        // If no revision passed, every joined revision is cleaned. Otherwise only the revisions
        // that did not pass are cleaned. For example, revisions [3, 5] with {3} passing clean [5],
        // and with nothing passing clean [3, 5].
        if (filteredRevisions.isEmpty()) {
            cleanedRevisions = Lists.toList(revisions);
        } else {
            ArrayList remaining = new ArrayList();
            for (Object rev : revisions) {
                if (!filteredRevisions.contains(rev)) {
                    remaining.add(rev);
                }
            }
            cleanedRevisions = remaining;
        }

        for (Object revisionObj : cleanedRevisions) {
            long revision = ((Number) revisionObj).longValue();
            HashSet paths = EncryptedStore.openStorePaths;
            // Destroys the archive of each revision being cleaned, if it exists, through a store
            // opened for that revision's name and key.
            if (BackupChecks.archiveExists(this.context, this.entryName(revision, str))) {
                new EncryptedStore(
                        this.context,
                        this.entryName(revision, str),
                        this.entryKey(this.tableStore.getProposal(revision, str)),
                        new TaskSupplier(
                                0,
                                this,
                                SocialTableManager.class, "isCurrent",
                                "isCurrent()Z",
                                4
                        ),
                        0,
                        0,
                        true,
                        112
                ).destroyStore();
            }
        }
        // Passes the table id and the set of revisions that passed to the table state's forget.
        this.tableStore.forget(str, validRevSet);
    }

    /**
     * True when the roster version stored for the circle is at least the given number. An unknown
     * circle gives false. For example, a stored 4 answers true for 3 and 4 and false for 5.
     */
    public final synchronized boolean isRevisionKnown(final long number, final String circle) {
        final SocialState tableStore = this.tableStore;
        boolean known;
        synchronized (tableStore) {
            tableStore.checkOpen();
            final Long n = (Long) tableStore.rosterVersions.get(circle);
            known = n != null && number <= n;
        }
        return known;
    }

    /**
     * Not synchronized: it reads only the two atomic flags, so any thread may call it, including
     * from inside stores.
     */
    public final boolean isCurrent() {
        return this.open.get() && this.store.open.get();
    }

    /**
     * Scans the circle statuses for a seat with both this table id and this revision.
     */
    public final synchronized boolean hasEntry(final long circle, final String circle2) {
        final ArrayList circleStatuses = this.tableStore.getCircleStatuses();
        if (!circleStatuses.isEmpty()) {
            for (final Object next : circleStatuses) {
                final SocialTableSnapshot seat = (SocialTableSnapshot) next;
                if (seat.tableId.equals(circle2) && seat.revision == circle) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first participant whose accountId matches, or null. It reads the volatile list
     * once, so a concurrent replacement does not affect this scan.
     */
    public final synchronized Entry findParticipant(final String circle) {
        for (final Object next : this.entries) {
            final PairFields pair = PairFields.of(next);
            if (((Entry) pair.T).accountId.equals(circle)) {
                return (Entry) pair.T;
            }
        }
        return null;
    }

    /**
     * Looks up the proposal for this revision and table id in the table state.
     */
    public final synchronized Controller getEntry(final long circle, final String circle2) {
        return this.tableStore.getProposal(circle, circle2);
    }

    /**
     * Consents are copied before the consent check is built. If the check fails, the method throws
     * CONSENT_REQUIRED before any relay or seed work. The relay callback and the consent check are
     * then joined into one condition, and a fresh 32-byte SecureRandom seed goes to beginTable.
     */
    public final synchronized Controller createTable(final String circle, final long revision, final String label, final String creatorId, final LinkedHashSet linkedHashSet, final Map seats, final String relayServiceId, final Map consents) {
        final Map mapCopy = MapUtils.toMapCopy(consents);
        final DispatchTask3 consentCheck = new DispatchTask3(linkedHashSet, mapCopy, this, 14);

        if (!(Boolean) consentCheck.run()) {
            throw new ProtocolException2(ErrorReason.CONSENT_REQUIRED);
        }
        final ClockCallback relayFor = this.relayFor(linkedHashSet, relayServiceId, null);
        Condition relayCondition = new Condition(
                relayFor,
                consentCheck,
                6
        );

        final SocialState tableStore = this.tableStore;
        final byte[] seed = new byte[32];
        new SecureRandom().nextBytes(seed);
        return tableStore.beginTable(
                circle,
                revision,
                label,
                creatorId,
                linkedHashSet,
                seed,
                seats,
                relayServiceId,
                relayCondition);
    }

    /**
     * Picks the seat with the highest revision for the table; no seat at all throws
     * NoSuchElementException. For example, revisions 2, 7 and 5 choose 7. That seat's relay
     * service id drives relayFor, and any session on this table is closed before a new proposal
     * with a fresh 32-byte seed.
     */
    public final synchronized Controller recoverTable(RelaySelection relaySelection, String tableId, String creatorId, Map seats, Set members) {
        ArrayList statuses = this.tableStore.getCircleStatuses();
        ArrayList<SocialTableSnapshot> seatsForTable = new ArrayList<>();
        int size = statuses.size();
        for (int i = 0; i < size; i++) {
            SocialTableSnapshot seat = (SocialTableSnapshot) statuses.get(i);
            if (seat.tableId.equals(tableId)) {
                seatsForTable.add(seat);
            }
        }
        Iterator<SocialTableSnapshot> iterator = seatsForTable.iterator();
        if (!iterator.hasNext()) {
            throw new NoSuchElementException();
        }
        // Pick the seat with the highest revision.
        SocialTableSnapshot maxEntry = iterator.next();
        if (iterator.hasNext()) {
            long maxRev = maxEntry.revision;
            do {
                SocialTableSnapshot candidate = iterator.next();
                long candidateRev = candidate.revision;
                if (maxRev < candidateRev) {
                    maxEntry = candidate;
                    maxRev = candidateRev;
                }
            } while (iterator.hasNext());
        }

        ClockCallback relayFor = this.relayFor(members, maxEntry.relayServiceId, relaySelection);
        LiveTableHandle session = this.currentSession;
        if (session != null) {
            if (!((String) session.backend.header.circle).equals(tableId)) {
                session = null;
            }
            if (session != null) {
                session.close();
                this.currentSession = null;
            }
        }
        final SocialState tableStore = this.tableStore;
        final byte[] seed = new byte[32];
        new SecureRandom().nextBytes(seed);
        return SocialState.proposeTable(tableStore, creatorId, members, seed, tableId, seats, null, relayFor, 32);
    }

    /**
     * Unlike recoverTable, it passes no table id and supplies the relay service id itself, with a
     * fresh 32-byte seed.
     */
    public final synchronized Controller createFreshTable(RelaySelection relaySelection, String creatorId, String relayServiceId, Map seats, Set members) {
        ClockCallback relayFor = this.relayFor(members, relayServiceId, relaySelection);
        final SocialState tableStore = this.tableStore;
        final byte[] seed = new byte[32];
        new SecureRandom().nextBytes(seed);
        return SocialState.proposeTable(tableStore, creatorId, members, seed, null, seats, relayServiceId, relayFor, 8);
    }

    /**
     * Each entry pairs a connection with a participant. Display name and person id come from the
     * participant's signer key, label and note from the connection, and lastSeenAt from the single
     * pin matching the accountId.
     */
    public final synchronized ArrayList listRecords() {
        this.requireCurrent();

        Iterable entries = this.entries;
        ArrayList list = new ArrayList(CollectionUtil.sizeOrDefault(entries));

        for (Object item : entries) {
            PairFields tuple = PairFields.of(item);
            MeetingConnection connection = (MeetingConnection) tuple.S;
            Entry key = (Entry) tuple.T;
            String circle = key.accountId;
            String circle2 = key.certificate.signerKey.displayName;
            String relayServiceId = key.certificate.signerKey.keys.personId.hex;
            String sharedLabel = connection.label;
            String sharedNote = connection.note;
            Iterator contactIterator = this.entryCache.iterator();
            Object contact = null;
            boolean found = false;
            while (contactIterator.hasNext()) {
                Object element = contactIterator.next();
                if (Objects2.equal(((AccountContactPin) element).accountName, key.accountId)) {
                    // A second match throws at once. For example, two pins named "p1" fail on the
                    // second one, even though the first matched.
                    if (found) {
                        throw new IllegalArgumentException("Collection contains more than one matching element.");
                    }
                    found = true;
                    contact = element;
                }
            }
            // An entry without a pin fails the whole call, so one missing pin means no contacts
            // are returned.
            if (!found) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            long lastSeenAt = ((AccountContactPin) contact).timestamp;
            list.add(new SocialKnownContact(circle, circle2, relayServiceId, sharedLabel, sharedNote, lastSeenAt));
        }
        return list;
    }

    /**
     * Hands the bytes to the table state's acceptIncoming with true, holding both locks.
     */
    public final synchronized Controller importTable(final byte[] array) {
        final SocialState tableStore = this.tableStore;
        synchronized (tableStore) {
            return tableStore.acceptIncoming(true, array);
        }
    }

    /**
     * Parses and applies the record under the table state's lock, then decides outside that lock
     * whether to close the live session.
     */
    public final synchronized void applyUpdate(final byte[] array) {
        final SocialState tableStore = this.tableStore;
        final Controller proposal;
        synchronized (tableStore) {
            tableStore.checkOpen();
            proposal = TableProtocol.parseProposal(tableStore.identity, array);
            SocialState.applyRecord(tableStore, proposal, true, null, null, 24);
        }
        LiveTableHandle session = this.currentSession;
        if (session != null) {
            // Only a newer revision of the open table closes its session.
            if (!((String) session.backend.header.circle).equals((String) proposal.header.circle) || session.backend.header.rosterId >= proposal.header.rosterId) {
                session = null;
            }
            if (session != null) {
                session.close();
                this.currentSession = null;
            }
        }
    }

    /**
     * Decodes the removal notice and applies it only if the table state allows the removal. A
     * notice it refuses is ignored without an error.
     */
    public final synchronized void applyRevocation(final byte[] array) {
        final SocialState tableStore = this.tableStore;
        synchronized (tableStore) {
            tableStore.checkOpen();
            CborOptions format = TableRemovalCodec.PARAMS;
            final RemovalNotice decodeRemoval = TableRemovalCodec.decodeRemoval(tableStore.identity, array);
            if (tableStore.canRemove(decodeRemoval)) {
                tableStore.applyRemoval(decodeRemoval, array, true);
            }
        }
    }

    /**
     * Matches a participant by accountId and the connection by note, and returns that connection's
     * state. Null means no match.
     */
    public final synchronized RecoveryRouteContext findRecord(final String circle, final String str) {
        this.requireCurrent();
        for (final Object next : this.entries) {
            final PairFields pair = PairFields.of(next);
            if (((Entry) pair.T).accountId.equals(circle) && Objects2.equal(((MeetingConnection) pair.S).note, str)) {
                final MeetingConnection connection = (MeetingConnection) pair.S;
                if (connection == null) {
                    return null;
                }
                return connection.state;
            }
        }
        return null;
    }

    /**
     * The own accountId must be among the members. The counters check then runs on the members
     * plus self against the entry's extras. For example, members {a, b} with self a check {a, b},
     * while members {b} fail at once.
     */
    public final synchronized boolean isAllowed(final AccountTableEntry entry) {
        this.requireCurrent();
        final String personId = this.participant.accountId;

        final LookupFunction lookup = new LookupFunction(this, 1);
        final Set all = entry.members;
        return all.contains(personId) && Errors.matchesCounters(SetOps.plusElement(all, personId), entry.extras, lookup);
    }

    /**
     * Runs the batch under this manager's lock. The batch receives the vault's contacts source,
     * requireCurrent as its guard, two roster checkers, and the caller's action; the constructor
     * calls it with DefaultActions(3).
     */
    public final void startSync(final SyncAction action) {
        synchronized (this) {
            Errors.applyBatch(
                    new ResultProvider(this, 1),
                    new TaskSupplier(
                            0,
                            this.account,
                            SecureVault.class,
                            "contacts",
                            "contacts()Ljava/util/List;",
                            9),
                    new ThrowHelpers(21),
                    new TaskSupplier(
                            0,
                            this,
                            SocialTableManager.class,
                            "requireCurrent",
                            "requireCurrent()V",
                            10),
                    new RosterEqualityChecker(this, 1),
                    new RosterEqualityChecker(this, 2),
                    action);
        }
    }

    /**
     * Uses the same decoding as applyRevocation but only reports whether the removal would be
     * allowed; nothing is applied.
     */
    public final synchronized boolean isKnownKey(final byte[] array) {
        final SocialState tableStore = this.tableStore;
        boolean known;
        synchronized (tableStore) {
            tableStore.checkOpen();
            CborOptions format = TableRemovalCodec.PARAMS;
            known = tableStore.canRemove(TableRemovalCodec.decodeRemoval(tableStore.identity, array));
        }
        return known;
    }

    /**
     * Guard at the top of most operations; it is also handed as a check to the roster cache and
     * the sync batch.
     */
    public final void requireCurrent() {
        if (this.isCurrent()) {
            return;
        }
        ErrorReporter.report(ErrorReason.CLOSED);
    }

    /**
     * When a relay roster exists and no service id is given, it logs and returns null, and callers
     * pass that null on. In every other case selection goes to selectRelay with the member set,
     * the service id, the optional selection and two lookups on this manager.
     */
    public final ClockCallback relayFor(final Set set, final String str, final RelaySelection er) {
        if (str == null && this.relayRoster != null) {
            Log.warn("Explicit relay required");
            return null;
        }
        return ExceptionUtil.selectRelay(
                set,
                str,
                er,
                new SwitchingTask(
                        1,
                        this,
                        SocialTableManager.class,
                        "contactsForService",
                        "contactsForService(Ljava/lang/String;)Ljava/util/List;",
                        24
                ),
                new LookupFunction(this, 0));
    }

    /**
     * Runs the action on the live session's source when that session's digest matches the
     * proposal. Otherwise it opens the revision's keyring and builds a temporary
     * SecureSessionBundle, runs the action on its payload, then closes the bundle and finally the
     * keyring on every path.
     */
    public final Object withEntry(final String circle, final long circle2, final Transform action2) {
        try {
            this.requireCurrent();
            final Controller proposal = this.tableStore.getProposal(circle2, circle);
            final String digest = proposal.digest;
            LiveTableHandle session = this.currentSession;
            if (session != null) {
                // Sessions are matched by proposal digest, so a session on another revision of the
                // same table is not reused.
                if (!session.backend.digest.equals(digest)) {
                    session = null;
                }
                if (session != null) {
                    return action2.apply(session.resources.getSource());
                }
            }
            Object openPaths = EncryptedStore.openStorePaths;
            final String entryName = this.entryName(circle2, circle);
            final String entryKey = this.entryKey(proposal);
            final TaskSupplier storeCheck = new TaskSupplier(
                    0,
                    this,
                    SocialTableManager.class, "isCurrent",
                    "isCurrent()Z",
                    1
            );

            final Context context = this.context;
            // This keyring belongs to this call alone and is closed before returning or throwing;
            // currentSession is not changed.
            final EncryptedStore keyring = new EncryptedStore(context, entryName, entryKey, storeCheck, 0, 0, false, 240);
            final SecureSessionBundle bundle;
            try {
                final IdentityKeyPair db = this.store.getLease();
                final Iterable participants = proposal.participants;
                final ArrayList list = new ArrayList(CollectionUtil.sizeOrDefault(participants));
                for (final Object member : participants) {
                    list.add(member);
                }
                final RosterMessage header = proposal.header;
                final ThrowHelpers bundleLog = new ThrowHelpers(20);
                // Decode the hex digest into bytes.
                final int length = digest.length() / 2;
                final byte[] array = new byte[length];
                for (int i = 0; i < length; ++i) {
                    final int offset = i * 2;
                    final String hexPair = digest.substring(offset, offset + 2);
                    ExceptionUtil.checkRadix(16);
                    array[i] = (byte) Integer.parseInt(hexPair, 16);
                }
                final TaskSupplier bundleCheck = new TaskSupplier(
                        0,
                        this,
                        SocialTableManager.class, "isCurrent",
                        "isCurrent()Z",
                        0
                );
                bundle = new SecureSessionBundle(db, list, header, bundleLog, keyring, array, bundleCheck);
            } catch (Throwable t) {
                // If building the bundle fails, only the keyring is open yet, so only it is
                // closed.
                keyring.close();
                throw t;
            }
            Object apply;
            try {
                apply = action2.apply((Dispatcher) bundle.payload);
            } catch (final Throwable t) {
                // On an action failure, the bundle is closed with that failure passed along, the
                // failure is rethrown, and the inner catch then closes the keyring.
                try {
                    Objects2.closeWithSuppressed(bundle, t);
                    throw t;
                } catch (Throwable failure) {
                    keyring.close();
                    throw failure;
                }
            }
            try {
                // On success the bundle is closed before the keyring; if closing the bundle
                // throws, the keyring is still closed.
                Objects2.closeWithSuppressed(bundle, null);
            } catch (Throwable t) {
                keyring.close();
                throw t;
            }
            keyring.close();
            return apply;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Returns the lease store's current lease without checking currency.
     */
    public final IdentityKeyPair getRoster() {
        return this.store.getLease();
    }

    /**
     * Table archive name. For prefix P, table "t" and revision 5, the string "P:t:5" is digested,
     * and its truncated encoding follows "dptable_". The same pair always yields the same name.
     */
    public final String entryName(final long circle, final String circle2) {
        final byte[] bytes = (this.tablePrefix + ":" + circle2 + ":" + circle).getBytes(KotlinCharsets.a);
        return "dptable_".concat(StringUtils.encodeTruncated(24, BackupChecks.digest(bytes)));
    }

    /**
     * Not synchronized on this manager; only the proposal scan locks the table state. Joined seats
     * give (tableId, revision) pairs, and unfinished active proposals give (circle, rosterId)
     * pairs. Only pairs whose archive exists are returned.
     */
    public final ArrayList listPendingEntries() {
        final SocialState states = this.tableStore;

        final ArrayList circleStatuses = states.getCircleStatuses();
        final ArrayList list = new ArrayList();
        for (final Object next : circleStatuses) {
            final SocialTableSnapshot seat = (SocialTableSnapshot) next;
            if (states.isJoined(seat.revision, seat.tableId)) {
                list.add(next);
            }
        }
        final ArrayList list2 = new ArrayList(CollectionUtil.sizeOrDefault(list));
        for (final Object next : list) {
            final SocialTableSnapshot seat = (SocialTableSnapshot) next;
            list2.add(new PairFields(seat.tableId, Long.valueOf(seat.revision)));
        }
        final ArrayList list4;
        synchronized (states) {
            states.checkOpen();
            final Iterable iterable = states.proposals.values();

            final ArrayList list3 = new ArrayList();
            for (final Object next2 : iterable) {
                final Controller controller = (Controller) next2;
                if (!states.isFinished(controller) && states.active.contains(SocialState.keyOf(controller))) {
                    list3.add(next2);
                }
            }
            list4 = new ArrayList(CollectionUtil.sizeOrDefault(list3));
            for (final Object next3 : list3) {
                final RosterMessage header = ((Controller) next3).header;
                list4.add(new PairFields((String) header.circle, Long.valueOf(header.rosterId)));
            }
        }

        final ArrayList concat3 = Lists.concat(list2, list4);
        final ArrayList list5 = new ArrayList();
        for (final Object o : concat3) {
            final PairFields pair = (PairFields) o;
            final String tableId = (String) pair.S;
            final long revision = ((Number) pair.T).longValue();
            HashSet openPaths = EncryptedStore.openStorePaths;
            if (BackupChecks.archiveExists(this.context, this.entryName(revision, tableId))) {
                list5.add(o);
            }
        }
        return list5;
    }

    /**
     * The type variable is inferred as an unchecked type at each call site, so a checked throwable
     * passes through undeclared. It always throws and never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
