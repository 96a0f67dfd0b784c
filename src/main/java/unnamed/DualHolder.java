/*
 * A general holder whose int kind selects what the two untyped slots first and second hold. Each
 * constructor fixes one layout, and the methods cast the slots to the types that layout needs, so
 * a call on a holder built for another layout can fail at its cast. The layouts include an SLH-DSA
 * signer that buffers the message in first and signs or verifies it with the signer in second.
 * Others cover a fixed-size prehash digest, keystore-encrypted profile storage, round-robin work
 * selection with retry backoff, service-entry lookup for recovery origins, a bounded note table,
 * in-flight counting and a single-start request slot. Several methods lock on first, so that
 * object must not be replaced while the holder is in use.
 */
package unnamed;

import android.system.ErrnoException;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.channels.spi.AbstractSelector;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class DualHolder implements Signer, Digest, Transformer {

    /**
     * Layout selector set once by the constructor; update, updateByte and toString branch on it at
     * run time.
     */
    public final int kind;

    /**
     * First slot; in the locking layouts this object is the monitor, so replacing it would split
     * callers across two locks.
     */
    public Object first;
    public Object second;

    /**
     * Builds the layout for a bare kind. Kind 8 gives the rotation list and last-pick map that
     * pickBestCandidate uses. Kind 11 gives the retry map that recordUse uses. Kind 19 gives a
     * monitor with an empty slot for startOnce. Kind 20 gives a monitor plus the note table. Kind
     * 25 gives two counters. Any other number gives a monitor plus the counter that track uses.
     */
    public DualHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 8:
                first = new ArrayList<>();
                second = new HashMap<>();
                return;
            case 11: {
                ElapsedRealtimeClock2 clock = ElapsedRealtimeClock2.INSTANCE;
                first = new HashMap<>();
                second = new DualHolder(8);
                return;
            }
            case 15: {
                CompositeObject composite = new CompositeObject(27);
                TaggedValue tagged = new TaggedValue(5);
                NanoClock clock = NanoClock.INSTANCE;
                first = composite;
                second = tagged;
                return;
            }
            case 18:
                first = new AtomicBoolean(true);
                second = new AtomicBoolean(false);
                return;
            // No second value here; startOnce treats the null slot as "nothing started yet".
            case 19:
                first = new Object();
                return;
            case 20:
                first = new Object();
                second = new LinkedHashMap<>();
                return;
            case 23:
                first = new CapacityBuffer(128, 0);
                second = new CapacityBuffer(256);
                return;
            // Both slots stay null; putEnumValue creates its map on first use.
            case 24:
                return;
            case 25:
                first = ByteArrayConstants.newCounter();
                second = ByteArrayConstants.newCounter();
                return;
            default:
                first = new Object();
                second = new AtomicInteger();
                return;
        }
    }

    /**
     * Signer layout: first buffers the message until finish or verify takes and clears it.
     */
    public DualHolder(SlhDsaSigner signer) {
        this.kind = 0;
        this.first = new SizedOutputBuffer(8);
        this.second = signer;
    }

    public DualHolder(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Prehash layout: the buffer is sized to the wrapped digest's output, and doFinal insists on
     * exactly that many bytes.
     */
    public DualHolder(Digest digest) {
        this.kind = 4;
        this.first = digest.algorithmName();
        this.second = new BoundedByteOutputStream(digest.digestSize());
    }

    /**
     * Decodes the bytes as text, drops one trailing newline and splits on newlines. It then wraps
     * the word list in a kind 6 index holder for the codec and also keeps the words as a set for
     * membership tests.
     */
    public DualHolder(byte[] bytes) {
        this.kind = 9;
        List words = TextUtil.split(TextUtil.removeSuffix(new String(bytes, TextCharsets.DEFAULT), "\n"), new char[]{'\n'}, 0, 6);
        this.first = new MnemonicCodec(new DualHolder(words));
        this.second = CollectionUtil.toSet(words);
    }

    /**
     * Value plus a fresh private object, usable as a lock that no outside code holds.
     */
    public DualHolder(Object value) {
        this.kind = 17;
        this.first = value;
        this.second = new Object();
    }

    /**
     * Index layout: second maps each element to its position. With duplicates, the later position
     * overwrites the earlier one, so ["a","b","a"] gives {a=2, b=1}. The map keeps first-seen
     * order and is presized to at least 16.
     */
    public DualHolder(List list) {
        this.kind = 6;
        this.first = list;
        IndexedItems indexed = new IndexedItems(1, new IteratorSource(3, list));
        int capacity = Capacity.capacityFor(CollectionUtil.sizeOrDefault(indexed));
        Map map = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        // Maps each element to its position in the list.
        IndexedItemIterator iterator = (IndexedItemIterator) indexed.iterator();
        while (iterator.source.hasNext()) {
            IndexedValue item = (IndexedValue) iterator.next();
            map.put(item.value, item.index);
        }
        this.second = map;
    }

    /**
     * Pairs the caller's semaphore with a fresh one-permit semaphore used as a mutex.
     */
    public DualHolder(Semaphore semaphore) {
        this.kind = 21;
        this.first = semaphore;
        this.second = new Semaphore(1);
    }

    /**
     * Recovery plan layout: first is a mutable copy of the origins. second is a Basis built from
     * one service entry per origin, the optional address entry, the leftover service ids and the
     * listener.
     */
    public DualHolder(ArrayList list, MeetingService address, LinkedHashSet set, RosterListener listener) {
        this.kind = 12;
        this.first = CollectionUtil.toMutableList(list);
        ArrayList entries = new ArrayList<>(CollectionUtil.sizeOrDefault(list));
        for (int i = 0, size = list.size(); i < size; i++) {
            RecoveryServiceOrigin origin = (RecoveryServiceOrigin) list.get(i);
            RecoveryStore2 recovery = origin.recovery;
            entries.add(new ServiceEntry(origin.serviceId, origin.meeting, (String) recovery.backing,
                    recovery.copyStateV()));
        }

        // The extra address entry is only added when every origin has a service id.
        for (int i = 0, size = list.size(); i < size; i++) {
            if (((RecoveryServiceOrigin) list.get(i)).serviceId == null) {
                address = null;
                break;
            }
        }
        // listOfNotNull drops the null, so with address cleared the combined list is just the
        // per-origin entries; with an empty origin list the loop never clears it.
        ArrayList combined = CollectionUtil.plus(entries,
                ListUtil.listOfNotNull(address != null ? new ServiceEntry(null, address, null, null) : null));

        // Keeps each id from set unless some origin has the same service id and a null stateK. For
        // example, with origins {s1 with stateK null, s2 with stateK set}, the set {s1, s2, s3}
        // leaves {s2, s3}. LinkedHashSet keeps the set's order.
        LinkedHashSet remaining = new LinkedHashSet<>();
        outer:
        for (Object candidate : set) {
            String serviceId = (String) candidate;
            for (int i = 0, size = list.size(); i < size; i++) {
                RecoveryServiceOrigin origin = (RecoveryServiceOrigin) list.get(i);
                if (Objects2.equalsSafe(origin.serviceId, serviceId) && origin.recovery.stateK == null) {
                    continue outer;
                }
            }
            remaining.add(candidate);
        }
        this.second = new Basis(combined, remaining, listener);
    }

    /**
     * Name-only layout; toString returns the name.
     */
    public DualHolder(String name) {
        this.kind = 16;
        System.currentTimeMillis();
        this.first = name;
        this.second = null;
    }

    /**
     * Note the slot order: the map goes to first and the schema to second, the reverse of the
     * parameter order.
     */
    public DualHolder(TrustStateHolder schema, Map map) {
        this.kind = 14;
        this.second = schema;
        this.first = map;
    }

    /**
     * Both slots hold the same selector.
     */
    public DualHolder(AbstractSelector selector) {
        this.kind = 1;
        this.first = selector;
        this.second = selector;
    }

    /**
     * Transfer layout; toString reports only the payload length, not its content.
     */
    public DualHolder(Envelope source, byte[] bytes) {
        this.kind = 3;
        this.first = source;
        this.second = new ImmutableBytes(bytes);
    }

    /** Milliseconds left of the 15 second relay setup budget, at least 1. */
    public static final int remainingRelayTimeout(Supplier scope, DualHolder holder, long startNanos)
            throws SocketTimeoutException {
        // The scope runs before the clock is read, so time it spends counts against the budget.
        scope.invoke();
        // Elapsed nanoseconds since startNanos are taken off 15 s. Example: 3 s elapsed leaves
        // 12,000,000,000 ns, so 12000 ms.
        long remaining = 15000000000L - (((Number) NanoClock.INSTANCE.read()).longValue() - startNanos);
        if (remaining <= 0L) {
            throw new SocketTimeoutException("Relay setup deadline");
        }
        long millis = remaining / 1000000L;
        // Sub-millisecond remainders round down to 0 and are raised to 1, so callers never receive
        // 0, which socket APIs treat as no timeout. Example: 400,000 ns left gives 1.
        return (int) (millis < 1L ? 1L : millis);
    }

    /**
     * Forwards initialization to the signer, which keeps the keys that finish and verify read
     * back.
     */
    @Override
    public void setState(ParameterSet2 params, boolean forSigning) {
        ((SlhDsaSigner) second).initialize(params, forSigning);
    }

    /**
     * Lazily creates the enum map in second on first use, so a holder built with an empty slot
     * accepts entries without setup.
     */
    public void putEnumValue(MetadataType fieldName, Object value) {
        EnumMap<MetadataType, Object> cache = (EnumMap) second;
        if (cache == null) {
            cache = new EnumMap<>(MetadataType.class);
            second = cache;
        }
        cache.put(fieldName, value);
    }

    /**
     * Allows at most one request object at a time. While one exists, further calls only set rerun
     * if it is running, and otherwise do nothing. Creation happens under the monitor, but dispatch
     * runs outside it so the operation cannot block other callers on the lock.
     */
    public void startOnce(Task task, BinaryOperation operation) {
        TlsRecordCipher created;

        synchronized (first) {
            TlsRecordCipher current = (TlsRecordCipher) second;
            if (current != null) {
                if (current.running) {
                    current.rerun = true;
                }
                return;
            }

            created = new TlsRecordCipher(task, operation);
            second = created;
        }

        dispatchRequest(created);
    }

    /**
     * Hands the operation two release tasks bound to this holder and the request.
     */
    public void dispatchRequest(TlsRecordCipher holder) {
        try {
            ((BinaryOperation) holder.primary).runBoth(
                    new ReleaseTask(this, holder, 0),
                    new ReleaseTask(this, holder, 1));
        } catch (Throwable e) {
            // On failure the slot is cleared only if it still holds this request and that request
            // never started running; a later startOnce can then create a fresh one.
            synchronized (first) {
                if (second == holder && !holder.running) {
                    second = null;
                }
            }
            throw e;
        }
    }

    /**
     * Looks up the origin whose service id equals targetId, comparing nulls as equal.
     */
    public RecoveryServiceOrigin findByName(String targetId) {
        Object out = null;
        boolean found = false;

        for (Object possible : (List) first) {
            RecoveryServiceOrigin som = (RecoveryServiceOrigin) possible;
            if (Objects2.equalsSafe(som.serviceId, targetId)) {
                // A second match discards the first and stops scanning, so duplicates give null
                // just like no match; both cases are logged.
                if (found == false) {
                    found = true;
                    out = possible;
                } else {
                    // More than one matching object.
                    out = null;
                    break;
                }
            }
        }

        // Exactly one match, or none.
        var won = (RecoveryServiceOrigin) out;
        if (won != null) return won;

        Log.logMissing(SyncStatus.SERVICE);
        return null;
    }

    /**
     * Same unique-match rule as findByName, but keyed on the store's backing id and the exact
     * bytes of its state value.
     */
    public RecoveryServiceOrigin findMatchingService(String postId, byte[] pubKey) {
        Object out = null;
        boolean found = false;

        for (Object possible : (List) first) {
            RecoveryServiceOrigin som = (RecoveryServiceOrigin) possible;
            if (((String) som.recovery.backing).equals(postId) &&
                    Arrays.equals(som.recovery.copyStateV(), pubKey)) {
                if (found == false) {
                    found = true;
                    out = possible;
                } else {
                    // More than one matching object.
                    out = null;
                    break;
                }
            }
        }

        // Exactly one match, or none.
        var re = (RecoveryServiceOrigin) out;
        if (re != null) return re;

        Log.logMissing(SyncStatus.SERVICE);
        return null;
    }

    public RecoveryServiceOrigin findByNameAndKey(RecoveryStore2 store) {
        // Copies the store's immutable key bytes so the byte comparison works on a plain array.
        return findMatchingService((String) store.backing, ((ImmutableBytes) store.stateV).copy());
    }

    /** The plan's service entry for a service key, or null. */
    public ServiceEntry serviceFor(String serviceKey) {
        // second must hold the Basis built by the recovery plan constructor.
        return ((Basis) second).entryFor(serviceKey);
    }

    /**
     * Runs task as one in-flight operation: second counts the operations in flight, first is the
     * monitor the count is read under, so a drain waits for nothing and skips while it is above 0.
     */
    public Object track(Task task) {
        // The increment and decrement both take the monitor, so a reader holding it sees a stable
        // count.
        synchronized (first) {
            ((AtomicInteger) second).incrementAndGet();
        }
        try {
            return task.invoke();
        } finally {
            synchronized (first) {
                ((AtomicInteger) second).decrementAndGet();
            }
        }
    }

    /** The key id of the service that serves a write route (relay id and instance id); an unknown inbox fails. */
    public String keyFor(RecoveryStore2 route) {
        // Requires a known inbox; the returned entry's keyId is what callers get.
        return keyForInbox((String) route.backing, ((ImmutableBytes) route.stateV).toByteArray()).keyId;
    }

    /** The plan's service entry for the inbox a route token points at; an unknown inbox fails. */
    public ServiceEntry keyForRoute(RouteToken token) {
        return keyForInbox((String) token.relayId, ((SecretBytes) token.inboxKey).bytes());
    }

    /** The plan's service entry for the inbox a route token points at, or null. */
    public ServiceEntry serviceForRoute(RouteToken token) {
        return findInbox((String) token.relayId, ((SecretBytes) token.inboxKey).bytes());
    }

    /** The plan's service entry for the inbox instanceId on relayId; an unknown inbox fails. */
    public ServiceEntry keyForInbox(String relayId, byte[] instanceId) {
        // Turns a missing inbox into a service-mismatch error instead of returning null.
        ServiceEntry entry = findInbox(relayId, instanceId);
        if (entry == null) {
            throw new CborException(ErrorCode2.SERVICE_MISMATCH);
        }
        return entry;
    }

    /**
     * Returns the first entry whose key id equals relayId and whose route bytes equal instanceId;
     * entries with a null route never match.
     */
    private ServiceEntry findInbox(String relayId, byte[] instanceId) {
        for (Object item : ((Basis) second).entries) {
            ServiceEntry entry = (ServiceEntry) item;
            if (Objects2.equalsSafe(entry.keyId, relayId) && entry.route != null && Arrays.equals(entry.route, instanceId)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * True only when all of these hold: the key was issued by this holder (tertiary is this
     * holder's first), the table still maps its name to the very same entry object, that entry's
     * marker is the one the key captured, and nobody holds a reference. Replacing or recreating an
     * entry changes its marker, so older keys stop matching.
     */
    public synchronized boolean isCurrentEntry(RecoveryContext key) {
        if (key.tertiary == first) {
            Object cached = ((LinkedHashMap) second).get((String) key.primary);
            NoteEntry ref = (NoteEntry) key.current;
            return cached == ref &&
                    ref.marker == key.cache &&
                    ref.refCount == 0;
        }
        return false;
    }

    /** Multiplies x in place using the precomputed 256-row table, GHASH style. */
    public void gfMultiply(byte[] x) {
        // Each table row is a 128-bit product split into a high and low long.
        long[][] productHH = (long[][]) second;

        // Processing starts at the last byte and walks back to byte 0, using one table row per
        // byte.
        long[] row = productHH[x[15] & 0xFF];
        long z1 = row[0];
        long z0 = row[1];

        for (int i = 14; i >= 0; --i) {
            row = productHH[x[i] & 0xFF];

            // Each step shifts the 128-bit accumulator right by 8 bits. The byte that falls off
            // the low end is folded back in with shifts of 0, 1, 2 and 7, matching the GHASH
            // reduction polynomial.
            long carry = z0 << 56;
            z0 = (z0 >>> 8 | z1 << 56) ^ row[1];
            z1 = (z1 >>> 8) ^ row[0]
                    ^ carry
                    ^ carry >>> 1
                    ^ carry >>> 2
                    ^ carry >>> 7;
        }

        // The result overwrites x big-endian, high long first.
        ProtocolCodecs.writeInt64Be(z1, 0, x);
        ProtocolCodecs.writeInt64Be(z0, 8, x);
    }

    /**
     * Picks the next eligible work item, taking origins in turn.
     *
     * @return null if no origin has an eligible item
     */
    public RecoveryOriginWork pickBestCandidate(List<RecoveryOriginWork> work, Transform satisfied) {
        // Uses the kind 8 layout: first is the rotation order of origins, second the last work id
        // chosen per origin.
        HashMap<RecoveryWorkOrigin, Object> workIdToScheduleId = (HashMap) second;
        List<Object> workIds = (ArrayList) first;

        HashSet<RecoveryWorkOrigin> scheduleIds = new HashSet<>();
        for (RecoveryOriginWork seat : work) scheduleIds.add(seat.origin);

        // Drops origins that no longer have work from both the rotation and the last-pick map;
        // origins seen for the first time join at the end.
        workIds.retainAll(scheduleIds);
        workIdToScheduleId.keySet().retainAll(scheduleIds);
        for (RecoveryOriginWork seat : work) {
            if (!workIds.contains(seat.origin)) workIds.add(seat.origin);
        }

        // The loop bound is fixed before the loop, so each origin is tried once per call. Example:
        // with rotation [A, B] and only B having eligible work, A moves to the back and is
        // skipped, then B moves to the back and is picked, leaving [A, B].
        for (int i = 0, len = workIds.size(); i < len; ++i) {
            RecoveryWorkOrigin expConId = (RecoveryWorkOrigin) workIds.remove(0);
            // Move the origin to the back of the rotation.
            workIds.add(expConId);

            List<RecoveryOriginWork> selection = new ArrayList<RecoveryOriginWork>();
            for (RecoveryOriginWork seat : work) if (Objects2.equalsSafe(seat.origin, expConId) && (Boolean) satisfied.invoke(seat)) selection.add(seat);

            selection = CollectionUtil.sortedCopy(selection, new KeyExtractor(26));
            if (selection.isEmpty()) continue;

            String chosenId = (String) workIdToScheduleId.get(expConId);

            RecoveryOriginWork chosen = null;
            for (RecoveryOriginWork seat : selection) {
                // Takes the first candidate in sorted order whose work id compares greater than
                // the last one recorded for this origin. If none is greater, it wraps to the
                // first, so an origin's items are cycled rather than repeated.
                if (chosenId == null || seat.workId.compareTo(chosenId) > 0) {
                    chosen = seat;
                    break;
                }
            }

            if (chosen == null) chosen = (RecoveryOriginWork) CollectionUtil.first(selection);
            workIdToScheduleId.put(expConId, chosen.workId);
            return chosen;
        }

        return null;
    }

    public NoteEntry getOrCreateNote(String noteId) {
        // Uses the kind 20 table; entries are created on demand and never removed here.
        LinkedHashMap<String, NoteEntry> tableR = (LinkedHashMap) second;

        var out = (NoteEntry) tableR.get(noteId);
        if (out == null) {

            // The table holds at most 16 notes; once full, an unknown id is logged and null is
            // returned.
            if (tableR.size() < 16) {
                out = new NoteEntry();
                // The fresh marker object is what isCurrentEntry compares, so each created entry
                // gets its own identity.
                out.marker = new Object();
                tableR.put(noteId, out);

            } else {
                Log.warn("Note table capacity reached");
            }
        }

        return out;
    }

    public void recordUse(RecoveryOriginWork work) {
        // Uses the kind 11 layout, whose first is the per-origin retry map.
        final HashMap<RecoveryWorkOrigin, RetrySchedule> retry = (HashMap) first;

        final RecoveryWorkOrigin key = work.origin;

        RetrySchedule score = retry.get(key);
        int fails = (score != null ?
                score.failures :
                0);

        // The delay index is the failure count clamped to 0 through 4, and the stored count is
        // capped at 5. Example: 2 prior failures gives now + retryDelays[2] and count 3; at 5 the
        // index stays 4 and the count stays 5.
        final long retryAt = ((Number) ElapsedRealtimeClock2.INSTANCE.read()).longValue()
                + Curve25519Field.retryDelays[Math.min(Math.max(fails, 0), 4)];

        score = new RetrySchedule(
                Math.min(fails + 1, 5),
                retryAt);

        retry.put(key, score);
    }

    /**
     * Runs work while holding first's monitor, the same lock track and startOnce use.
     */
    public Object runLocked(Task work) {
        var LOCK = first;
        synchronized (LOCK) {
            return work.call();
        }
    }

    public synchronized void storeSecret(NotificationReceiveProfile secret)
            throws ErrnoException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The serialized profile is wiped in the outer finally whether or not encryption and
        // writing succeed.
        byte[] buf = secret.toBytes();

        try {

            // The old key and files are removed before a new key is generated, so a failure after
            // this point leaves no stored profile.
            deleteKeyFromKeyStore();

            var vault = (KeystoreCipher) first;
            vault.generateKeystoreKey();
            byte[] out = vault.encryptWithAad(buf);

            try {
                // Ciphertext must be 1 to 121944 bytes long, the same bounds loadDecrypted
                // enforces before decrypting.
                if (!(1 <= out.length)
                || !(out.length < 121945)) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                ((RecoveryStore2) second).writeProfileAtomically(out);
            } finally {
                // The ciphertext copy is zeroed even when the write throws.
                Arrays.fill(out, 0, out.length, (byte) 0);
            }

        } finally {
            Arrays.fill(buf, 0, buf.length, (byte) 0);
        }
    }

    /** Deletes the keystore key and, if the directory exists, the stored files. */
    public synchronized void deleteKeyFromKeyStore() {
        try {
            KeystoreCipher vault = (KeystoreCipher) first;
            // Fails before touching the key store unless the user is unlocked.
            vault.requireUserUnlocked();
            var keyS = "AndroidKeyStore";
            KeyStore ks = KeyStore.getInstance(keyS);
            // Loading the Android key store with null parameters is how its provider is opened.
            ks.load(null);

            String alias = (String) vault.primary;
            if (ks.containsAlias(alias)) {
                ks.deleteEntry(alias);
            }

            RecoveryStore2 strategy = (RecoveryStore2) second;
            // Files are removed only when the directory check reports it present; the directory is
            // then synced so the deletions are durable.
            if (strategy.ensureDirectory(false)) {
                RecoveryStore2.deleteRegularFile((File) strategy.stateV);
                RecoveryStore2.deleteRegularFile((File) strategy.stateK);
                RecoveryStore2.fsyncDirectory((File) strategy.backing);
            }
        } catch (Throwable e) {
            // Any failure, checked or not, is rethrown unchanged without being declared.
            throw sneakyThrow(e);
        }
    }

    public synchronized NotificationReceiveProfile loadDecrypted() {
        RecoveryStore2 strategy = (RecoveryStore2) second;
        // A null read means no profile is stored, and null is returned.
        byte[] buf = strategy.readProfileBytes();
        if (buf != null) {
            NotificationReceiveProfile profile;
            try {
                int length = buf.length;
                // Length is checked before decryption with the same 1 to 121944 byte range that
                // storeSecret writes.
                if (1 > length || length >= 121945) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                byte[] plain = ((KeystoreCipher) first).decryptWithAad(buf);
                try {
                    profile = Codec.parseProfile(plain);
                } finally {
                    // The plaintext is wiped right after parsing, and the ciphertext in the outer
                    // finally, even when parsing throws.
                    Arrays.fill(plain, 0, plain.length, (byte) 0);
                }

            } finally {
                Arrays.fill(buf, 0, buf.length, (byte) 0);
            }
            return profile;

        } else {
            return null;
        }
    }

    /**
     * The precomputation callback of a mapped point (mode 26): first is the source point's wNAF
     * state (RouterState), second the point map. The mapped state keeps the source's countdown,
     * widths and twice point, maps each precomputed point and negates them, as BouncyCastle's
     * WNafUtil does. A channel-set template goes through reuseOrCopy.
     */
    @Override
    public Flags transform(Flags previous) {
        // Any first that is not a source wNAF state is treated as a channel-set template.
        if (!(first instanceof RouterState)) {
            return reuseOrCopy((TransformerState) previous);
        }
        RouterState source = (RouterState) first;
        org.bouncycastle.math.ec.ECPointMap map = (org.bouncycastle.math.ec.ECPointMap) second;
        RouterState result = new RouterState();
        result.state = source.state;
        result.index = source.index;
        if (source.head != null) {
            result.head = mapPoint(map, source.head);
        }
        CodeBlock[] points = source.queueA;
        CodeBlock[] mapped = new CodeBlock[points.length];
        CodeBlock[] negated = new CodeBlock[points.length];
        for (int i = 0; i < points.length; i++) {
            mapped[i] = mapPoint(map, points[i]);
            // queueB holds the negation of each mapped point at the same index as queueA.
            negated[i] = mapped[i].negate();
        }
        result.queueA = mapped;
        result.queueB = negated;
        result.position = source.position;
        return result;
    }

    private static CodeBlock mapPoint(org.bouncycastle.math.ec.ECPointMap map, CodeBlock point) {
        // Converts to the library point, maps it, and converts back on the point's own curve.
        return point.curve.fromLibrary(map.map(point.toLibrary()));
    }

    @Override
    public TransformerState reuseOrCopy(TransformerState previous) {
        ChannelSet reusable;
        if (previous instanceof ChannelSet) {
            reusable = (ChannelSet) previous;
        } else {
            reusable = null;
        }
        ChannelSet template = (ChannelSet) first;
        int generation = template.generation;
        int count = template.channels.length;
        // An existing set that is recent and large enough is reused as is.
        if (reusable != null && reusable.generation >= generation) {
            Channel[] channels = reusable.channels;
            if (channels != null && channels.length >= count) {
                Channel[] derived = reusable.derived;
                if (derived != null && derived.length >= count) {
                    int pending = reusable.pending;
                    if (pending > 0) {
                        pending--;
                        reusable.pending = pending;
                    }
                    return reusable;
                }
            }
        }
        ChannelSet copy = new ChannelSet();
        copy.pending = template.pending;
        Channel primary = ((ChannelSet) first).primary;
        if (primary != null) {
            // Every copied channel, including the primary, takes the codec from the
            // PointMapContext in second.
            copy.primary = primary.copyWith((Codec) ((PointMapContext) second).codec);
        }
        Channel[] source = ((ChannelSet) first).channels;
        int length = source.length;
        Channel[] copied = new Channel[length];
        for (int i = 0; i < source.length; i++) {
            PointMapContext context = (PointMapContext) second;
            copied[i] = source[i].copyWith((Codec) context.codec);
        }
        copy.channels = copied;
        copy.generation = generation;
        Channel[] derived = new Channel[length];
        // Derived channels are computed from the fresh copies, so they never refer to the
        // template's channels.
        for (int i = 0; i < length; i++) {
            derived[i] = copied[i].derive();
        }
        copy.derived = derived;
        return copy;
    }

    @Override
    public String algorithmName() {
        // Returns the wrapped digest's name captured at construction.
        return (String) first;
    }

    @Override
    public int digestSize() {
        // The size is the buffer length, fixed at construction from the wrapped digest's output
        // size.
        BoundedByteOutputStream field_MEM = (BoundedByteOutputStream) second;
        return field_MEM.buf.length;
    }

    @Override
    public void update(byte[] input, int offset, int len) {
        try {
            // Kind 0 is the signer layout, which buffers into first; every other layout writes to
            // the bounded stream in second.
            switch (kind) {
                case 0:
                    ((SizedOutputBuffer) first).write(input, offset, len);
                    return;
                default:
                    ((BoundedByteOutputStream) second).write(input, offset, len);
                    return;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void updateByte(byte data) {
        try {
            switch (kind) {
                case 0:
                    ((SizedOutputBuffer) first).write(data);
                    return;
                default:
                    ((BoundedByteOutputStream) second).write(data);
                    return;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Rewinds the bounded stream without clearing its bytes; later writes overwrite them.
     */
    @Override
    public void reset() {
        ((BoundedByteOutputStream) second).count = 0;
    }

    @Override
    public int doFinal(int sigOff, byte[] signature) {
        try {
            BoundedByteOutputStream field_MEM = (BoundedByteOutputStream) second;

            byte[] msg = field_MEM.buf;
            int msgLen = msg.length;

            if (msgLen != field_MEM.count) {
                throw new IllegalStateException("Incorrect prehash size");
            }

            System.arraycopy(msg, 0, signature, sigOff, field_MEM.count);

            return field_MEM.count;
        } finally {
            reset();
        }
    }

    @Override
    public boolean verify(byte[] signature) {
        var signer = (SlhDsaSigner) second;
        // Takes the buffered message and clears the buffer even if reading fails, so each verify
        // consumes its input.
        SizedOutputBuffer input = (SizedOutputBuffer) first;
        byte[] preHash;
        try {
            preHash = input.toByteArray();
        } finally {
            input.reset();
        }

        EcPublicKey verifyKey = (EcPublicKey) signer.request;
        // Signature checks fail closed with a warning when no verification key was set.
        if (verifyKey == null) {
            Log.warn("SLHDSASigner not initialised for verification");
            return false;
        }
        SlhDsaParameters parameters = (SlhDsaParameters) verifyKey.parameters;
        byte[] pkSeed = (byte[]) signer.publicKey;
        byte[] pkRoot = (byte[]) signer.secretKey;
        byte[] ctx = (byte[]) signer.context;

        SphincsParams sphincsParams = parameters.factory.create();


        Cursor domainSeparationParam = new Cursor();

        // Construct the expected length for the signature
        int forsAndHeight = (sphincsParams.treeHeight + 1) * sphincsParams.forsTrees + 1 + sphincsParams.forsHeight;
        // Expected signature length is computed from the parameters. Example: n=16, treeHeight=12,
        // forsTrees=14, forsHeight=63, layers=7, len=35. forsAndHeight is 13*14+1+63=246, so the
        // length is (7*35+246)*16=7856 bytes. Any other length is rejected before parsing.
        int expectedSigLen = (sphincsParams.layers * sphincsParams.len + forsAndHeight) * sphincsParams.n;

        if (expectedSigLen != signature.length) return false;

        // Parse the randomized digest
        SignatureParts digestWithSignatures = new SignatureParts(
                sphincsParams.n, sphincsParams.forsTrees, sphincsParams.treeHeight,
                sphincsParams.layers, sphincsParams.treeHeightPerLayer, sphincsParams.len, signature);
        byte[] randomizer = (byte[]) digestWithSignatures.primary;

        Signature2[] forsSignatureWithAuthPaths = (Signature2[]) digestWithSignatures.secondary;
        Signature2[] layersOfHTSignatures = (Signature2[]) digestWithSignatures.tertiary;

        // Rehashes the randomizer with the public values and message into the FORS digest, the
        // hypertree index hTop and the leaf index.
        BitWriter digestSplit = sphincsParams.treeSign(randomizer, pkSeed, pkRoot, ctx, preHash);
        byte[] digest = (byte[]) digestSplit.sink;
        long hTop = digestSplit.bits;
        int leaf = digestSplit.bitCount;

        domainSeparationParam.setType(3);
        domainSeparationParam.setLayerAddress(0);
        domainSeparationParam.setTreeAddress(hTop);
        domainSeparationParam.setKeyPairAddress(leaf);

        // FORS public key recovered from the signature
        byte[] forsPk = new Encoder(sphincsParams).compress(forsSignatureWithAuthPaths, digest, pkSeed, domainSeparationParam);

        domainSeparationParam.setType(2);
        domainSeparationParam.setLayerAddress(0);
        domainSeparationParam.setTreeAddress(hTop);
        domainSeparationParam.setKeyPairAddress(leaf);
        RecoveryStore2 ht = new RecoveryStore2(
                sphincsParams, null, pkSeed);
        Cursor adrs = new Cursor();
        Signature2 htKeyMaterial = layersOfHTSignatures[0];
        adrs.setLayerAddress(0);
        adrs.setTreeAddress(hTop);
        // Recovers layer 0's tree root from its signature, with the FORS key as the signed
        // message.
        byte[] htPub = ht.rootFromSignature(leaf, htKeyMaterial, forsPk, pkSeed, adrs);

        // Now add remaining (if any) HT layers
        for (int j = 1; ; ++j) {
            SphincsParams engine = (SphincsParams) ht.stateK;
            // After the last layer the recovered top root must equal pkRoot; there is no other
            // accept path.
            if (j >= engine.layers) {
                return Arrays.equals(pkRoot, htPub);
            }
            int height = engine.treeHeightPerLayer;
            // Each layer takes its leaf from the low treeHeightPerLayer bits of hTop and shifts
            // them out. Example: height 9 and hTop 677 gives leaf 165 and hTop 1.
            leaf = (int) (((1 << height) - 1) & hTop);
            hTop = hTop >>> height;

            htKeyMaterial = layersOfHTSignatures[j];
            adrs.setLayerAddress(j);
            adrs.setTreeAddress(hTop);

            htPub = ht.rootFromSignature(leaf, htKeyMaterial, htPub, pkSeed, adrs);
        }
    }

    @Override
    public byte[] finish() {
        var signer = (SlhDsaSigner) second;
        // Consumes the buffered message just as verify does, so each finish signs only what was
        // written since the last finish or verify.
        SizedOutputBuffer input = (SizedOutputBuffer) first;
        byte[] preHash;
        try {
            preHash = input.toByteArray();
        } finally {
            input.reset();
        }

        PublicKeyParameters signingKey = (PublicKeyParameters) signer.running;
        // Signing returns null with a warning, not an exception, when no signing key was set.
        if (signingKey == null) {
            Log.warn("SLHDSASigner not initialised for signature generation.");
            return null;
        }

        SecureRandom random = (SecureRandom) signer.options;
        if (random != null) {
            random.nextBytes((byte[]) signer.buffer);
        } else {
            // Without a random source the public seed is used instead.
            byte[] seed = signingKey.copy(signingKey.keyPair.first);
            byte[] optRand = (byte[]) signer.buffer;
            System.arraycopy(seed, 0, optRand, 0, optRand.length);
        }

        SlhDsaParameters parameters = (SlhDsaParameters) ((PublicKeyParameters) signer.running).parameters;
        byte[] skSeed = (byte[]) signer.seed;
        byte[] skPrf = (byte[]) signer.root;
        byte[] pkSeed = (byte[]) signer.publicKey;
        byte[] pkRoot = (byte[]) signer.secretKey;
        byte[] ctx = (byte[]) signer.context;
        byte[] buf = (byte[]) signer.buffer;

        SphincsParams sphincsParams = parameters.factory.create();

        int layers = sphincsParams.layers;

        Encoder encoder = new Encoder(sphincsParams);
        // The randomizer R starts the signature and is the value verify reads back to redo
        // treeSign.
        byte[] randomizer = sphincsParams.hashMessage(skPrf, buf, ctx, preHash);
        BitWriter digestSplit = sphincsParams.treeSign(randomizer, pkSeed, pkRoot, ctx, preHash);
        byte[] digest = (byte[]) digestSplit.sink;
        long hTop = digestSplit.bits;
        int leaf = digestSplit.bitCount;

        Cursor adrs = new Cursor();
        adrs.setType(3);
        adrs.setTreeAddress(hTop);
        adrs.setKeyPairAddress(leaf);

        // Generate FORS signatures and consolidate with FORS auth paths
        Cursor forsTreeAdrs = new Cursor(adrs);
        int treeHeight = sphincsParams.treeHeight;
        int forsTrees = sphincsParams.forsTrees;

        // Splits the digest into one treeHeight-bit index per FORS tree.
        int[] messageIndices = Encoder.split(digest, treeHeight, forsTrees);

        Signature2[] forsSignatureWithAuthPaths = new Signature2[forsTrees];
        for (int i = 0; i < forsTrees; ++i) {
            // Prepare the signature (private key)
            int messageIndex = messageIndices[i];
            forsTreeAdrs.setType(6);
            forsTreeAdrs.setKeyPairAddress(adrs.getKeyPairAddress());
            forsTreeAdrs.setTreeHeight(0);
            // Trees are laid out side by side, tree i owning leaf indices starting at i <<
            // treeHeight.
            int treeOffset = i << treeHeight;
            forsTreeAdrs.setTreeIndex(treeOffset + messageIndex);
            byte[] privateKeyValue = sphincsParams.prf(forsTreeAdrs, pkSeed, skSeed);
            ProtocolCodecs.putInt(forsTreeAdrs.bytes, 3, 16);

            // Authentication path: root of each sibling subtree along the way
            byte[][] authenticationPath = new byte[treeHeight][];
            for (int j = 0; j < treeHeight; ++j) {
                // At height j the sibling subtree starts where the path's index with bit j flipped
                // lands, scaled back by 2^j. Example: treeHeight 3, tree 1 (offset 8) and index 5
                // give siblings 12, 14 and 8 for heights 0, 1 and 2.
                int sibling = treeOffset + ((messageIndex >>> j ^ 1) << j);
                byte[] node;
                if (sibling >>> j << j != sibling) {
                    node = null;
                } else {
                    // Builds the sibling subtree root with a stack whose top is index 0. Each new
                    // leaf merges with stacked nodes of equal height until none is left, and after
                    // the last leaf the single remaining node is the root.
                    LinkedList<ByteChunk> layerStack = new LinkedList<>();
                    Cursor nodeAdrs = new Cursor(forsTreeAdrs);
                    for (int l = 0; l < 1 << j; ++l) {
                        nodeAdrs.setType(6);
                        nodeAdrs.setKeyPairAddress(forsTreeAdrs.getKeyPairAddress());
                        nodeAdrs.setTreeHeight(0);
                        int nodeIndex = sibling + l;
                        nodeAdrs.setTreeIndex(nodeIndex);
                        // Generate the leaf
                        byte[] secret = sphincsParams.prf(nodeAdrs, pkSeed, skSeed);
                        ProtocolCodecs.putInt(nodeAdrs.bytes, 3, 16);
                        byte[] leaf2 = sphincsParams.chainHash(nodeAdrs, pkSeed, secret);
                        nodeAdrs.setTreeHeight(1);
                        int curveHeight = 1;
                        // Merge with stacked nodes of the same height
                        while (!layerStack.isEmpty() && layerStack.get(0).size == curveHeight) {
                            // The parent index is (index - 1) / 2; the stacked left node is
                            // concatenated before the new right node. Example: leaves 14 and 15
                            // merge at index 7.
                            nodeIndex -= 1;
                            nodeIndex /= 2;
                            nodeAdrs.setTreeIndex(nodeIndex);
                            leaf2 = sphincsParams.thash(nodeAdrs, pkSeed, Objects2.concat(layerStack.remove(0).data, leaf2));
                            curveHeight += 1;
                            nodeAdrs.setTreeHeight(curveHeight);
                        }
                        layerStack.add(0, new ByteChunk(leaf2, curveHeight));
                    }
                    node = layerStack.get(0).data;
                }
                authenticationPath[j] = node;
            }

            forsSignatureWithAuthPaths[i] = new Signature2(privateKeyValue, authenticationPath);
        }

        // Compute the FORS public key
        Cursor forsPkAdrs = new Cursor();
        forsPkAdrs.setType(3);
        forsPkAdrs.setTreeAddress(hTop);
        forsPkAdrs.setKeyPairAddress(leaf);
        byte[] pk = encoder.compress(forsSignatureWithAuthPaths, digest, pkSeed, forsPkAdrs);

        // Tree-type address bytes; not used below.
        byte[] paddedAdrs = new byte[32];
        ProtocolCodecs.putInt(paddedAdrs, 2, 16);
        Arrays.fill(paddedAdrs, 20, 32, (byte) 0);

        RecoveryStore2 ht = new RecoveryStore2(
                sphincsParams, skSeed, pkSeed);
        Cursor treeAdrs = new Cursor();
        treeAdrs.setLayerAddress(0);
        treeAdrs.setTreeAddress(hTop);

        // Layer 0 signs the FORS public key at the leaf that treeSign selected.
        Signature2 treeLayerSig = ht.signTree(pk, skSeed, leaf, pkSeed, treeAdrs);

        Signature2[] layersOfHTSignatures = new Signature2[layers];
        layersOfHTSignatures[0] = treeLayerSig;

        treeAdrs.setLayerAddress(0);
        treeAdrs.setTreeAddress(hTop);

        byte[] htPub = ht.rootFromSignature(leaf, treeLayerSig, pk, pkSeed, treeAdrs);

        // Each higher layer signs the root of the layer below, with leaf and tree address taken
        // from hTop the same way verify does, so both walk the same path.
        for (int i = 1; i < layers; ++i) {
            int height = sphincsParams.treeHeightPerLayer;
            leaf = (int) (((1 << height) - 1) & hTop);
            hTop >>>= height;

            treeAdrs.setLayerAddress(i);
            treeAdrs.setTreeAddress(hTop);

            byte[] treePkSeed = (byte[]) ht.backing;
            treeLayerSig = ht.signTree(htPub, (byte[]) ht.stateV, leaf, treePkSeed, treeAdrs);

            layersOfHTSignatures[i] = treeLayerSig;

            // The last layer's root is not needed
            if (i < layers - 1) {
                htPub = ht.rootFromSignature(leaf, treeLayerSig, htPub, treePkSeed, treeAdrs);
            }
        }

        // Concatenate all the signatures after R
        byte[][] bytes = new byte[layers][];
        for (int i = 0; i != layers; ++i) {
            Signature2 layerSig = layersOfHTSignatures[i];

            bytes[i] = Objects2.concat(layerSig.value,
                    Objects2.concatAll(layerSig.authPath));
        }

        byte[] layersBytes = Objects2.concatAll(bytes);

        // Output order is R, then each FORS tree's key value and path, then every hypertree layer.
        // This is the order and size verify's length check and parser expect.
        byte[][] chunks = new byte[forsTrees + 2][];
        chunks[0] = randomizer;
        for (int i = 0; i != forsTrees; ++i) {
            Signature2 treeSig = forsSignatureWithAuthPaths[i];
            chunks[i + 1] = Objects2.concat(treeSig.value,
                    Objects2.concatAll(treeSig.authPath));
        }
        chunks[forsTrees + 1] = layersBytes;
        return Objects2.concatAll(chunks);
    }

    @Override
    public String toString() {
        switch (kind) {
            case 2: return "NotificationProfileVault(REDACTED)";
            case 3: return "ObjectTransfer(" + ((ImmutableBytes) second).bytes.length + " bytes)";
            case 10: return "RecoveryReciprocalContexts(REDACTED)";
            case 16: return (String) first;
            // Reports second as the heap counter and first as the direct memory counter.
            case 25: return getClass().getSimpleName() +
                    "(usedHeapMemory: " + ((LongCounter2) second).value() +
                    "; usedDirectMemory: " + ((LongCounter2) first).value() + ')';
            default: return super.toString();
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
