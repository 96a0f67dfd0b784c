/*
 * Static helpers with no fields, so calls share no state. The note helpers turn per-person card
 * lists into trays (groupNotesByTable), and collectVisibleNoteKeys reads trays of that shape;
 * another helper plans compaction of stored note journal records. The relation helpers build,
 * sign, self-verify and parse receipts and attempts, and each parser insists that its input
 * re-encodes byte for byte. Other helpers check relay ownership against a catalog loaded on the
 * application's task executor, pick a Diffie-Hellman group during a TLS handshake, write and read
 * BDS state with a keyed digest trailer, and bridge channel futures to CompletableFuture. The rest
 * do arithmetic in GF(2^233) on 64-bit limbs and recode integers into signed digits.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.draranex.app.DraraNexApplication;

/**
 * Holds only static members; nothing here keeps per-instance state.
 */
public abstract class ProtocolUtil {
    /**
     * Checks an encoded owner installation request against the challenge and wraps it for handoff.
     * task.run() is checked before decoding and again after encoding, so a setup change anywhere
     * in between aborts with RelaySetupChangedException. On any failure resourceCall.call() runs
     * before the throwable propagates. On success, task and resourceCall are handed, unrun, to the
     * returned RelayOwnerHandoff.
     */
    public static RelayOwnerHandoff buildRelayOwnerLink(byte[] bs, Challenge2 challenge, ActionTask task, ResourceCallTask resourceCall) {
        // Fails with NullPointerException on a null array outside the try, so resourceCall is not
        // called for that case.
        bs.getClass();
        try {
            if (!(Boolean) task.run()) {
                throw new RelaySetupChangedException();
            }
            // The request is decoded from the raw bytes through RelayMessageDecoder with 11. Its
            // owner must equal the challenge's detail and its issue time must equal expiresAt
            // exactly, or the setup counts as changed.
            RelayOwnerInstallationRequest request = (RelayOwnerInstallationRequest) RelayInstallCodec.callOrFormat(new RelayMessageDecoder(bs, 11));
            if (!request.ownerId.equals(challenge.detail) || request.issuedAt != challenge.expiresAt) {
                throw new RelaySetupChangedException();
            }
            // URL-safe Base64 without '=' padding, so the raw request bytes can sit in a link
            // fragment without escaping.
            String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(bs);
            if (!(Boolean) task.run()) {
                throw new RelaySetupChangedException();
            }
            return new RelayOwnerHandoff("https://www.relay.example/downloads/Prepara-il-relay.html#owner=" + encoded, task, resourceCall);
        } catch (Throwable th) {
            resourceCall.call();
            throw th;
        }
    }

    /**
     * Chooses the note keys to keep visible in a table view. Remote trays are visited in
     * RotatedIndexComparator order relative to the local person's seat. Their featured cards are
     * taken round by round, then each pile's first card; restricted cards are dropped, keys are
     * deduplicated, and preferred keys move first before the four-key cut. The featured cards and
     * first pile card of every local tray are added with no restricted filter.
     */
    public static Set collectVisibleNoteKeys(List trays, Set preferredKeys, ArrayList seatOrder) {
        TavoloTray localTray = null;
        for (Object tray : trays) {
            // Only the first local tray sets the seat; any later local trays still contribute
            // their keys further down.
            if (((TavoloTray) tray).person.local) {
                localTray = (TavoloTray) tray;
                break;
            }
        }
        // -1 when no tray is local or when the local person is missing from seatOrder;
        // RotatedIndexComparator receives the value either way.
        int localSeat = localTray != null ? seatOrder.indexOf(localTray.person.personId) : -1;
        ArrayList remoteTrays = new ArrayList<>();
        for (Object tray : trays) {
            if (!((TavoloTray) tray).person.local) {
                remoteTrays.add(tray);
            }
        }
        Iterable orderedTrays = ListUtil.sortedWith(remoteTrays, new RotatedIndexComparator(localSeat, seatOrder));
        // Largest number of featured cards on any remote tray
        Integer maxFeatured = null;
        for (Object tray : orderedTrays) {
            Integer featuredCount = ((TavoloTray) tray).featured.size();
            if (maxFeatured == null || maxFeatured.compareTo(featuredCount) < 0) {
                maxFeatured = featuredCount;
            }
        }
        // With no remote trays, maxFeatured stays null and the range is empty, so no rounds run.
        // Example: remote trays with featured [a, b] and [c] give two rounds, yielding a and c,
        // then b.
        IndexRange rounds = Ranges.until(0, maxFeatured != null ? maxFeatured.intValue() : 0);
        ArrayList interleaved = new ArrayList<>();
        IndexIterator roundIterator = (IndexIterator) rounds.iterator();
        while (roundIterator.hasNext) {
            int round = roundIterator.nextInt();
            ArrayList roundCards = new ArrayList<>();
            for (Object tray : orderedTrays) {
                // getOrNull skips trays that have fewer featured cards than the current round.
                TableCard card = (TableCard) ListUtil.getOrNull(((TavoloTray) tray).featured, round);
                if (card != null) {
                    roundCards.add(card);
                }
            }
            MutableLists.addAll(roundCards, interleaved);
        }
        ArrayList pileTops = new ArrayList<>();
        for (Object tray : orderedTrays) {
            TableCard card = (TableCard) ListUtil.firstOrNull(((TavoloTray) tray).pile);
            if (card != null) {
                pileTops.add(card);
            }
        }
        // Featured rounds come first and pile tops last; the four-key cut below works from this
        // order, after preferred keys are moved ahead.
        List candidates = ListUtil.concatLists(interleaved, pileTops);
        ArrayList visible = new ArrayList<>();
        for (Object card : candidates) {
            if (!((TableCard) card).restricted) {
                visible.add(card);
            }
        }
        ArrayList visibleKeys = new ArrayList<>(CollectionUtil.sizeHint(visible));
        for (Object card : visible) {
            visibleKeys.add(noteKey((TableCard) card));
        }
        Iterable distinctKeys = ListUtil.distinct(visibleKeys);
        // Preferred keys and other keys each keep their relative order; membership in
        // preferredKeys alone decides the split.
        ArrayList preferred = new ArrayList<>();
        for (Object key : distinctKeys) {
            if (preferredKeys.contains((String) key)) {
                preferred.add(key);
            }
        }
        ArrayList others = new ArrayList<>();
        for (Object key : distinctKeys) {
            if (!preferredKeys.contains((String) key)) {
                others.add(key);
            }
        }
        // The limit of four applies only to remote keys; local keys are appended afterwards
        // without a limit.
        List remoteKeys = ListUtil.chunked(ListUtil.concatLists(preferred, others), 4);
        ArrayList localTrays = new ArrayList<>();
        for (Object tray : trays) {
            if (((TavoloTray) tray).person.local) {
                localTrays.add(tray);
            }
        }
        ArrayList localCards = new ArrayList<>();
        for (Object item : localTrays) {
            TavoloTray tray = (TavoloTray) item;
            // Every featured card of a local tray is included, plus the first pile card through
            // ListUtil.chunked(pile, 1); the restricted filter used for remote cards does not
            // apply here.
            MutableLists.addAll(ListUtil.concatLists(tray.featured, ListUtil.chunked(tray.pile, 1)), localCards);
        }
        ArrayList localKeys = new ArrayList<>(CollectionUtil.sizeHint(localCards));
        for (Object card : localCards) {
            localKeys.add(noteKey((TableCard) card));
        }
        // A key present in both parts appears once, because the combined list becomes a set.
        return ListUtil.toSet(ListUtil.concatLists(remoteKeys, localKeys));
    }

    /**
     * Chooses the Diffie-Hellman group for an offered prime and generator. If the pair matches one
     * of the ids 256 to 260, that id is returned, provided the context's supportedGroups, when
     * present, includes it. Otherwise the pair must match an entry in registry.entries and have a
     * prime of at least registry.index bits, and the group itself is returned. Anything else
     * raises a TLS alert.
     */
    public static ObjectList selectSignatureParams(HandshakeContext state, ObjectRegistry registry, InputStream input) {
        // The sign argument 1 reads the block as an unsigned magnitude, so a leading high bit does
        // not make the prime negative.
        BigInteger prime = new BigInteger(1, ByteUtils.readBlock(input));
        BigInteger generator = new BigInteger(1, ByteUtils.readBlock(input));
        int[] candidateIds = {256, 257, 258, 259, 260};
        int groupId = -1;
        for (int i = 0; i < 5; i++) {
            int id = candidateIds[i];
            DhGroup group;
            switch (id) {
                case 256:
                    group = DhGroups.GROUP_ALT_224;
                    break;
                case 257:
                    group = DhGroups.GROUP_ALT_256;
                    break;
                case 258:
                    group = DhGroups.GROUP_ALT_304;
                    break;
                case 259:
                    group = DhGroups.GROUP_ALT_352;
                    break;
                case 260:
                    group = DhGroups.GROUP_ALT_400;
                    break;
                default:
                    group = null;
                    break;
            }
            // Both prime and generator must match; a known prime with a different generator is not
            // treated as that id.
            if (group != null && group.prime.equals(prime) && group.generator.equals(generator)) {
                groupId = id;
                break;
            }
        }
        // Explicit-group path. The offered values are first mapped to one of the thirteen known
        // DhGroup instances, so the identity test against registry entries can succeed. An unknown
        // pair gets a fresh DhGroup with a null second argument and 0.
        if (groupId < 0) {
            DhGroup[] knownGroups = {DhGroups.GROUP_ALT_224, DhGroups.GROUP_ALT_256, DhGroups.GROUP_ALT_304, DhGroups.GROUP_ALT_352, DhGroups.GROUP_ALT_400, DhGroups.GROUP_200, DhGroups.GROUP_224, DhGroups.GROUP_256, DhGroups.GROUP_304, DhGroups.GROUP_352, DhGroups.GROUP_400, DhGroups.GROUP_LEGACY_1, DhGroups.GROUP_LEGACY_2};
            DhGroup dhGroup = null;
            for (int i = 0; i < 13; i++) {
                DhGroup candidate = knownGroups[i];
                if (candidate != null && candidate.prime.equals(prime) && candidate.generator.equals(generator)) {
                    dhGroup = candidate;
                    break;
                }
            }
            if (dhGroup == null) {
                dhGroup = new DhGroup(prime, null, generator, 0);
            }
            BigInteger groupPrime = dhGroup.prime;
            // Primes shorter than registry.index bits are refused without looking at the entries.
            // Example: with registry.index 2048, a 1024-bit prime goes straight to alert 71.
            if (groupPrime.bitLength() >= registry.index) {
                Vector entries = registry.entries;
                for (int i = 0; i < entries.size(); i++) {
                    DhGroup accepted = (DhGroup) entries.elementAt(i);
                    // An entry matches by identity, or by an equal prime together with an equal
                    // generator; && binds tighter than ||, so the identity test alone is enough.
                    if (dhGroup == accepted
                            || (groupPrime == accepted.prime || groupPrime.equals(accepted.prime))
                            && (dhGroup.generator == accepted.generator || dhGroup.generator.equals(accepted.generator))) {
                        // Explicit-group result: the group sits in elements and size is -1. The
                        // named-group result at the end carries only the id.
                        ObjectList params = new ObjectList(0, 0);
                        params.elements = dhGroup;
                        params.size = -1;
                        params.copyOnWrite = false;
                        return params;
                    }
                }
            }
            // TLS alert 71 (insufficient_security) for an explicit group that is too small or not
            // accepted.
            throw ThrowHelpers.rethrow(new TlsAlertException((short) 71, null, null));
        }
        int[] supportedGroups = state.context().supportedGroups;
        // A null supportedGroups accepts any of the named ids; a non-null list must contain the
        // id, or alert 47 (illegal_parameter) is raised.
        if (supportedGroups != null && !Objects2.containsInt(groupId, supportedGroups)) {
            throw ThrowHelpers.rethrow(new TlsAlertException((short) 47, null, null));
        }
        return new ObjectList(groupId, false);
    }

    /**
     * Reduces an eight-limb carry-less product to four limbs modulo x^233 + x^74 + 1. Each bit
     * above the top is folded down twice: once for the 1 term (shifts 23 and 41) and once for the
     * x^74 term (shifts 33 and 31). Limbs 7 and 6 are folded first, into limbs 2 to 5. Limb 3 then
     * keeps only its low 41 bits (233 = 3 * 64 + 41). All input limbs are read before any output
     * is written.
     */
    public static void permuteState(long[] input, long[] output) {
        long x0 = input[0];
        long x1 = input[1];
        long x2 = input[2];
        long x3 = input[3];
        long x4 = input[4];
        long x5 = input[5];
        long x6 = input[6];
        long x7 = input[7];
        long t5 = x5 ^ x7 >>> 31;
        long t4 = x4 ^ (x7 >>> 41 ^ x7 << 33) ^ x6 >>> 31;
        long t3 = x3 ^ x7 << 23 ^ (x6 >>> 41 ^ x6 << 33) ^ t5 >>> 31;
        // Bits 233 and up of limb 3. Since x^233 = x^74 + 1, they go to bit 0 of limb 0 and,
        // shifted by 10, to bit 74 in limb 1.
        long top = t3 >>> 41;
        output[0] = x0 ^ t4 << 23 ^ top;
        output[1] = top << 10 ^ (x1 ^ t5 << 23 ^ (t4 >>> 41 ^ t4 << 33));
        output[2] = x2 ^ x6 << 23 ^ (t5 >>> 41 ^ t5 << 33) ^ t4 >>> 31;
        // 41-bit mask, so limb 3 ends at bit 232.
        output[3] = 0x1ffffffffffL & t3;
    }

    /**
     * Returns a deadline on the System.nanoTime clock, millis from now. The sum is returned as is,
     * so compare results by subtraction, as nanoTime values require.
     */
    public static final long deadlineAfterMillis(long millis) {
        long nanoTime = System.nanoTime();
        return TimeUnit.MILLISECONDS.toNanos(millis) + nanoTime;
    }

    /**
     * Unwraps CompletionException and ExecutionException layers for as long as each has a cause.
     * Returns the innermost error if it is a ClosedException; otherwise returns a new one with
     * ConnectionErrorCode.IO and 0. Example: an ExecutionException wrapping a CompletionException
     * wrapping an IOException yields the IO ClosedException. A wrapper with no cause is judged
     * itself.
     */
    public static final ClosedException asProtocolError(Throwable error) {
        // Throws NullPointerException on a null error.
        error.getClass();
        do {
            if (!(error instanceof CompletionException) && !(error instanceof ExecutionException) || error.getCause() == null) {
                ClosedException closed = null;
                if (error instanceof ClosedException) {
                    closed = (ClosedException) error;
                }
                if (closed == null) {
                    return new ClosedException(ConnectionErrorCode.IO, 0);
                }
                return closed;
            }
            error = error.getCause();
        } while (error != null);
        ThrowHelpers.throwIllegalState("Required value was null.");
        return null;
    }

    /** A future settled like the channel promise: its value on success, its failure otherwise. */
    public static CompletableFuture bridgeToFuture(Callback3 promise, ExecutorHandle executor) {
        CompletableFuture future = new CompletableFuture();
        promise.addListener(new CallbackTask(promise, future, 0));
        return future;
    }

    /**
     * Once the executor has terminated nothing more can be submitted to it, so the cleanup runs
     * here instead: at most once (ran), not after the termination hook cancelled it, settling
     * killFuture.
     */
    public static void scheduleIfTerminated(ExecutorHandle executor, AtomicBoolean cancelled, CompletableFuture killFuture,
            AtomicBoolean ran, DispatchTask6 cleanup) {
        // Only an ExecutorService can report termination, so any other ExecutorHandle makes this a
        // no-op. OnceRunnable runs on the calling thread here with 0; dispatchIfTerminated hands
        // its instance, built with 1, to another executor instead.
        if (executor instanceof java.util.concurrent.ExecutorService && ((java.util.concurrent.ExecutorService) executor).isTerminated()
                && !cancelled.get()) {
            new OnceRunnable(ran, cleanup, killFuture, 0).run();
        }
    }

    /**
     * Unwraps the same wrapper types as asProtocolError. Unlike asProtocolError, it returns a
     * fresh ClosedException with ConnectionErrorCode.IO and 0 even when the innermost error is
     * itself a ClosedException.
     */
    public static final ClosedException asErrorResult(ProtocolSession session, Throwable error) {
        try {
            while (error instanceof CompletionException || error instanceof ExecutionException) {
                Exception wrapper = (Exception) error;
                if (wrapper.getCause() == null) {
                    break;
                }
                error = wrapper.getCause();
            }
            if (error != null) {
                String name = TextUtil.take(64, error.getClass().getSimpleName());
                StringBuilder builder = new StringBuilder();
                int length = name.length();
                for (int i = 0; i < length; i++) {
                    char c = name.charAt(i);
                    if (Character.isLetterOrDigit(c) || c == '_') {
                        builder.append(c);
                    }
                }
                // The sanitized class name is not part of the result
                if (builder.toString().length() > 0) {}
            }
            return new ClosedException(ConnectionErrorCode.IO, 0);
        } catch (Throwable th) {
            // rethrow passes any throwable on unchanged, checked ones included, without declaring
            // them.
            throw rethrow(th);
        }
    }

    /**
     * Returns normally only when two things hold. The catalog, loaded with proposals and
     * restricted to EmptyItemSet.INSTANCE, must have a relay equal to challenge. It must also hold
     * an entry equivalent to release. Every other outcome goes through
     * ThrowHelpers.throwDefaultError.
     */
    public static void checkRelayBinding(DraraNexApplication app, Challenge2 challenge, RelayOption release) {
        RelayCatalog catalog = loadRelayState(app, true).restrictTo(EmptyItemSet.INSTANCE);
        if (catalog.relay.equals(challenge)) {
            if (catalog.findEquivalent(release) != null) {
                return;
            }
            ThrowHelpers.throwDefaultError();
            return;
        }
        ThrowHelpers.throwDefaultError();
    }

    /**
     * Same test as checkRelayBinding, but on the unrestricted catalog, and release must also carry
     * a fingerprint. A null fingerprint fails even when an equivalent entry exists.
     */
    public static void checkRelayBindingFiltered(DraraNexApplication app, Challenge2 challenge, RelayOption release) {
        RelayCatalog catalog = loadRelayState(app, true);
        if (catalog.relay.equals(challenge) && release.fingerprint != null) {
            if (catalog.findEquivalent(release) != null) {
                return;
            }
            ThrowHelpers.throwDefaultError();
            return;
        }
        ThrowHelpers.throwDefaultError();
    }

    /**
     * Returns the single card in list whose object id equals noteId, provided it is neither
     * restricted nor reserved. No match and several matches both end in the withdrawn-or-changed
     * error. A unique match that is restricted or reserved ends in the reserved-content error.
     * Example: ids [x, y, x] with noteId x give no result.
     */
    public static final TableCard findWholeTableNote(String noteId, ArrayList list) {
        noteId.getClass();
        int size = list.size();
        boolean found = false;
        Object single = null;
        for (int i = 0; i < size; i++) {
            Object element = list.get(i);
            if (!Objects2.sameValue(((TableCard) element).objectDescription.id, noteId)) {
                continue;
            }
            if (found) {
                // More than one match counts as no match
                single = null;
                break;
            }
            found = true;
            single = element;
        }
        if (single != null) {
            TableCard note = (TableCard) single;
            if (!note.restricted && note.reservedFor == null) {
                return note;
            }
            ThrowHelpers.throwIllegalState("Reserved content cannot be sent as a whole-table note");
            return null;
        }
        ThrowHelpers.throwIllegalState("Content was withdrawn or changed");
        return null;
    }

    /**
     * Accepts only when release is required and names an owner, and that owner and context equal
     * entry's. Then the receipt and certificate must agree with release: fingerprint, epoch and
     * key fingerprint are compared through Objects2.sameValue, with null standing in for an absent
     * receipt or certificate. A present receipt must name the owner as relayId, and a present
     * certificate must name it as subject.
     */
    public static void checkNoteBinding(RelayOption release, AccountRecord2 entry, RelayOwnerBinding receipt, RelayPrincipalCertificate certificate) {
        release.getClass();
        String ownerId = release.ownerId;
        entry.getClass();
        // A null ownerId makes sameOwner false, so a release without an owner always fails.
        boolean sameOwner = ownerId != null && entry.ownerId.equals(ownerId) && entry.contextId.equals(release.contextId);
        if (release.required && sameOwner) {
            if (Objects2.sameValue(receipt != null ? receipt.fingerprint : null, release.fingerprint)
                    && Objects2.sameValue(certificate != null ? Long.valueOf(certificate.epoch) : null, release.epoch)
                    && Objects2.sameValue(certificate != null ? certificate.fingerprint : null, release.publicKeyFingerprint)
                    && (receipt == null || receipt.relayId.equals(ownerId))
                    && (certificate == null || certificate.subject.equals(ownerId))) {
                return;
            }
            ThrowHelpers.throwDefaultError();
            return;
        }
        ThrowHelpers.throwDefaultError();
    }

    /**
     * Accepts exactly 97 bytes whose first byte is 1. The rest splits into three 32-byte fields,
     * at 1..32, 33..64 and 65..96, passed to RelayNotifyReceive in that order. generateKeyPair
     * passes its signing secret and two public keys to the same constructor in that order. Any
     * other length or leading byte fails the requirement.
     */
    public static RelayNotifyReceive parseKeyMaterial(byte[] wire) {
        wire.getClass();
        if (wire.length == 97 && wire[0] == 1) {
            byte[] signingKey = ByteArrays.copyRange(wire, 1, 33);
            try {
                return new RelayNotifyReceive(signingKey, ByteArrays.copyRange(wire, 33, 65), ByteArrays.copyRange(wire, 65, 97));
            } finally {
                // The local copy of the first field is zeroed even when the constructor throws.
                Arrays.fill(signingKey, 0, signingKey.length, (byte) 0);
            }
        }
        ErrorReporter.check("Failed requirement.");
        return null;
    }

    /**
     * True only when right is present and both sides have equal roster circles, rosterIds and
     * participants; left and its roster must be non-null.
     */
    public static boolean sameRelationKey(Controller left, Controller right) {
        RosterMessage roster = left.roster;
        if (right != null) {
            RosterMessage otherRoster = right.roster;
            if (((String) roster.circle).equals((String) otherRoster.circle) && roster.rosterId == otherRoster.rosterId
                    && left.participants.equals(right.participants)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes either a single BdsNode or a layered Request as a magic int, version 1 and a body. It
     * then appends 32 bytes of Objects2.PADDING and calls DigestChain.finish with the body length
     * and the padded array, after digesting the optional key and the body. deserializeState reads
     * both layouts back.
     */
    public static byte[] serializeBdsState(Object state, byte[] key) {
        try {
            if (state instanceof BdsNode) {
                BdsNode node = (BdsNode) state;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeInt(1111773952);
                out.writeInt(1);
                Objects2.writeNode(out, node);
                out.flush();
                // size marks where the body ends and the 32-byte trailer begins; only the bytes
                // before it are digested.
                int size = bytes.size();
                bytes.write(Objects2.PADDING, 0, 32);
                byte[] encoded = bytes.toByteArray();
                DigestChain digest = new DigestChain();
                // A null key means only the body is fed to the digest.
                if (key != null) {
                    digest.update(key, 0, key.length);
                }
                digest.update(encoded, 0, size);
                digest.finish(size, encoded);
                Objects2.requireNonNull(encoded);
                return encoded;
            }
            // Anything other than BdsNode or Request, null included, is refused with
            // IllegalArgumentException naming the class.
            if (!(state instanceof Request)) {
                throw new IllegalArgumentException("unsupported BDS state type: "
                        .concat(state != null ? state.getClass().getName() : "null"));
            }
            Request request = (Request) state;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(1111772416);
            out.writeInt(1);
            out.writeLong(request.index);
            TreeMap layers;
            // The layers are copied into a TreeMap while holding the request's monitor. The rest
            // of the method writes from that snapshot in ascending layer order, which is the order
            // deserializeState requires.
            synchronized (request) {
                layers = new TreeMap<>((Map) request.layers);
            }
            // At most 64 layers, the same bound deserializeState applies through readBoundedCount.
            // A larger map is rejected after the header is already in the buffer, and that buffer
            // is then discarded.
            if (layers.size() <= 64) {
                out.writeInt(layers.size());
                for (Integer layer : (Set<Integer>) layers.keySet()) {
                    out.writeInt(layer);
                    Objects2.writeNode(out, (BdsNode) layers.get(layer));
                }
                out.flush();
                int size = bytes.size();
                bytes.write(Objects2.PADDING, 0, 32);
                byte[] encoded = bytes.toByteArray();
                DigestChain digest = new DigestChain();
                if (key != null) {
                    digest.update(key, 0, key.length);
                }
                digest.update(encoded, 0, size);
                digest.finish(size, encoded);
                Objects2.requireNonNull(encoded);
                return encoded;
            }
            ErrorReporter.reject("too many BDS states");
            return null;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /** The set of the one element; a null element (no relay configured) gives the empty set. */
    public static Set singletonSet(Object element) {
        return element == null ? Collections.emptySet() : setOf(element);
    }

    /**
     * Collections.singleton returns an immutable one-element set.
     */
    public static Set setOf(Object element) {
        Set set = Collections.singleton(element);
        set.getClass();
        return set;
    }

    /**
     * Turns a committed relation result into a signed receipt for the semantic event rebuilt from
     * event and both identities. The result's terminal receipt must be a terminal EVENT_RECEIPT
     * matching the rebuilt event field by field. The same event and receipt pair must also appear
     * among the durable state's inbound receipts. The receipt id is a SHA-256 over a domain-tagged
     * map. The Ed25519 signature covers the fields plus receiptId, and it must verify before the
     * receipt is returned.
     */
    public static RelationReceipt buildSemanticReceipt(RelationEvent event, ReliabilityOperationResult result, IdentityKeyPair keys, String senderDeviceId, IdentityRecord recipient, String recipientDeviceId) {
        HexDigest payloadDigest = event.payloadDigest;
        HexDigest transcriptDigest = event.transcriptDigest;
        HexDigest relationId = event.relationId;
        String eventId = event.eventId;
        EventType eventType = event.protocolVersion;
        HexDigest recipientPersonId = recipient.personId;
        LsspEventSource source = event.payload;
        keys.getClass();
        IdentityRecord identity = keys.identity;
        HexDigest senderPersonId = identity.personId;
        senderDeviceId.getClass();
        recipientDeviceId.getClass();
        ReliableEvent semanticEvent = Decoder.buildReliableEvent(event, identity, senderDeviceId, recipient, recipientDeviceId);
        TerminalReceipt terminalReceipt = result.receipt;
        VerificationError invalidValue = VerificationError.INVALID_VALUE;
        // RelationProtocol.fail reports the error; the throw null after it guarantees execution
        // never continues, whatever fail does.
        if (terminalReceipt == null) {
            RelationProtocol.fail(invalidValue, "Committed relation result has no terminal receipt", null);
            throw null;
        }
        // Every field the semantic event carries must match, down to controlRef, the semantic
        // digest and both timestamps; any difference is reported as a body digest mismatch.
        if (!terminalReceipt.kind.equals("EVENT_RECEIPT") || !terminalReceipt.terminal
                || !Objects2.sameValue(terminalReceipt.eventId, semanticEvent.eventId)
                || terminalReceipt.eventType != semanticEvent.eventType
                || !terminalReceipt.relationId.equals(semanticEvent.relationId)
                || !terminalReceipt.transcriptDigest.equals(semanticEvent.transcriptDigest)
                || !Objects2.sameValue(terminalReceipt.controlRef, semanticEvent.controlRef)
                || !Objects2.sameValue(terminalReceipt.semanticDigest, semanticEvent.semanticDigest)
                || terminalReceipt.createdAt != semanticEvent.createdAt
                || terminalReceipt.validUntil != semanticEvent.validUntil) {
            RelationProtocol.fail(VerificationError.BODY_DIGEST_MISMATCH, "Reducer receipt does not match the exact semantic event", null);
            throw null;
        }
        List records = result.durableState.inboundReceipts;
        // Only an entry equal in both event and receipt counts; an empty list, or no such entry,
        // ends in the absent-from-durable-state failure below.
        if (!records.isEmpty()) {
            for (Object item : records) {
                ReceiptRecord record = (ReceiptRecord) item;
                if (record.event.equals(semanticEvent) && record.receipt.equals(terminalReceipt)) {
                    ReceiptResult resultKind;
                    // Mapping by ordinal ties this to the declaration order of the receipt
                    // result's enum: 0 is applied, 1 revoked-dominates, 2 rejected-precondition.
                    // Reordering those constants would change which ReceiptResult is chosen.
                    switch (terminalReceipt.result.ordinal()) {
                        case 0:
                            resultKind = ReceiptResult.APPLIED;
                            break;
                        case 1:
                            resultKind = ReceiptResult.REVOKED_DOMINATES;
                            break;
                        case 2:
                            resultKind = ReceiptResult.REJECTED_PRECONDITION;
                            break;
                        default:
                            ThrowHelpers.throwNoWhenBranchMatched();
                            return null;
                    }
                    ValuePair[] pairs = new ValuePair[2];
                    // The id hashes a two-entry map of a fixed domain string and this receipt
                    // value, so identical fields hashed under another domain give a different id.
                    CborMap receiptValue = RelationProtocol.buildReceipt(eventType, eventId, relationId, transcriptDigest,
                            source.getEventName(), event.createdAt, event.validUntil, payloadDigest, event.getSettings(),
                            resultKind, true, senderPersonId, identity.identityDigest(), senderDeviceId, recipientPersonId,
                            recipient.identityDigest(), recipientDeviceId);
                    StringValue2 domain = new StringValue2("LSSP/0-EXP6-RELATION-RECEIPT-ID");
                    pairs[0] = new ValuePair("domain", domain);
                    pairs[1] = new ValuePair("value", receiptValue);
                    String receiptId = RelationProtocol.toBase64Url(RelationProtocol.sha256Of(RelationProtocol.fromPairs(pairs)));
                    String eventName = source.getEventName();
                    HexDigest eventDigest = event.getSettings();
                    HexDigest senderIdentityDigest = identity.identityDigest();
                    HexDigest recipientIdentityDigest = recipient.identityDigest();
                    // The unsigned copy's 64 zero bytes only fill the signature slot; signing
                    // below works from its fields with receiptId set, not from that slot.
                    RelationReceipt unsignedReceipt = new RelationReceipt(eventType, eventId, relationId, transcriptDigest,
                            eventName, event.createdAt, event.validUntil, payloadDigest, eventDigest, resultKind, true,
                            senderPersonId, senderIdentityDigest, senderDeviceId, recipientPersonId, recipientIdentityDigest,
                            recipientDeviceId, receiptId, new ImmutableBytes(new byte[64]));
                    // The signature covers the unsigned receipt's fields with receiptId written
                    // in, prefixed by the receipt-signature domain string.
                    byte[] signature = RelationProtocol.signEd25519(new SeedHolder(keys.ed25519PrivateKey.key),
                            RelationProtocol.encodeDomainSeparated("LSSP/0-EXP6-RELATION-RECEIPT-SIGNATURE",
                                    RelationProtocol.withField(unsignedReceipt.toFields(), "receiptId", new StringValue2(receiptId))));
                    ImmutableBytes signatureBytes = new ImmutableBytes(signature);
                    RelationReceipt signedReceipt = new RelationReceipt(eventType, eventId, relationId, transcriptDigest,
                            eventName, event.createdAt, event.validUntil, payloadDigest, eventDigest, resultKind, true,
                            senderPersonId, senderIdentityDigest, senderDeviceId, recipientPersonId, recipientIdentityDigest,
                            recipientDeviceId, receiptId, signatureBytes);
                    // The local signature array is zeroed once signatureBytes has been built from
                    // it.
                    Arrays.fill(signature, 0, 64, (byte) 0);
                    // A receipt that fails its own signature check is never returned; verification
                    // uses both identities and the receipt's own clock.
                    if (!signedReceipt.verifySignature(identity, recipient, signedReceipt.getClock())) {
                        RelationProtocol.fail(VerificationError.SIGNATURE_INVALID, "Generated semantic receipt failed self-verification", null);
                        throw null;
                    }
                    byte[] encoded = TableProtocol.encodeCbor(signedReceipt.getCodec(), CborOptions.DEFAULT);
                    Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                    return signedReceipt;
                }
            }
        }
        RelationProtocol.fail(invalidValue, "Terminal receipt is absent from returned durable state", null);
        throw null;
    }

    /**
     * Plans compaction of stored note records, one scope at a time. A record belongs to a scope
     * only if its field map equals the seven expected entries exactly and its state fits its
     * recipient: intent states and SHARED_BODY need recipient '-', prepared states need one of the
     * scope's participants. For scopes with exactly one intent record, it decides staleness,
     * selects records and fills the four collections handed to CompactionPlan, in first-seen
     * order.
     */
    public static final CompactionPlan buildTableNoteSummary(List records, ArrayList scopes, String proposalId, Long minTimestamp, Set ignoredProposalIds) {
        records.getClass();
        LinkedHashSet keep = new LinkedHashSet<>();
        LinkedHashSet stale = new LinkedHashSet<>();
        LinkedHashMap noteLinks = new LinkedHashMap<>();
        LinkedHashSet orphanRecipients = new LinkedHashSet<>();
        // CANCELLED is grouped with the prepared states. Cancellation records therefore need a
        // real participant as recipient, and they count as progress in the abandoned test below.
        Set intentStates = ByteArrays.setOf(new String[]{"INTENT", "INTENT_CONTENT", "INTENT_SHARED_CONTENT"});
        Set preparedStates = ByteArrays.setOf(new String[]{"PREPARED", "STORED", "CANCELLED"});
        int scopeCount = scopes.size();
        for (int s = 0; s < scopeCount; s++) {
            JournalScope scope = (JournalScope) scopes.get(s);
            ArrayList matching = new ArrayList<>();
            for (Object recordItem : records) {
                StoredRecord record = (StoredRecord) recordItem;
                String state = record.title;
                String recipient = (String) record.fields.get("recipient");
                if (recipient != null) {
                    ValuePair[] expected = new ValuePair[7];
                    expected[0] = new ValuePair("profile", "DRARANEX-TABLE-NOTES/1");
                    expected[1] = new ValuePair("table", scope.circle);
                    expected[2] = new ValuePair("revision", String.valueOf(scope.roster));
                    expected[3] = new ValuePair("proposal", scope.proposal);
                    expected[4] = new ValuePair("author", scope.sender);
                    expected[5] = new ValuePair("recipient", recipient);
                    expected[6] = new ValuePair("note", scope.recipient);
                    // Map equality means that a record with any extra field, or with a revision
                    // other than String.valueOf(scope.roster), never matches.
                    if (record.fields.equals(MapUtil.mapOf(expected))
                            && ((intentStates.contains(state) || state.equals("SHARED_BODY")) && recipient.equals("-")
                            || preparedStates.contains(state) && scope.participants.contains(recipient))) {
                        matching.add(record);
                    }
                }
            }
            int intentCount = 0;
            for (Object item : matching) {
                // Counts intent-state records; the negative check guards the counter against int
                // overflow.
                if (intentStates.contains(((StoredRecord) item).title) && ++intentCount < 0) {
                    Lists.throwCountOverflow();
                    throw null;
                }
            }
            // Exactly one intent record is required; with zero or several, the scope adds nothing
            // to any result collection.
            if (intentCount == 1) {
                ArrayList cancelled = new ArrayList<>();
                for (Object item : matching) {
                    StoredRecord record = (StoredRecord) item;
                    if (record.title.equals("CANCELLED")) {
                        // Only a CANCELLED record with an empty payload releases its recipient;
                        // the payload copy is wiped right after its length is read.
                        byte[] payload = record.getPayload();
                        boolean emptyPayload;
                        try {
                            emptyPayload = payload.length == 0;
                        } finally {
                            Arrays.fill(payload, 0, payload.length, (byte) 0);
                        }
                        if (emptyPayload) {
                            cancelled.add(record);
                        }
                    }
                }
                ArrayList cancelledRecipients = new ArrayList<>(CollectionUtil.sizeHint(cancelled));
                for (Object item : cancelled) {
                    cancelledRecipients.add((String) MapUtil.getValue(((StoredRecord) item).fields, "recipient"));
                }
                Set released = ListUtil.toSet(cancelledRecipients);
                ArrayList bodies = new ArrayList<>();
                for (Object item : matching) {
                    StoredRecord record = (StoredRecord) item;
                    if (record.title.equals("PREPARED") || record.title.equals("SHARED_BODY")) {
                        bodies.add(record);
                    }
                }
                ArrayList timestamps = new ArrayList<>(CollectionUtil.sizeHint(bodies));
                for (Object item : bodies) {
                    StoredRecord record = (StoredRecord) item;
                    byte[] payload = record.getPayload();
                    Long timestamp;
                    try {
                        if (record.title.equals("SHARED_BODY")) {
                            // A SHARED_BODY timestamp is read only from a payload of exactly
                            // 263267 bytes with first byte 3, as the long at offset 59. A PREPARED
                            // payload needs at least 64 bytes and yields the long at offset 56.
                            // Any other payload gives null, which blocks expiry.
                            if (payload.length == 263267 && payload[0] == 3) {
                                timestamp = ByteBuffer.wrap(payload).getLong(59);
                            } else {
                                timestamp = null;
                            }
                        } else if (payload.length >= 64) {
                            timestamp = ByteBuffer.wrap(payload).getLong(56);
                        } else {
                            timestamp = null;
                        }
                    } finally {
                        Arrays.fill(payload, 0, payload.length, (byte) 0);
                    }
                    timestamps.add(timestamp);
                }
                // Expired only when minTimestamp is set, at least one body exists, and every body
                // timestamp is known and below minTimestamp. Example: with minTimestamp 100,
                // timestamps [50, 80] are expired, while [50, null] and [50, 100] are not.
                boolean expired = false;
                if (minTimestamp != null && !timestamps.isEmpty()) {
                    expired = true;
                    for (Object item : timestamps) {
                        Long timestamp = (Long) item;
                        if (timestamp == null || timestamp >= minTimestamp) {
                            expired = false;
                            break;
                        }
                    }
                }
                boolean abandoned = false;
                // Abandonment is considered only with a non-null ignore set that does not list
                // this proposal, and a non-empty participant set. The scope is then abandoned when
                // every participant has released, or when no prepared, stored, cancelled or
                // shared-body record matched.
                if (ignoredProposalIds != null && !ignoredProposalIds.contains(scope.proposal) && !scope.participants.isEmpty()) {
                    abandoned = true;
                    if (!released.equals(scope.participants)) {
                        for (Object item : matching) {
                            StoredRecord record = (StoredRecord) item;
                            if (preparedStates.contains(record.title) || record.title.equals("SHARED_BODY")) {
                                abandoned = false;
                                break;
                            }
                        }
                    }
                }
                // Third case: this is the proposal named by proposalId and every participant has
                // released. Example: participants {A, B} with empty CANCELLED records for A and B
                // make released equal {A, B}.
                boolean isStale = expired || abandoned
                        || scope.proposal.equals(proposalId) && !scope.participants.isEmpty() && released.equals(scope.participants);
                if (isStale) {
                    stale.add(scope.recipient);
                }
                ArrayList kept = new ArrayList<>();
                // A stale scope selects all its records. Otherwise only PREPARED records of
                // released recipients are selected, plus SHARED_BODY records once all participants
                // have released.
                for (Object item : matching) {
                    StoredRecord record = (StoredRecord) item;
                    if (isStale || record.title.equals("PREPARED") && ListUtil.contains(released, record.fields.get("recipient"))
                            || record.title.equals("SHARED_BODY") && !scope.participants.isEmpty() && released.equals(scope.participants)) {
                        kept.add(record);
                    }
                }
                ArrayList keptNames = new ArrayList<>(CollectionUtil.sizeHint(kept));
                for (Object item : kept) {
                    keptNames.add(((StoredRecord) item).name);
                }
                keep.addAll(keptNames);
                ArrayList prepared = new ArrayList<>();
                for (Object item : kept) {
                    if (((StoredRecord) item).title.equals("PREPARED")) {
                        prepared.add(item);
                    }
                }
                ArrayList preparedRecipients = new ArrayList<>(CollectionUtil.sizeHint(prepared));
                for (Object item : prepared) {
                    preparedRecipients.add((String) MapUtil.getValue(((StoredRecord) item).fields, "recipient"));
                }
                // Recipients of the selected PREPARED records are linked under the scope's
                // recipient value, which is the expected map's note field; with no such
                // recipients, no entry is made.
                Collection linked = ListUtil.toSet(preparedRecipients);
                if (!linked.isEmpty()) {
                    noteLinks.put(scope.recipient, linked);
                }
                // A single selected SHARED_BODY is enough to put the scope's recipient value in
                // the last collection.
                for (Object item : kept) {
                    if (((StoredRecord) item).title.equals("SHARED_BODY")) {
                        orphanRecipients.add(scope.recipient);
                        break;
                    }
                }
            }
        }
        return new CompactionPlan(keep, stale, noteLinks, orphanRecipients);
    }

    /**
     * Expands input to eight limbs with ProtocolCodecs.squareLimbs, then reduces them to four with
     * permuteState.
     */
    public static void squareAndPermute(long[] input, long[] output) {
        long[] squared = new long[8];
        ProtocolCodecs.squareLimbs(4, input, squared);
        permuteState(squared, output);
    }

    /**
     * Runs squareLimbs followed by permuteState rounds times, feeding output back in. The first
     * pass always runs, so a rounds value of 0 or less still does one pass. Example: rounds 3
     * gives three expand-and-reduce passes.
     */
    public static void permuteRounds(int rounds, long[] input, long[] output) {
        long[] tmp = new long[8];
        ProtocolCodecs.squareLimbs(4, input, tmp);
        while (true) {
            permuteState(tmp, output);
            if (--rounds <= 0) {
                return;
            }
            ProtocolCodecs.squareLimbs(4, output, tmp);
        }
    }

    /**
     * Builds a 32-byte block: the first 12 nonce bytes, then the counter written at offset 12 by
     * ProtocolCodecs.writeIntBE, then zeros from offset 16. A nonce shorter than 12 bytes makes
     * arraycopy throw; bytes past the twelfth are ignored.
     */
    public static byte[] buildNonceBlock(int counter, byte[] nonce) {
        byte[] nonceBlock = new byte[32];
        System.arraycopy(nonce, 0, nonceBlock, 0, 12);
        ProtocolCodecs.writeIntBE(nonceBlock, counter, 12);
        return nonceBlock;
    }

    public static final ValuePair newPair(Object first, Object second) {
        return new ValuePair(first, second);
    }

    /**
     * Builds one tray per present person in LocalLastComparator order. A person's items count
     * only when that person owns them, and only the first card per note key is kept. A missing map
     * entry gives an empty tray.
     */
    public static ArrayList groupNotesByTable(List people, Map itemsByPerson) {
        people.getClass();
        itemsByPerson.getClass();
        ArrayList present = new ArrayList<>();
        for (Object person : people) {
            if (((TavoloPerson) person).present) {
                present.add(person);
            }
        }
        Iterable ordered = ListUtil.sortedWith(present, new LocalLastComparator());
        ArrayList trays = new ArrayList<>(CollectionUtil.sizeHint(ordered));
        for (Object personItem : ordered) {
            TavoloPerson person = (TavoloPerson) personItem;
            Iterable items = (List) itemsByPerson.get(person.personId);
            if (items == null) {
                items = EmptyList.INSTANCE;
            }
            ArrayList owned = new ArrayList<>();
            for (Object item : items) {
                if (Objects2.sameValue(((TableCard) item).objectDescription.owner, person.personId)) {
                    owned.add(item);
                }
            }
            HashSet seen = new HashSet<>();
            ArrayList unique = new ArrayList<>();
            for (Object item : owned) {
                if (seen.add(noteKey((TableCard) item))) {
                    unique.add(item);
                }
            }
            // The loops below cast this result's items to TableCard, so chunked yields cards, with
            // 16 as its limit; both featured and rest are drawn only from this result.
            Iterable firstCards = ListUtil.chunked(unique, 16);
            ArrayList shown = new ArrayList<>();
            for (Object item : firstCards) {
                if (((TableCard) item).inShow) {
                    shown.add(item);
                }
            }
            // Shown cards become featured through chunked with 3; rest keeps the non-shown cards
            // in their original order.
            List featured = ListUtil.chunked(shown, 3);
            ArrayList rest = new ArrayList<>();
            for (Object item : firstCards) {
                if (!((TableCard) item).inShow) {
                    rest.add(item);
                }
            }
            trays.add(new TavoloTray(person, featured, rest));
        }
        return trays;
    }

    /**
     * A null optional gives a fresh zeroed array of digestSize; a supplied array is size-checked
     * and returned itself, not a copy.
     */
    public static byte[] digestOrNew(int digestSize, String name, byte[] optional) {
        if (optional == null) {
            return new byte[digestSize];
        }
        requireDigestSize(digestSize, name, optional);
        return optional;
    }

    /**
     * null passes; a present value must match the 64-character lowercase hex pattern, so uppercase
     * hex digits fail.
     */
    public static final void requireHexDigest(String value) {
        SocialValidation.requireValid(value == null || HashUtil.matchesRegex("[0-9a-f]{64}", value));
    }

    /**
     * The failure message names the field, for example 'size of salt needs to be equal to size of
     * digest' when name is salt.
     */
    public static void requireDigestSize(int digestSize, String name, byte[] data) {
        if (data.length == digestSize) {
            return;
        }
        ErrorReporter.check(("size of " + name) + " needs to be equal to size of digest");
    }

    /**
     * Binary-field addition is a limb-by-limb XOR. Each index is read before it is written, so
     * output may be the same array as left or right.
     */
    public static void xorStates(long[] left, long[] right, long[] output) {
        output[0] = left[0] ^ right[0];
        output[1] = left[1] ^ right[1];
        output[2] = left[2] ^ right[2];
        output[3] = left[3] ^ right[3];
        output[4] = left[4] ^ right[4];
        output[5] = left[5] ^ right[5];
        output[6] = left[6] ^ right[6];
        output[7] = left[7] ^ right[7];
    }

    /**
     * A transform, when present, handles every value, null included, and its result must be a
     * CharSequence. With no transform, a null value goes through append(CharSequence), which
     * writes 'null'.
     */
    public static void appendValue(StringBuilder builder, Object value, Transform transform) throws IOException {
        if (transform != null) {
            builder.append((CharSequence) transform.transform(value));
            return;
        }
        if (value == null || value instanceof CharSequence) {
            builder.append((CharSequence) value);
            return;
        }
        if (value instanceof Character) {
            builder.append(((Character) value).charValue());
            return;
        }
        builder.append((CharSequence) value.toString());
    }

    public static final void dispatchIfTerminated(MessageChannel channel, AtomicBoolean dispatched, CompletableFuture future, AtomicBoolean completed, DispatchTask6 task) {
        // compareAndSet lets only the first caller after termination dispatch, so the task is
        // handed off at most once even when threads race here.
        if (((SerialExecutor) channel).isTerminated() && dispatched.compareAndSet(false, true)) {
            try {
                EventExecutor.defaultExecutor.execute(new OnceRunnable(completed, task, future, 1));
            } catch (Exception e) {
                // If the default executor refuses the OnceRunnable, the future fails with that
                // exception, and dispatched stays set, so no second attempt is made.
                future.completeExceptionally(e);
            }
        }
    }

    /**
     * Parses a relation attempt from deterministic CBOR. packetType is looked up by AttemptKind
     * wire name. The body is decoded as an event body for EVENT_ATTEMPT, or as a semantic receipt
     * otherwise. bodyDigest must be 64 lowercase hex characters, and attemptId and the two
     * timestamps follow. The rebuilt attempt must encode back to exactly the input bytes.
     */
    public static RelationAttempt parseAttempt(byte[] bytes) {
        LinkedHashMap values = RelationProtocol.asVersionedMap(RelationProtocol.parseDeterministic("relation attempt", bytes), RelationProtocol.packetFields, "attempt", "LSSP/0-EXP6-RELATION");
        String packetType = RelationProtocol.asText(RelationProtocol.getField("packetType", values), "packetType");
        ImmutableEnumList entries = AttemptKind.ENTRIES;
        IndexedIterator iterator = new IndexedIterator(0, entries);
        AttemptKind kind = null;
        while (iterator.hasNext()) {
            AttemptKind candidate = (AttemptKind) iterator.next();
            if (candidate.wireName.equals(packetType)) {
                kind = candidate;
                break;
            }
        }
        if (kind == null) {
            RelationProtocol.fail(VerificationError.INVALID_VALUE, "Unsupported packet type", null);
            throw null;
        }
        // The body field is re-encoded on its own so the nested decoders see a standalone
        // encoding; the copy is wiped whether decoding succeeds or not.
        byte[] body = TableProtocol.encodeCbor(RelationProtocol.getField("body", values), CborOptions.DEFAULT);
        ServiceHost message;
        try {
            message = kind == AttemptKind.EVENT_ATTEMPT ? Decoder.decodeEventBody(body) : parseSemanticReceipt(body);
        } finally {
            Arrays.fill(body, 0, body.length, (byte) 0);
        }
        String bodyDigest = RelationProtocol.asText(RelationProtocol.getField("bodyDigest", values), "bodyDigest");
        if (!HashUtil.matchesRegex("[0-9a-f]{64}", bodyDigest)) {
            RelationProtocol.fail(VerificationError.INVALID_DIGEST, "Expected 32-byte lowercase hex", null);
            throw null;
        }
        HexDigest digest = new HexDigest(bodyDigest);
        String attemptId = RelationProtocol.asText(RelationProtocol.getField("attemptId", values), "attemptId");
        long issuedAt = RelationProtocol.getInteger("issuedAt", values);
        long expiresAt = RelationProtocol.getInteger("expiresAt", values);
        RelationAttempt attempt = new RelationAttempt(kind, message, digest, attemptId, issuedAt, expiresAt);
        // Round-trip check: any byte of difference from the input counts as non-canonical, and the
        // re-encoding is wiped either way.
        byte[] reencoded = attempt.encode();
        try {
            if (!Arrays.equals(reencoded, bytes)) {
                RelationProtocol.fail(VerificationError.NON_CANONICAL, "Attempt changed on re-encode", null);
                throw null;
            }
        } finally {
            Arrays.fill(reencoded, 0, reencoded.length, (byte) 0);
        }
        return attempt;
    }

    /**
     * Parses a semantic receipt map field by field into a RelationReceipt, then demands that it
     * encode back to the identical bytes. An unknown eventType name makes EventType.valueOf throw
     * IllegalArgumentException. The result is matched by ReceiptResult code, terminal must be a
     * CBOR boolean, and the signature must decode canonically to 64 bytes.
     */
    public static RelationReceipt parseSemanticReceipt(byte[] bytes) {
        bytes.getClass();
        LinkedHashMap values = RelationProtocol.asVersionedMap(RelationProtocol.parseDeterministic("semantic receipt", bytes), RelationProtocol.receiptFields, "receipt", "LSSP/0-EXP6-RELATION-RECEIPT");
        String eventTypeName = RelationProtocol.asText(RelationProtocol.getField("eventType", values), "eventType");
        EventType eventType = EventType.valueOf(eventTypeName);
        String eventId = RelationProtocol.asText(RelationProtocol.getField("eventId", values), "eventId");
        HexDigest relationId = ProtocolCodecs.parseHexDigest(RelationProtocol.asText(RelationProtocol.getField("relationId", values), "relationId"));
        HexDigest transcriptDigest = ProtocolCodecs.parseHexDigest(RelationProtocol.asText(RelationProtocol.getField("transcriptDigest", values), "transcriptDigest"));
        String controlRef = RelationProtocol.asText(RelationProtocol.getField("controlRef", values), "controlRef");
        long createdAt = RelationProtocol.getInteger("createdAt", values);
        long validUntil = RelationProtocol.getInteger("validUntil", values);
        HexDigest payloadDigest = ProtocolCodecs.parseHexDigest(RelationProtocol.asText(RelationProtocol.getField("payloadDigest", values), "payloadDigest"));
        HexDigest eventDigest = ProtocolCodecs.parseHexDigest(RelationProtocol.asText(RelationProtocol.getField("eventDigest", values), "eventDigest"));
        String resultName = RelationProtocol.asText(RelationProtocol.getField("result", values), "result");
        ImmutableEnumList entries = ReceiptResult.ENTRIES;
        IndexedIterator iterator = new IndexedIterator(0, entries);
        ReceiptResult result = null;
        while (iterator.hasNext()) {
            ReceiptResult candidate = (ReceiptResult) iterator.next();
            if (candidate.code.equals(resultName)) {
                result = candidate;
                break;
            }
        }
        if (result == null) {
            RelationProtocol.fail(VerificationError.INVALID_VALUE, "Unsupported receipt result", null);
            throw null;
        }
        CborValue terminalField = RelationProtocol.getField("terminal", values);
        CborBoolean terminalValue;
        if (terminalField instanceof CborBoolean) {
            terminalValue = (CborBoolean) terminalField;
        } else {
            terminalValue = null;
        }
        if (terminalValue == null) {
            RelationProtocol.fail(VerificationError.INVALID_SCHEMA, "terminal must be a boolean", null);
            throw null;
        }
        boolean terminal = terminalValue.value;
        HexDigest senderPersonId = ProtocolCodecs.parseHexDigest(RelationProtocol.asText(RelationProtocol.getField("senderPersonId", values), "senderPersonId"));
        HexDigest senderIdentityDigest = ProtocolCodecs.parseHexDigest(RelationProtocol.asText(RelationProtocol.getField("senderIdentityDigest", values), "senderIdentityDigest"));
        String senderDeviceId = RelationProtocol.asText(RelationProtocol.getField("senderDeviceId", values), "senderDeviceId");
        HexDigest recipientPersonId = ProtocolCodecs.parseHexDigest(RelationProtocol.asText(RelationProtocol.getField("recipientPersonId", values), "recipientPersonId"));
        HexDigest recipientIdentityDigest = ProtocolCodecs.parseHexDigest(RelationProtocol.asText(RelationProtocol.getField("recipientIdentityDigest", values), "recipientIdentityDigest"));
        String recipientDeviceId = RelationProtocol.asText(RelationProtocol.getField("recipientDeviceId", values), "recipientDeviceId");
        String receiptId = RelationProtocol.asText(RelationProtocol.getField("receiptId", values), "receiptId");
        byte[] signature = RelationProtocol.decodeCanonical(64, RelationProtocol.asText(RelationProtocol.getField("signature", values), "signature"), "signature");
        ImmutableBytes signatureBytes = new ImmutableBytes(signature);
        RelationReceipt receipt = new RelationReceipt(eventType, eventId, relationId, transcriptDigest, controlRef, createdAt,
                validUntil, payloadDigest, eventDigest, result, terminal, senderPersonId, senderIdentityDigest, senderDeviceId,
                recipientPersonId, recipientIdentityDigest, recipientDeviceId, receiptId, signatureBytes);
        byte[] reencoded = TableProtocol.encodeCbor(receipt.getCodec(), CborOptions.DEFAULT);
        try {
            if (!Arrays.equals(reencoded, bytes)) {
                RelationProtocol.fail(VerificationError.NON_CANONICAL, "Receipt changed on re-encode", null);
                throw null;
            }
        } finally {
            Arrays.fill(reencoded, 0, reencoded.length, (byte) 0);
        }
        return receipt;
    }

    /**
     * Splits r into a high part r1 and a low part r0 with r = r1 * 2 * alpha + r0, and accepts
     * only the two alpha values shown; any other alpha throws. r1 comes from a multiply-and-shift
     * that takes the place of division by 2 * alpha. Example: alpha 261888 and r 523776 give
     * rounded 4092, r1 = (4092 * 1025 + 2097152) >> 22 = 1 and r0 = 0, so the result is 1.
     */
    public static long decomposeHighBits(int r, int alpha) {
        int rounded = r + 127 >> 7;
        int r1;
        if (alpha == 261888) {
            // In this branch r1 is masked to 4 bits, so a top value of 16 wraps to 0.
            r1 = rounded * 1025 + 2097152 >> 22 & 0xf;
        } else {
            if (alpha != 95232) {
                throw new RuntimeException("Wrong Gamma2!");
            }
            int t = rounded * 11275 + 8388608 >> 24;
            // A t above 43 becomes 0: only then is (43 - t) >> 31 all ones, and t ^ t is 0.
            r1 = t ^ 43 - t >> 31 & t;
        }
        // The low part is not yet centred here; when r0 exceeds 4190208, 0x7fe001 is subtracted
        // when packing, moving it below zero.
        int r0 = r - r1 * 2 * alpha;
        // Low part in the upper 32 bits, high part in the lower 32 bits
        return (long) (r0 - (4190208 - r0 >> 31 & 0x7fe001)) << 32 | r1 & 0xffffffffL;
    }

    /**
     * Reads back what serializeBdsState writes for BdsNode and Request. The leading magic picks
     * the layout and must agree with cls, only the first Objects2.readLength(bytes, key) bytes are
     * parsed, the version must be 1, and no parsed bytes may remain. For any other cls, or for
     * bytes without either magic, ClassRestrictedInputStream reads one object, which must use all
     * input and be an instance of cls.
     */
    public static Object deserializeState(byte[] bytes, Class cls, byte[] key) {
        try {
            if (cls == BdsNode.class || cls == Request.class) {
                Objects2.requireNonNull(bytes);
                // The magic is read only when at least 4 bytes are present, so shorter input falls
                // through to the object-stream path.
                if (bytes.length >= 4 && ProtocolCodecs.readIntBE(0, bytes) == 1111773952) {
                    if (cls == BdsNode.class) {
                        Objects2.requireNonNull(bytes);
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes, 0, Objects2.readLength(bytes, key)));
                        if (in.readInt() != 1111773952) {
                            ErrorReporter.reject("unexpected BDS state magic");
                            return null;
                        } else if (in.readInt() != 1) {
                            ErrorReporter.reject("unsupported BDS state version");
                            return null;
                        } else {
                            BdsNode node = Objects2.readTreeNode(in, new CodecFactory());
                            if (in.available() != 0) {
                                ErrorReporter.reject("unexpected data at end of BDS state");
                                return null;
                            }
                            return node;
                        }
                    } else {
                        ErrorReporter.reject("unexpected BDS state encoding");
                        return null;
                    }
                } else if (bytes.length >= 4 && ProtocolCodecs.readIntBE(0, bytes) == 1111772416) {
                    if (cls == Request.class) {
                        Objects2.requireNonNull(bytes);
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes, 0, Objects2.readLength(bytes, key)));
                        if (in.readInt() != 1111772416) {
                            ErrorReporter.reject("unexpected BDS state magic");
                            return null;
                        } else if (in.readInt() != 1) {
                            ErrorReporter.reject("unsupported BDS state version");
                            return null;
                        } else {
                            long maxIndex = in.readLong();
                            // A negative maxIndex is refused before any layer is read.
                            if (maxIndex < 0L) {
                                ErrorReporter.reject("negative BDS state map maxIndex");
                                return null;
                            }
                            int count = Objects2.readBoundedCount(in, 64, "BDS state map");
                            Request bdsMap = new Request(maxIndex);
                            CodecFactory nodeFactory = new CodecFactory();
                            int previousLayer = -1;
                            for (int i = 0; i < count; i++) {
                                int layer = in.readInt();
                                // Layers must be strictly ascending
                                if (layer <= previousLayer) {
                                    ErrorReporter.reject("invalid BDS state map layer");
                                    return null;
                                }
                                bdsMap.putLayer(layer, Objects2.readTreeNode(in, nodeFactory));
                                previousLayer = layer;
                            }
                            if (in.available() != 0) {
                                ErrorReporter.reject("unexpected data at end of BDS state");
                                return null;
                            }
                            return bdsMap;
                        }
                    } else {
                        ErrorReporter.reject("unexpected BDS state map encoding");
                        return null;
                    }
                }
            }
            // Also reached for BdsNode or Request when the bytes carry neither magic.
            ObjectInputStream objectInputStream = new ClassRestrictedInputStream(cls, new ByteArrayInputStream(bytes));
            Object object = objectInputStream.readObject();
            if (objectInputStream.available() != 0) {
                ErrorReporter.reject("unexpected data found at end of ObjectInputStream");
                return null;
            } else if (cls.isInstance(object)) {
                return object;
            } else {
                ErrorReporter.reject("unexpected class found in ObjectInputStream");
                return null;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The nicknames chosen for the given people, in their order; blank nicknames are left out. A
     * nickname longer than 40 characters, or with a line break or control character, is refused
     * with IllegalArgumentException.
     */
    public static LinkedHashMap nicknamesFor(Map nicknames, Set people) {
        LinkedHashMap chosen = new LinkedHashMap();
        for (Object person : people) {
            Object value = nicknames.get(person);
            String nickname = value == null ? "" : value.toString().trim();
            if (nickname.isEmpty()) {
                continue;
            }
            // Length counts UTF-16 units, so a character outside the basic plane counts as two
            // toward the 40.
            if (nickname.length() > 40 || nickname.codePoints().anyMatch(new CodePointPredicate(4))) {
                throw new IllegalArgumentException("Invalid nickname");
            }
            chosen.put(person, nickname);
        }
        return chosen;
    }

    /**
     * Digests only ROUTE packets: the SHA-256 of the encoded control message becomes 64 lowercase
     * hex characters, and the encoding is wiped afterwards. Any other kind fails the requirement.
     */
    public static String routeDigestHex(ControlPacket packet) {
        try {
            if (Objects2.sameValue(packet.kind, "ROUTE")) {
                byte[] encoded = TableControlMessages.encodeTableControl(packet);
                try {
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(encoded);
                    char[] hex = new char[digest.length * 2];
                    int length = digest.length;
                    for (int i = 0; i < length; i++) {
                        byte b = digest[i];
                        int pos = i * 2;
                        // Masking with 0xff first stops negative bytes from sign-extending; byte
                        // 0xa5 gives 'a' from 10 and '5' from 5.
                        hex[pos] = "0123456789abcdef".charAt((b & 0xff) >>> 4);
                        hex[pos + 1] = "0123456789abcdef".charAt(b & 0xf);
                    }
                    return new String(hex);
                } finally {
                    Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                }
            }
            ErrorReporter.check("Failed requirement.");
            return null;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Returns an already-failed future, so dependants attached later see the ClosedException at
     * once.
     */
    public static final CompletableFuture failedFuture(ConnectionErrorCode code) {
        code.getClass();
        CompletableFuture future = new CompletableFuture<>();
        future.completeExceptionally(new ClosedException(code, 0));
        return future;
    }

    /**
     * Keeps the entries of values whose key is in fields, trims them with TextUtil.trimSpaces,
     * drops empty results, and preserves the order of values. fields must hold 2 to 10 names, and
     * every kept value must pass ProtocolCodec.isSafeText; otherwise the requirement fails.
     * Example: fields {a, b} with values {a: ' x ', b: '  ', c: 'y'} gives {a: 'x'}.
     */
    public static Map selectNonBlankEntries(LinkedHashMap values, LinkedHashSet fields) {
        int fieldCount = fields.size();
        if (2 <= fieldCount && fieldCount < 11) {
            LinkedHashMap selected = new LinkedHashMap<>();
            for (Object item : values.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                if (fields.contains((String) entry.getKey())) {
                    selected.put(entry.getKey(), entry.getValue());
                }
            }
            LinkedHashMap trimmed = new LinkedHashMap<>(Capacity.capacityFor(selected.size()));
            for (Object item : selected.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                trimmed.put(entry.getKey(), TextUtil.trimSpaces((String) entry.getValue()).toString());
            }
            LinkedHashMap nonBlank = new LinkedHashMap<>();
            for (Object item : trimmed.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                if (((String) entry.getValue()).length() > 0) {
                    nonBlank.put(entry.getKey(), entry.getValue());
                }
            }
            for (Object value : nonBlank.values()) {
                if (!ProtocolCodec.isSafeText((String) value)) {
                    ErrorReporter.check("Failed requirement.");
                    return null;
                }
            }
            return MapUtil.toMap(nonBlank);
        }
        ErrorReporter.check("Failed requirement.");
        return null;
    }

    /**
     * Decodes each capability, read as 64 hex characters, into 32 bytes, then builds the device
     * record from port, host, name, those arrays and the payload copy. An empty payload is passed
     * as null. A capability shorter than 64 characters makes substring throw; characters past the
     * 64th are ignored.
     */
    public static final RelayEndpoint toMerkleRequest(RelayServiceEndpoint endpoint) {
        String host = endpoint.host;
        int port = endpoint.port;
        String name = endpoint.name;
        Iterable capabilities = endpoint.capabilities;
        ArrayList decoded = new ArrayList<>(CollectionUtil.sizeHint(capabilities));
        for (Object item : capabilities) {
            String hex = (String) item;
            byte[] bytes = new byte[32];
            for (int i = 0; i < 32; i++) {
                int pos = i * 2;
                String pair = hex.substring(pos, pos + 2);
                BinaryReader.checkHexRadix(16);
                bytes[i] = (byte) Integer.parseInt(pair, 16);
            }
            decoded.add(bytes);
        }
        byte[] payload = endpoint.getPayloadCopy();
        return ProtocolCodec.newDeviceRecord(port, host, name, decoded, payload.length == 0 ? null : payload);
    }

    /**
     * Returns the version of the one endpoint whose role is role. No match ends in NoSuchElement;
     * a second match fails the more-than-one check as soon as it is seen.
     */
    public static final int getMatchingLeafIndex(AccountRecord2 entry, EventKind role) {
        Object match = null;
        boolean found = false;
        for (Object item : entry.endpoints) {
            if (((RelayServiceEndpoint) item).role == role) {
                if (found) {
                    ErrorReporter.check("Collection contains more than one matching element.");
                    return 0;
                }
                found = true;
                match = item;
            }
        }
        if (found) {
            return ((RelayServiceEndpoint) match).version;
        }
        ThrowHelpers.throwNoSuchElement("Collection contains no element matching the predicate.");
        return 0;
    }

    /**
     * Draws two fresh 32-byte secrets from SecureRandom and derives a public key from each through
     * BinaryReader.derive and encode. Returns the signing secret in a RelayNotifyReceive and the
     * agreement secret in a RelayNotifySignal, each carrying both public keys. The original secret
     * arrays are zeroed in finally, whether or not building succeeds.
     */
    public static ValuePair generateKeyPair() {
        SecureRandom random = new SecureRandom();
        byte[] signingKey = new byte[32];
        random.nextBytes(signingKey);
        byte[] keyAgreementKey = new byte[32];
        random.nextBytes(keyAgreementKey);
        try {
            // derive gets a copy of each secret, never the array that goes into the result
            // objects.
            byte[] signingCopy = new byte[32];
            System.arraycopy(signingKey, 0, signingCopy, 0, 32);
            Limbs signingLimbs;
            synchronized (signingCopy) {
                signingLimbs = BinaryReader.derive(signingCopy);
            }
            byte[] publicKey = new byte[32];
            BinaryReader.encode(signingLimbs, publicKey);
            byte[] agreementCopy = new byte[32];
            System.arraycopy(keyAgreementKey, 0, agreementCopy, 0, 32);
            Limbs agreementLimbs;
            synchronized (agreementCopy) {
                agreementLimbs = BinaryReader.derive(agreementCopy);
            }
            byte[] agreementPublicKey = new byte[32];
            BinaryReader.encode(agreementLimbs, agreementPublicKey);
            RelayNotifyReceive material = new RelayNotifyReceive(signingKey, publicKey, agreementPublicKey);
            RelayNotifySignal request = new RelayNotifySignal(keyAgreementKey, publicKey, agreementPublicKey);
            return new ValuePair(material, request);
        } finally {
            Arrays.fill(signingKey, 0, 32, (byte) 0);
            Arrays.fill(keyAgreementKey, 0, 32, (byte) 0);
        }
    }

    /**
     * Returns 1 when ByteUtils.levelBits(level) is 3, 5, 7, 9, 11 or 14, and 0 otherwise.
     */
    public static int isSupportedLevel(int level) {
        int bits = ByteUtils.levelBits(level);
        return bits != 3 && bits != 5 && bits != 7 && bits != 9 && bits != 11 && bits != 14 ? 0 : 1;
    }

    /**
     * Recodes the little-endian words of input into signed digits of the given width. Each digit
     * is odd and is placed at its bit position in output, followed by at least width - 1 zero
     * positions. output must start zeroed, since only nonzero digits are written, and needs 32
     * entries per input word; digits fit a byte for widths up to 8. Example: input {3} with width
     * 2 writes -1 at 0 and 1 at 2, since 3 = -1 + 4.
     */
    public static void packCoefficients(int width, byte[] output, int[] input) {
        int halfCount = input.length * 2;
        int[] halves = new int[halfCount];
        // carry starts as the top word's sign fill, 0 or -1, which supplies the bits above the
        // last word.
        int carry = input[input.length - 1] >> 31;
        int index = input.length;
        int pos = halfCount;
        // Split every word into two 16-bit halves, carrying the sign into the upper one
        while (--index >= 0) {
            int word = input[index];
            halves[pos - 1] = carry << 16 | word >>> 16;
            pos -= 2;
            // Each even entry holds a whole word, so looking up to 16 bits past the current
            // position still sees the next half.
            halves[pos] = word;
            carry = word;
        }
        int shift = 32 - width;
        int half = 0;
        int bit = 0;
        int sign = 0;
        while (half < halfCount) {
            int word = halves[half];
            while (bit < 16) {
                int shifted = word >>> bit;
                if ((shifted & 1) == sign) {
                    bit++;
                    continue;
                }
                // Or-ing in 1 makes the digit odd. Shifting up by 32 - width and back down
                // sign-extends the low width bits, and sign records whether the digit came out
                // negative, which sets the bit value to skip next.
                int digit = (shifted | 1) << shift;
                output[(half << 4) + bit] = (byte) (digit >> shift);
                bit += width;
                sign = digit >>> 31;
            }
            half++;
            // After a digit, bit can pass 16; subtracting 16 carries the overshoot into the next
            // half.
            bit -= 16;
        }
    }

    /**
     * Repacks a four-limb element into 59-bit limbs at bit offsets 0, 59, 118 and 177; the last
     * limb is left unmasked and holds everything from bit 177 up.
     */
    public static void compressField(long[] input, long[] output) {
        long x0 = input[0];
        long x1 = input[1];
        long x2 = input[2];
        long x3 = input[3];
        output[0] = x0 & 0x7ffffffffffffffL;
        output[1] = (x0 >>> 59 ^ x1 << 5) & 0x7ffffffffffffffL;
        output[2] = (x1 >>> 54 ^ x2 << 10) & 0x7ffffffffffffffL;
        output[3] = x2 >>> 49 ^ x3 << 15;
    }

    /**
     * Carry-less product of two four-limb elements into the eight limbs of zz, using nine
     * multiplyStep calls on 59-bit pieces arranged Karatsuba-style instead of sixteen. zz must
     * start zeroed because every step XORs into it. Partial results sit at 59-bit spacing until
     * the final recombination; squareField passes a fresh array.
     */
    public static void multiplyField(long[] x, long[] y, long[] zz) {
        long[] p = new long[4];
        long[] q = new long[4];
        compressField(x, p);
        compressField(y, q);
        long[] u = new long[8];
        multiplyStep(u, p[0], q[0], zz, 0);
        multiplyStep(u, p[1], q[1], zz, 1);
        multiplyStep(u, p[2], q[2], zz, 2);
        multiplyStep(u, p[3], q[3], zz, 3);
        // These XOR folds and the cross products that follow combine the partial products
        // Karatsuba-style; the folds and steps depend on each other's order.
        for (int i = 5; i > 0; i--) {
            zz[i] ^= zz[i - 1];
        }
        multiplyStep(u, p[0] ^ p[1], q[0] ^ q[1], zz, 1);
        multiplyStep(u, p[2] ^ p[3], q[2] ^ q[3], zz, 3);
        for (int i = 7; i > 1; i--) {
            zz[i] ^= zz[i - 2];
        }
        long p02 = p[0] ^ p[2];
        long p13 = p[1] ^ p[3];
        long q02 = q[0] ^ q[2];
        long q13 = q[3] ^ q[1];
        multiplyStep(u, p02 ^ p13, q02 ^ q13, zz, 3);
        // v collects two further products, and their combination corrects the middle limbs zz[2]
        // to zz[5].
        long[] v = new long[3];
        multiplyStep(u, p02, q02, v, 0);
        multiplyStep(u, p13, q13, v, 1);
        long v0 = v[0];
        long v1 = v[1];
        long v2 = v[2];
        long z2 = zz[2] ^ v0;
        zz[2] = z2;
        long z3 = zz[3] ^ (v0 ^ v1);
        zz[3] = z3;
        long z4 = zz[4] ^ (v1 ^ v2);
        zz[4] = z4;
        long z5 = zz[5] ^ v2;
        zz[5] = z5;
        long z0 = zz[0];
        long z1 = zz[1];
        long z6 = zz[6];
        long z7 = zz[7];
        // Recombine the 59-bit limbs into 64-bit words
        zz[0] = z0 ^ z1 << 59;
        zz[1] = z1 >>> 5 ^ z2 << 54;
        zz[2] = z2 >>> 10 ^ z3 << 49;
        zz[3] = z3 >>> 15 ^ z4 << 44;
        zz[4] = z4 >>> 20 ^ z5 << 39;
        zz[5] = z5 >>> 25 ^ z6 << 34;
        zz[6] = z6 >>> 30 ^ z7 << 29;
        zz[7] = z7 >>> 35;
    }

    /**
     * XORs the carry-less product of xj and yj into zz[j] (low 59 bits) and zz[j + 1] (the rest).
     * u[k] holds yj times each 3-bit polynomial k. xj is then consumed six bits per step from bit
     * 54 down, with two table lookups per step. u[0] is never written and must stay zero, which
     * holds for the fresh array multiplyField passes.
     */
    public static void multiplyStep(long[] u, long xj, long yj, long[] zz, int j) {
        u[1] = yj;
        u[2] = yj << 1;
        u[3] = u[2] ^ yj;
        u[4] = yj << 2;
        u[5] = u[4] ^ yj;
        u[6] = u[3] << 1;
        u[7] = u[6] ^ yj;
        int low = (int) xj;
        long lo = u[low >>> 3 & 7] << 3 ^ u[low & 7];
        long hi = 0L;
        int s = 54;
        do {
            int k = (int) (xj >>> s);
            long c = u[k & 7] ^ u[k >>> 3 & 7] << 3;
            lo ^= c << s;
            // c >>> -s shifts by 64 - s, keeping the bits that c << s pushed out of lo.
            hi ^= c >>> -s;
            s -= 6;
        } while (s > 0);
        zz[j] ^= 0x7ffffffffffffffL & lo;
        zz[j + 1] ^= lo >>> 59 ^ hi << 5;
    }

    /**
     * Joins owner and id with ':', and a null part appears as 'null'. groupNotesByTable dedupes on
     * this key, and collectVisibleNoteKeys returns it.
     */
    public static String noteKey(TableCard card) {
        card.getClass();
        ObjectDescription objectDescription = card.objectDescription;
        return objectDescription.owner + ":" + objectDescription.id;
    }

    /**
     * Runs CatalogLoad on the application's task executor and blocks for the result. A
     * RelaySetupChangedException cause, or a null catalog, becomes the default error. Any other
     * failure propagates unchanged through rethrow, including checked ones such as
     * ExecutionException or InterruptedException.
     */
    public static RelayCatalog loadRelayState(DraraNexApplication app, boolean proposals) {
        try {
            RelayCatalog catalog;
            try {
                CatalogLoad mapper = new CatalogLoad(proposals);
                catalog = (RelayCatalog) app.submitTask(new SwitchTask2(app, mapper, 12)).get();
            } catch (ExecutionException e) {
                if (!(e.getCause() instanceof RelaySetupChangedException)) {
                    throw e;
                }
                ThrowHelpers.throwDefaultError();
                return null;
            }
            if (catalog != null) {
                return catalog;
            }
            ThrowHelpers.throwDefaultError();
            return null;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Field multiplication: multiplyField fills a fresh eight-limb product, and permuteState
     * reduces it into output.
     */
    public static void squareField(long[] x, long[] y, long[] output) {
        long[] product = new long[8];
        multiplyField(x, y, product);
        permuteState(product, output);
    }

    /**
     * Mirrors source into a new CompletableFuture. If source is already done, or the channel's
     * loop has terminated, downstream is settled at once. Otherwise FutureCompleter waits on the
     * channel's drain renderer and CallbackTask waits on source, and whichever fires first settles
     * downstream. A CaseTask built from all four pieces runs once downstream completes.
     */
    public static final CompletableFuture toCompletableFuture(Renderer source, MessageChannel channel) {
        source.getClass();
        CompletableFuture downstream = new CompletableFuture<>();
        completeFrom(source, downstream);
        if (!downstream.isDone()) {
            failIfLoopTerminated(channel, downstream, source);
            if (!downstream.isDone()) {
                CallbackTask callback = new CallbackTask(source, downstream, 0);
                Renderer drainRenderer = ((SerialExecutor) channel).drainRenderer;
                FutureCompleter completer = new FutureCompleter(channel, downstream, source);
                drainRenderer.register(completer);
                source.register(callback);
                // Re-check after registering in case the source finished in between
                completeFrom(source, downstream);
                // Termination between the first check and registration is caught the same way.
                failIfLoopTerminated(channel, downstream, source);
                CaseTask cleanup = new CaseTask(source, callback, drainRenderer, completer, 5);
                downstream.whenComplete(new BiConsumerDispatcher(cleanup, 18));
                return downstream;
            }
        }
        return downstream;
    }

    /**
     * After termination, a command that has already finished still supplies its own result; only
     * an unfinished one fails with RejectedExecutionException.
     */
    public static final void failIfLoopTerminated(MessageChannel channel, CompletableFuture future, ResultFuture command) {
        if (((SerialExecutor) channel).isTerminated()) {
            completeFrom(command, future);
            if (!future.isDone()) {
                future.completeExceptionally(new RejectedExecutionException("Mux loop ended before its operation"));
            }
        }
    }

    /**
     * Does nothing while source is pending. CompletableFuture ignores completion of an
     * already-settled future, so this may be called repeatedly.
     */
    public static final void completeFrom(ResultFuture source, CompletableFuture future) {
        if (!source.isDone()) {
            return;
        }
        if (source.isSuccess()) {
            future.complete(source.getNow());
            return;
        }
        Throwable cause = source.cause();
        future.completeExceptionally(cause == null ? new RejectedExecutionException("Unsuccessful mux future") : cause);
    }

    /**
     * Builds a 32-byte block: prefix at offset 0, value at 4 to 11, an explicit zero at 12 to 15,
     * suffix at 16, and zeros for the rest.
     */
    public static byte[] buildHashInput(int prefix, int suffix, long value) {
        byte[] block = new byte[32];
        ProtocolCodecs.writeIntBE(block, prefix, 0);
        ProtocolCodecs.writeLongBE(value, 4, block);
        ProtocolCodecs.writeIntBE(block, 0, 12);
        ProtocolCodecs.writeIntBE(block, suffix, 16);
        return block;
    }

    /**
     * Lists the inviter's opponent in each round of a round-robin among transcriptMap's keys. The
     * map must have 2 to 12 entries including inviterId, non-blank keys and values of at most 256
     * characters, and distinct values. Ids sorted by KeyExtractor(28) are padded with null to an
     * even count and paired by the circle method. A null partner adds nothing, so the result names
     * each other id once.
     */
    public static ArrayList buildRoundRobin(String inviterId, LinkedHashMap transcriptMap) {
        int size = transcriptMap.size();
        if (2 <= size && size < 13 && transcriptMap.containsKey(inviterId)) {
            for (Object key : transcriptMap.keySet()) {
                String name = (String) key;
                if (TextUtil.isBlank(name) || name.length() > 256) {
                    ErrorReporter.check("Failed requirement.");
                    return null;
                }
            }
            for (Object value : transcriptMap.values()) {
                String name = (String) value;
                if (TextUtil.isBlank(name) || name.length() > 256) {
                    ErrorReporter.check("Failed requirement.");
                    return null;
                }
            }
            if (ListUtil.toSet(transcriptMap.values()).size() == transcriptMap.size()) {
                Iterable sortedEntries = ListUtil.sortedWith(transcriptMap.entrySet(), new KeyExtractor(28));
                ArrayList sortedIds = new ArrayList<>(CollectionUtil.sizeHint(sortedEntries));
                for (Object entry : sortedEntries) {
                    sortedIds.add((String) ((Map.Entry) entry).getKey());
                }
                ArrayList idCopy = new ArrayList<>(CollectionUtil.sizeHint(sortedIds));
                for (Object id : sortedIds) {
                    idCopy.add((String) id);
                }
                ArrayList participants = new ArrayList<>(idCopy);
                // With an odd count, the null slot makes pairing possible; the inviter gets no
                // opponent in the round where it meets null.
                if (participants.size() % 2 != 0) {
                    participants.add(null);
                }
                ArrayList opponents = new ArrayList<>(sortedIds.size() - 1);
                int roundCount = participants.size() - 1;
                // Example: sorted [A, B, C] with inviter A becomes [A, B, C, null]. Round 0 pairs
                // A with null, round 1 A with C, round 2 A with B, giving [C, B].
                for (int round = 0; round < roundCount; round++) {
                    int half = participants.size() / 2;
                    for (int i = 0; i < half; i++) {
                        String first = (String) participants.get(i);
                        String second = (String) participants.get(participants.size() - 1 - i);
                        if (Objects2.sameValue(first, inviterId) && second != null) {
                            opponents.add(second);
                        } else if (Objects2.sameValue(second, inviterId) && first != null) {
                            opponents.add(first);
                        }
                    }
                    // Circle method: the first seat stays, the last one moves to the second place
                    participants.add(1, participants.remove(participants.size() - 1));
                }
                return opponents;
            }
            ErrorReporter.check("Failed requirement.");
            return null;
        }
        ErrorReporter.check("Failed requirement.");
        return null;
    }

    /**
     * Throws any throwable without wrapping or declaring it, with T inferred as an unchecked type
     * at call sites. The RuntimeException return type lets callers write throw rethrow(th), though
     * the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Same as asProtocolError.
     */
    public static ClosedException toProtocolError(Throwable error) {
        return asProtocolError(error);
    }

    /**
     * Always throws a ClosedException for code, with 0 as its second argument.
     */
    public static void throwError(ConnectionErrorCode code) {
        throw new ClosedException(code, 0);
    }

    /** The System.nanoTime() deadline timeoutMillis from now; a huge timeout saturates. */
    public static long deadlineNanos(long timeoutMillis) {
        long now = System.nanoTime();
        long timeout = TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
        // TimeUnit.toNanos already saturates at Long.MAX_VALUE; this comparison catches overflow
        // of the addition. Example: with now positive, timeoutMillis Long.MAX_VALUE gives
        // Long.MAX_VALUE.
        return timeout > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + timeout;
    }

    // Arithmetic in GF(2^233) (four 64-bit limbs, products in eight) handed on to BouncyCastle.
    public static void addExt(long[] xx, long[] yy, long[] zz) {
        org.bouncycastle.math.ec.custom.sec.SecT233Field.addExt(xx, yy, zz);
    }

    public static void multiply(long[] x, long[] y, long[] z) {
        org.bouncycastle.math.ec.custom.sec.SecT233Field.multiply(x, y, z);
    }

    /** The unreduced product. */
    public static void multiplyExt(long[] x, long[] y, long[] zz) {
        // zz is cleared because SecT233Field.multiplyAddToExt XORs the product into whatever zz
        // already holds.
        Arrays.fill(zz, 0L);
        org.bouncycastle.math.ec.custom.sec.SecT233Field.multiplyAddToExt(x, y, zz);
    }

    public static void square(long[] x, long[] z) {
        org.bouncycastle.math.ec.custom.sec.SecT233Field.square(x, z);
    }

    /**
     * n comes first here but second in the SecT233Field call; x is squared n times into z.
     */
    public static void squareN(int n, long[] x, long[] z) {
        org.bouncycastle.math.ec.custom.sec.SecT233Field.squareN(x, n, z);
    }

    /**
     * Reduces eight limbs to four modulo the same polynomial that permuteState works with.
     */
    public static void reduce(long[] xx, long[] z) {
        org.bouncycastle.math.ec.custom.sec.SecT233Field.reduce(xx, z);
    }
}
