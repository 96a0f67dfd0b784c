/*
 * Static codecs and checks for a recovery and reliability protocol: most readers decode canonical
 * CBOR into maps with a fixed key set, read typed fields, and reject bad input through error-coded
 * exceptions or ErrorReporter, while writers build the same maps, sign them and often pass the
 * result back through the matching reader. The recovered-connection path runs verifyHistory, then
 * parseConnectionMessage for each message against the ones before it, so messages must arrive in
 * NegotiationStep order. The proof-of-possession path seals with sealPopExchange and opens with
 * openPopExchange, and both end in verifyPopPayload. Alongside sit fixed seven-word (224-bit)
 * integer arithmetic, carry-less GF(2^128) helpers, byte-order readers and writers, gift content
 * validation, a few Android view builders, and many one-line aliases that forward to these. The
 * class holds no fields, and key material, plaintexts and temporary encodings are zeroed in
 * finally blocks once used.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.system.ErrnoException;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.SNIHostName;

public abstract class ProtocolCodecs {
    /**
     * Accepts only a 100-byte value whose first byte is 1. Bytes 1 and 2 form a big-endian
     * unsigned slot number, and bytes 3 through 99 are the 97-byte token. For example, notify[1] =
     * 0x01 and notify[2] = 0x02 give slot 258. Any other length or leading byte goes to
     * ErrorReporter.illegalArgument with "Failed requirement.".
     */
    public static RecoveryNotificationHint parseNotificationTarget(byte[] notify) {
        if (notify.length == 100 && notify[0] == 1) {
            byte[] token = ByteArrays.slice(notify, 3, 100);
            try {
                // Both bytes are masked with 0xff before they are combined, so values above 127 do
                // not sign-extend. The slot therefore ranges from 0 to 65535, and 0 is not
                // rejected here.
                int high = (notify[1] & 0xff) << 8;
                int slot = notify[2] & 0xff | high;
                return new RecoveryNotificationHint(slot, token);
            } finally {
                // The token slice is zeroed once the target is built, so RecoveryNotificationHint must
                // copy what it keeps.
                Arrays.fill(token, 0, token.length, (byte) 0);
            }
        }
        ErrorReporter.illegalArgument("Failed requirement.");
        return null;
    }

    /**
     * Reads the five relation limits from a map that CborFields.requireMap checks against the
     * listed key set, labelled "limits" for its errors. Each count is fetched as a long and
     * narrowed through toIntField, which is given the field name.
     */
    public static RelationLimits parseLimits(CborValue value) {
        LinkedHashMap map = CborFields.requireMap(value,
                ByteArrays.toSet(new String[]{"maxRelations", "maxOutbox", "maxInboundReceipts", "maxCompletedOutbound",
                "maxUnconfirmedOutbound"}), "limits");
        return new RelationLimits(CborFields.toIntField(CborFields.requireLong("maxRelations", map), "maxRelations"),
                CborFields.toIntField(CborFields.requireLong("maxOutbox", map), "maxOutbox"),
                CborFields.toIntField(CborFields.requireLong("maxInboundReceipts", map), "maxInboundReceipts"),
                CborFields.toIntField(CborFields.requireLong("maxCompletedOutbound", map), "maxCompletedOutbound"),
                CborFields.toIntField(CborFields.requireLong("maxUnconfirmedOutbound", map), "maxUnconfirmedOutbound"));
    }

    /**
     * Decodes an integer-keyed map of at most 4096 bytes through decodeMap, with the same checks
     * as every other caller of that method.
     */
    public static LongKeyMap decodeLargeMap(byte[] data) {
        return decodeMap(4096, data);
    }

    /**
     * Reads a two-key record. The event goes through parseEvent, and the receipt must be a map
     * with the eleven listed keys. Enum-valued fields are looked up by name in the type's ENTRIES
     * through an extractor, so an unknown name fails inside CborFields.parseEnum. The terminal
     * flag must be a CBOR boolean; any other value type is reported as INVALID_SNAPSHOT. The
     * result pairs the parsed event with a TerminalReceipt built from the receipt fields.
     */
    public static ReceiptRecord parseReceiptRecord(CborValue value) {
        LinkedHashMap record = CborFields.requireMap(value, ByteArrays.toSet(new String[]{"event", "receipt"}), "receipt record");
        ReliableEvent event = parseEvent(CborFields.requireValue("event", record));
        LinkedHashMap receipt = CborFields.requireMap(CborFields.requireValue("receipt", record),
                ByteArrays.toSet(new String[]{"kind", "eventId", "eventType", "relationId", "transcriptDigest", "controlRef",
                "semanticDigest", "createdAt", "validUntil", "result", "terminal"}), "receipt");
        String kind = CborFields.requireString("kind", receipt);
        String eventId = CborFields.requireString("eventId", receipt);
        String eventTypeName = CborFields.requireString("eventType", receipt);
        EventType eventType = (EventType) CborFields.parseEnum(eventTypeName, EventType.ENTRIES,
                FieldExtractor.INSTANCE, "receipt event type");
        String relationId = CborFields.requireString("relationId", receipt);
        String transcriptDigest = CborFields.requireString("transcriptDigest", receipt);
        String controlRef = CborFields.requireString("controlRef", receipt);
        String semanticDigest = CborFields.requireString("semanticDigest", receipt);
        long createdAt = CborFields.requireLong("createdAt", receipt);
        long validUntil = CborFields.requireLong("validUntil", receipt);
        String resultName = CborFields.requireString("result", receipt);
        ReceiptResult result = (ReceiptResult) CborFields.parseEnum(resultName, ReceiptResult.ENTRIES,
                ReceiptResultCodec.INSTANCE, "receipt result");
        // The type test here decides the branch. A CborBool goes on to build the receipt; anything
        // else leaves terminal null and falls through to the report.
        CborValue terminalValue = CborFields.requireValue("terminal", receipt);
        CborBool terminal;
        if (terminalValue instanceof CborBool) {
            terminal = (CborBool) terminalValue;
        } else {
            terminal = null;
        }
        if (terminal != null) {
            boolean isTerminal = terminal.value;
            TerminalReceipt parsed = new TerminalReceipt(kind, eventId, eventType, relationId, transcriptDigest, controlRef, semanticDigest,
                    createdAt, validUntil, result, isTerminal);
            return new ReceiptRecord(event, parsed);
        }
        ErrorReporter.reportSnapshot("INVALID_SNAPSHOT", "terminal must be a boolean");
        return null;
    }

    /**
     * Differs from parseConsent only in how the context arrives: here it is an embedded CBOR
     * value, re-encoded with CborSupport.CONTEXT_OPTIONS so that parseContext sees bytes. The
     * grant must be 1 to 3584 bytes and is parsed against that context, and notify is optional and
     * read by parseNotify. parseConsentMap has already limited consentGeneration to 1 through 2^53
     * - 1, so the 0 used when it is absent cannot equal a stored value.
     */
    public static RecoveryWriteGrantEntry parseEmbeddedConsent(CborValue value) {
        LinkedHashMap map = parseConsentMap(value);
        RecoveryRouteContext context = CborFields.parseContext(
                CborSupport.encode((CborValue) MapUtils.getValueOrThrow(map, "context"), CborSupport.CONTEXT_OPTIONS));
        return new RecoveryWriteGrantEntry(context,
                RecordParsers.parseGrant(CborSupport.requireBytes(map, "grant", new StepRange(1, 3584, 1)), context),
                parseNotify(map),
                map.containsKey("consentGeneration") ? CborSupport.requireLong("consentGeneration", map) : 0L);
    }

    /**
     * Reads the five relation fields, all text. The state is matched by name against
     * BasisState.ENTRIES through RelationStateParser.
     */
    public static ReliabilityRelation parseRelation(CborValue value) {
        LinkedHashMap map = CborFields.requireMap(value,
                ByteArrays.toSet(new String[]{"relationId", "transcriptDigest", "peerPersonId", "peerDeviceId", "state"}),
                "relation");
        String relationId = CborFields.requireString("relationId", map);
        String transcriptDigest = CborFields.requireString("transcriptDigest", map);
        String peerPersonId = CborFields.requireString("peerPersonId", map);
        String peerDeviceId = CborFields.requireString("peerDeviceId", map);
        String stateName = CborFields.requireString("state", map);
        BasisState state = (BasisState) CborFields.parseEnum(stateName, BasisState.ENTRIES,
                RelationStateParser.INSTANCE, "relation state");
        return new ReliabilityRelation(relationId, transcriptDigest, peerPersonId, peerDeviceId, state);
    }

    /**
     * Decodes a stored snapshot in three stages, each with its own SnapshotException code. Bytes
     * that CBOR decoding under CBOR_PROFILE rejects give INVALID_SNAPSHOT_ENCODING. Field or type
     * errors while reading the closed schema give INVALID_SNAPSHOT. A value whose re-encoding
     * differs from the input gives NON_CANONICAL_SNAPSHOT. The lists are read one after another,
     * and each element goes through the matching record parser, so one bad element fails the whole
     * snapshot.
     */
    public static DurableReliabilityState decodeSnapshot(byte[] data) {
        try {
            CborValue root;
            try {
                root = Helpers.decodeCbor(data, DurableReliabilityState.CBOR_PROFILE);
            } catch (IllegalArgumentException e) {
                // initCause keeps the decoder's IllegalArgumentException reachable from the
                // SnapshotException.
                Throwable failure = new SnapshotException("INVALID_SNAPSHOT_ENCODING", "Reliability snapshot is not canonical CBOR");
                failure.initCause(e);
                throw failure;
            }
            LinkedHashMap map = CborFields.requireMap(root,
                    ByteArrays.toSet(new String[]{"schema", "version", "revision", "limits", "relations", "outbox",
                    "inboundReceipts", "completedOutbound", "unconfirmedOutbound"}), "snapshot");
            DurableReliabilityState snapshot;
            try {
                String schema = CborFields.requireString("schema", map);
                int version = CborFields.toIntField(CborFields.requireLong("version", map), "version");
                long revision = CborFields.requireLong("revision", map);
                RelationLimits limits = parseLimits(CborFields.requireValue("limits", map));
                // Each list element is cast to CborValue and parsed in order, and the output list
                // keeps that order.
                Iterable relationItems = CborFields.requireList("relations", map);
                ArrayList relations = new ArrayList<>(CollectionUtil.sizeOrDefault(relationItems));
                for (CborValue item : (Iterable<CborValue>) relationItems) {
                    relations.add(parseRelation(item));
                }
                Iterable outboxItems = CborFields.requireList("outbox", map);
                ArrayList outbox = new ArrayList<>(CollectionUtil.sizeOrDefault(outboxItems));
                for (CborValue item : (Iterable<CborValue>) outboxItems) {
                    outbox.add(parseEvent(item));
                }
                Iterable inboundItems = CborFields.requireList("inboundReceipts", map);
                ArrayList inboundReceipts = new ArrayList<>(CollectionUtil.sizeOrDefault(inboundItems));
                for (CborValue item : (Iterable<CborValue>) inboundItems) {
                    inboundReceipts.add(parseReceiptRecord(item));
                }
                Iterable completedItems = CborFields.requireList("completedOutbound", map);
                ArrayList completedOutbound = new ArrayList<>(CollectionUtil.sizeOrDefault(completedItems));
                for (CborValue item : (Iterable<CborValue>) completedItems) {
                    completedOutbound.add(parseReceiptRecord(item));
                }
                Iterable unconfirmedItems = CborFields.requireList("unconfirmedOutbound", map);
                ArrayList unconfirmedOutbound = new ArrayList<>(CollectionUtil.sizeOrDefault(unconfirmedItems));
                for (CborValue item : (Iterable<CborValue>) unconfirmedItems) {
                    unconfirmedOutbound.add(parseUnconfirmedRecord(item));
                }
                snapshot = new DurableReliabilityState(schema, version, revision, limits, relations, outbox, inboundReceipts,
                        completedOutbound, unconfirmedOutbound);
            } catch (SnapshotException e) {
                throw e;
            } catch (IllegalArgumentException e) {
                Throwable failure = new SnapshotException("INVALID_SNAPSHOT", "Reliability snapshot violates its closed schema");
                failure.initCause(e);
                throw failure;
            }
            // Round-trip check: the parsed snapshot is encoded again and must equal the input byte
            // for byte. Any layout difference that decoding under CBOR_PROFILE tolerated is caught
            // here, even though every field passed. The re-encoded array is zeroed whether or not
            // the check passes.
            byte[] reencoded = snapshot.encode();
            try {
                if (!Arrays.equals(reencoded, data)) {
                    throw new SnapshotException("NON_CANONICAL_SNAPSHOT", "Reliability snapshot changed on canonical re-encode");
                }
            } finally {
                Arrays.fill(reencoded, 0, reencoded.length, (byte) 0);
            }
            return snapshot;
        } catch (Throwable thrown) {
            // rethrow hands back the same throwable and lets checked exceptions through
            // undeclared; nothing is wrapped at this level.
            throw rethrow(thrown);
        }
    }

    /**
     * An unconfirmed record pairs a parsed event with an outcome string. The outcome text is not
     * checked against any list here.
     */
    public static UnconfirmedRecord parseUnconfirmedRecord(CborValue value) {
        LinkedHashMap map = CborFields.requireMap(value, ByteArrays.toSet(new String[]{"event", "outcome"}), "unconfirmed record");
        return new UnconfirmedRecord(parseEvent(CborFields.requireValue("event", map)), CborFields.requireString("outcome", map));
    }

    /**
     * The general guard of the connection and introduction codecs: a false condition throws
     * ProtocolException3 with the given code. verifyConnectionMessage, openConnectionCapsule and
     * parseConnectionHistory let that exception pass unchanged.
     */
    public static final void require(boolean z, ErrorCode8 errorCode8) {
        if (!z) {
            throw new ProtocolException3(errorCode8);
        }
    }

    /**
     * Accepts only the canonical decimal form of a positive long: the parsed value is printed back
     * with String.valueOf and must equal the input. So "42" returns 42, while "042", "+42", "0",
     * "-5" and null all fail. Failures are reported as StorageStatus.STORAGE through
     * ErrorReporter.reportContent, and the method then returns 0.
     */
    public static long parsePositiveLong(String text) {
        StorageStatus error = StorageStatus.STORAGE;
        if (text != null) {
            Long parsed = StringNumbers.toLongOrNull(text);
            if (parsed != null) {
                long value = parsed;
                if (value > 0L && text.equals(String.valueOf(value))) {
                    return value;
                }
                ErrorReporter.reportContent(error);
                return 0L;
            }
        }
        ErrorReporter.reportContent(error);
        return 0L;
    }

    /**
     * Shorthand for require with ErrorCode8.INVALID_BINDING, the code used by most checks on
     * connection messages and integer-keyed maps.
     */
    public static void require(boolean z) {
        require(z, ErrorCode8.INVALID_BINDING);
    }

    /**
     * Fills a new array of i bytes from a new SecureRandom instance. A negative i makes array
     * creation throw NegativeArraySizeException.
     */
    public static final byte[] randomBytes(int i) {
        byte[] bArr = new byte[i];
        new SecureRandom().nextBytes(bArr);
        return bArr;
    }

    // Writes |high half of x - y| into z; returns true when the high half of x is the larger one.
    public static boolean absDiffHigh(int[] x, int[] y, int[] z) {
        // Compares x[7..13] with y[0..6] from the most significant word down, so x needs at least
        // 14 words and y at least 7. The first unequal pair decides. If all seven pairs are equal,
        // the loop ends with i below 0, highIsGreater stays true, and z receives zero. The larger
        // operand is always the minuend, so the subtraction never borrows out of the top word.
        int i = 6;
        boolean highIsGreater;
        while (true) {
            highIsGreater = true;
            if (i < 0) {
                break;
            }
            // Adding Integer.MIN_VALUE flips the sign bit, which makes the signed comparison order
            // the words as unsigned: 0xFFFFFFFF becomes 0x7FFFFFFF, the largest, and 0 becomes
            // Integer.MIN_VALUE, the smallest.
            int xi = x[7 + i] + Integer.MIN_VALUE;
            int yi = y[i] + Integer.MIN_VALUE;
            if (xi < yi) {
                highIsGreater = false;
                break;
            }
            if (xi > yi) {
                break;
            }
            i--;
        }
        if (highIsGreater) {
            // subtractAt(7, 0, ...) reads x from word 7 and y from word 0. The call below swaps
            // both the arrays and the offsets.
            subtractAt(7, 0, x, y, z);
            return highIsGreater;
        }
        subtractAt(0, 7, y, x, z);
        return highIsGreater;
    }

    /**
     * Picks the KEM key that seals and opens a capsule of the given type: the first key for
     * POP_CHALLENGE and the second for any other type. sealPopExchange and openPopExchange
     * therefore derive the same key from the same transcript.
     */
    public static KemPublicKey kemKeyFor(SessionKeyHolder transcript, ByteSource type) {
        RecoveryReturnProposal session = (RecoveryReturnProposal) transcript.target;
        if (type == ByteSource.POP_CHALLENGE) {
            return (KemPublicKey) session.keys.firstKemKey;
        }
        return (KemPublicKey) session.keys.secondKemKey;
    }

    /**
     * Hashes the table-control encoding of the packet with SHA-256 and renders the digest with
     * ByteArrays.encodeWith and SwitchFunction(9). The encoding is zeroed after hashing, also when
     * the digest throws.
     */
    public static String hashControlPacket(ControlPacket control) throws NoSuchAlgorithmException {
        byte[] encodeTableControl = TableControlMessages.encodeTableControl(control);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(encodeTableControl);
            return ByteArrays.encodeWith(digest, new SwitchFunction(9));
        } finally {
            Arrays.fill(encodeTableControl, 0, encodeTableControl.length, (byte) 0);
        }
    }

    /**
     * Finishes every pending cleanup stored under the "cleanup-" prefix. All entries are parsed
     * first. Each record then goes through a binding check, a meeting removal if it is UNVERIFIED,
     * a purge of the meeting and stored data, a cancellation check, and finally the batch write
     * for its cleanup key. A record whose binding no longer matches, or whose removal failed or
     * reached POST_COMMIT, is archived with a ReviewOutcome and skipped. Checked exceptions beyond
     * the throws clause escape through rethrow.
     */
    public static void runPendingCleanups(Context context, SecureVault keyProvider, IndexHost personaStore)
            throws ErrnoException, IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        try {
            Store store = personaStore.db;
            // listByPrefix yields pairs of key name and stored bytes. The id is the key with the
            // prefix cut off, so "cleanup-abc" gives "abc".
            ArrayList stored = store.listByPrefix("cleanup-");
            ArrayList records = new ArrayList<>(CollectionUtil.sizeOrDefault(stored));
            try {
                int size = stored.size();
                int i = 0;
                while (i < size) {
                    ValuePair entry = (ValuePair) stored.get(i);
                    i++;
                    String name = (String) entry.first;
                    byte[] data = (byte[]) entry.second;
                    String id = name.substring("cleanup-".length());
                    SealedRecord record = Utils.parseRecord(data);
                    records.add(new ValuePair(id, record));
                }
            } catch (Throwable e) {
                for (int j = 0; j < records.size(); j++) {
                    ((SealedRecord) ((ValuePair) records.get(j)).second).close();
                }
                throw e;
            } finally {
                // The raw stored bytes are wiped on both paths; only the parsed SealedRecord
                // objects are used from here on.
                int size = stored.size();
                int i = 0;
                while (i < size) {
                    ValuePair entry = (ValuePair) stored.get(i);
                    i++;
                    ByteArrays.wipe((byte[]) entry.second);
                }
            }
            try {
                int size = records.size();
                int i = 0;
                while (i < size) {
                    ValuePair entry = (ValuePair) records.get(i);
                    i++;
                    String id = (String) entry.first;
                    SealedRecord record = (SealedRecord) entry.second;
                    // A record that fails the store's binding check is archived as
                    // RETIRED_AUTHORITY and skips every later step, including the purge.
                    if (!personaStore.matchesBinding(record)) {
                        personaStore.archive(id, record, ReviewOutcome.RETIRED_AUTHORITY);
                        continue;
                    }
                    // Only UNVERIFIED records attempt the meeting removal; records with any other
                    // status go straight to the purge below.
                    if (record.status == VerifyStatus.UNVERIFIED) {
                        Object outcome;
                        try {
                            String alias = "dpb1_" + id;
                            ExistingAccount key = keyProvider.currentKey();
                            String removalKey = "meeting-remove-" + id;
                            long now = System.currentTimeMillis();
                            // A negative clock is clamped to 0 before use, so the now >= 0 test
                            // below holds and only the removal key decides.
                            if (now < 0L) {
                                now = 0L;
                            }
                            // The removal key must match MeetingStore.REMOVAL_KEY. A mismatch
                            // throws IllegalArgumentException, which the catch below turns into a
                            // Failure like any error from removeMeeting.
                            boolean validKey = MeetingStore.REMOVAL_KEY.matches(removalKey);
                            if (validKey && now >= 0L) {
                                outcome = MeetingOps.removeMeeting(context, alias, key, removalKey, now);
                            } else {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                        } catch (Throwable e) {
                            outcome = new Failure(e);
                        }
                        // A Failure collapses to null, so every error from removeMeeting,
                        // including the key check, takes the STORAGE_REVIEW path below.
                        if (outcome instanceof Failure) {
                            outcome = null;
                        }
                        RemovalResult result = (RemovalResult) outcome;
                        // No result archives the record as STORAGE_REVIEW, and a result in
                        // POST_COMMIT archives it as PARTIAL_COMMIT. Either way the loop moves on
                        // without purging and without the batch write for the cleanup key.
                        if (result == null || result.state == TicketState.POST_COMMIT) {
                            personaStore.archive(id, record,
                                    result == null ? ReviewOutcome.STORAGE_REVIEW : ReviewOutcome.PARTIAL_COMMIT);
                            continue;
                        }
                        // Any other state must be ABSENT, EMPTY or RETIRED. An unexpected state
                        // throws ProtocolException3 with ErrorCode8.STORAGE and ends the whole
                        // run, leaving later records unprocessed. Otherwise the record is passed
                        // to storeCleanup before the purge.
                        require(ByteArrays.toSet(new TicketState[]{TicketState.ABSENT, TicketState.EMPTY, TicketState.RETIRED})
                                .contains(result.state), ErrorCode8.STORAGE);
                        personaStore.storeCleanup(id, record);
                    }
                    // The same callback serves both purges: the meeting purge under the "dpb1_"
                    // alias and the stored-data purge for this id.
                    Condition callback = new Condition(personaStore, id, 21);
                    MeetingOps.purge(context, "dpb1_" + id, keyProvider.currentKey(), callback);
                    CborSupport.purgeStored(context, id, callback);
                    // After both purges the store must report the id as cancelled, or
                    // AUTHORITY_CHANGED is thrown. The batch write for the cleanup key comes last,
                    // so any failure up to here leaves that key in place for a later run to find.
                    require(personaStore.isCancelled(id), ErrorCode8.AUTHORITY_CHANGED);
                    // The batch names only the cleanup-<id> key and carries an empty list of
                    // entries.
                    store.writeBatch(SetUtils.setOf("cleanup-".concat(id)), EmptyList.INSTANCE, new MonotonicClock2(8));
                }
            } finally {
                // Every parsed record is closed once the loop ends or throws, including ones
                // already archived.
                int size = records.size();
                int i = 0;
                while (i < size) {
                    ValuePair entry = (ValuePair) records.get(i);
                    i++;
                    ((SealedRecord) entry.second).close();
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Takes the SHA-256 of data through HashUtil.digest and renders it with ByteArrays.encodeWith
     * and MultiFunction(6). contentDigest and sha256Hex both go through here.
     */
    public static String hexSha256(byte[] data) {
        return ByteArrays.encodeWith(HashUtil.digest("SHA-256", data), new MultiFunction(6));
    }

    /**
     * The membership header line of a relay request, fetched through the relay's membership
     * source with the client's deadline checked between steps; "" without a relay.
     */
    public static final String buildRouteHeaders(ManagedResource relay, String path, byte[] body, ExchangeCallback deadline) {
        // A null relay gives a null source, which membershipHeader answers with the empty string
        // before any exchange or deadline check.
        return membershipHeader(relay == null ? null : (MembershipHeaderSource) relay.resource, path, body, new Cancellation(deadline));
    }

    public static final String membershipHeader(MembershipHeaderSource source, String path, byte[] body,
            Cancellation cancellation) {
        if (source == null) {
            return "";
        }
        // The deadline is checked before the exchange and again after it, before the header is
        // validated.
        cancellation.check();
        // The enabled flag is read both before and after the exchange. A source that is disabled
        // at either point, or a response naming a different header, ends in Throws.failService
        // with ServiceError.SERVICE.
        Flag enabled = source.enabled;
        boolean isEnabled = (Boolean) enabled.get();
        ServiceError error = ServiceError.SERVICE;
        if (isEnabled) {
            // When the source has no recovery of its own, a RecoverReference to
            // OperationRecovery.recoverExistingOperation is passed to the exchange; otherwise null
            // is passed.
            ValuePair response = source.client.exchange(path, body,
                    source.hasRecovery ? null
                    : new RecoverReference(1, OperationRecovery.INSTANCE, OperationRecovery.class,
                    "recoverExistingOperation", "recoverExistingOperation([B)[B", 1), cancellation);
            if (Objects2.equalsValue(response.first, "x-draranex-membership") && (Boolean) enabled.get()) {
                String header = (String) response.second;
                cancellation.check();
                int length = header.length();
                // The header must be 4 to 2048 base64 characters, its length a multiple of 4, with
                // at most two trailing '=' signs. At 2048 characters it decodes to at most 1536
                // bytes.
                int valid = 4 <= length && length < 2049 && header.length() % 4 == 0
                        && HashUtil.matches("[A-Za-z0-9+/]+={0,2}", header) ? 1 : 0;
                ErrorCode guard = ErrorCode.GUARD;
                if (valid != 0) {
                    byte[] decoded;
                    try {
                        // Base64.getDecoder() rejects text it cannot decode with
                        // IllegalArgumentException, which is reported as GUARD rather than thrown
                        // as is.
                        decoded = Base64.getDecoder().decode(header);
                    } catch (IllegalArgumentException e) {
                        ErrorReporter.reportGuard(guard);
                        return null;
                    }
                    try {
                        int decodedLength = decoded.length;
                        // Re-encoding the decoded bytes must reproduce the header exactly, so only
                        // text in the encoder's own output form is accepted. Any mismatch throws
                        // RecoveryRelayRejectedException with GUARD.
                        if (1 > decodedLength || decodedLength >= 1537
                                || !Objects2.equalsValue(Base64.getEncoder().encodeToString(decoded), header)) {
                            throw new RecoveryRelayRejectedException(guard);
                        }
                    } finally {
                        // The decoded bytes serve only the checks and are zeroed. The header line
                        // is built from the original text and ends in CRLF.
                        Arrays.fill(decoded, 0, decoded.length, (byte) 0);
                    }
                    return ResourceUtils.appendTwo(new StringBuilder("x-draranex-membership: "), header, "\r\n");
                }
                ErrorReporter.reportGuard(guard);
                return null;
            }
            Throws.failService(error);
            return null;
        }
        Throws.failService(error);
        return null;
    }

    /**
     * Builds the capsule label for the given version, with a trailing NUL, through
     * CborFields.labelBytes. sealPopExchange and openPopExchange both pass version 2, so the two
     * sides agree on the label.
     */
    public static byte[] capsuleLabel(int version) {
        return CborFields.labelBytes("INPERSON-RECOVERY-POP-EXCHANGE-CAPSULE-HPKE-v" + version + "\0");
    }

    /**
     * Turns a list of (String, CborValue) pairs into a CborMap in list order, wrapping each key in
     * CborText. Each pair is added as its own entry to the list handed to CborMap.
     */
    public static final CborMap toCborMap(List indexIterator) {
        ArrayList arrayList = new ArrayList<>(CollectionUtil.sizeOrDefault(indexIterator));
        ListIterator iterator = indexIterator.listIterator(0);
        while (true) {
            ListIterator listCursor = iterator;
            if (!listCursor.hasNext()) {
                return new CborMap(arrayList);
            }
            ValuePair pair = (ValuePair) listCursor.next();
            arrayList.add(new CborEntry(new CborText((String) pair.first), (CborValue) pair.second));
        }
    }

    /**
     * Encodes an integer-keyed map through CborFields.encodeMap, the same encoder used for signing
     * input.
     */
    public static final byte[] encodeMapBytes(LongKeyMap map) {
        return CborFields.encodeMap(map);
    }

    public static void throwInvalidBinding() {
        throw new ProtocolException3(ErrorCode8.INVALID_BINDING);
    }

    /**
     * Checks the consent map's key set: once the optional notify and consentGeneration keys are
     * removed, what remains must be exactly {context, grant}. So {context, grant, notify} passes,
     * while {context, grant, extra} or {context} fails requireSchema. A present consentGeneration
     * must lie in 1 through 2^53 - 1, so 0, negative values and 2^53 itself fail. The map is
     * returned for the caller to read fields from.
     */
    public static LinkedHashMap parseConsentMap(CborValue value) {
        LinkedHashMap map = CborSupport.requireMap(value, null);
        CborSupport.requireSchema(SetOps.minus(map.keySet(), ByteArrays.toSet(new String[]{"notify", "consentGeneration"}))
                .equals(ByteArrays.toSet(new String[]{"context", "grant"})));
        boolean generationValid;
        if (map.containsKey("consentGeneration")) {
            long generation = CborSupport.requireLong("consentGeneration", map);
            if (1L > generation || generation >= 9007199254740992L) {
                generationValid = false;
            } else {
                generationValid = true;
            }
        } else {
            generationValid = true;
        }
        CborSupport.requireSchema(generationValid);
        return map;
    }

    public static void throwSchema() {
        throw new RecoveryRelayRejectedException(ErrorCode.SCHEMA);
    }

    /**
     * Compares words 6 down to 0 and returns false at the first difference. Only the first seven
     * words of each array are read.
     */
    public static boolean isEqual(int[] x, int[] y) {
        for (int i = 6; i >= 0; i--) {
            if (x[i] != y[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports ErrorCode.SCHEMA through ErrorReporter.reportGuard when the condition is false.
     * requireUint32 and requireFixedBytes route through here.
     */
    public static void requireSchema(boolean z) {
        if (!z) {
            ErrorReporter.reportGuard(ErrorCode.SCHEMA);
        }
    }

    /**
     * Delegates to MessageDigest.isEqual, the comparison this class uses for keys, proofs and
     * signatures.
     */
    public static final boolean constantTimeEquals(byte[] bArr, byte[] bArr2) {
        return MessageDigest.isEqual(bArr, bArr2);
    }

    /**
     * A secret key blob is 97 bytes: a leading 1, a 32-byte seed at 1..32, and two 32-byte public
     * keys at 33..64 and 65..96, the layout generateKeyPair writes. The first blob's seed must
     * derive the public key at its bytes 33..64. requireEdKey checks that the second blob's seed
     * derives the key at its bytes 65..96. Both blobs must then carry the same 64 bytes of public
     * keys. The returned pair holds copies, so callers may wipe their arrays afterwards.
     */
    public static SecretKeyPair pairKeys(byte[] first, byte[] second) {
        require(first.length == 97 && first[0] == 1);
        requireEdKey(second);
        byte[] seed = ByteArrays.slice(first, 1, 33);
        try {
            byte[] seedCopy = new byte[32];
            System.arraycopy(seed, 0, seedCopy, 0, 32);
            EdPrivateKeyParams privateKey;
            synchronized (seedCopy) {
                privateKey = KeyMath.privateKey(seedCopy);
            }
            byte[] publicKey = new byte[32];
            KeyMath.writePublicKey(privateKey, publicKey);
            // This ties the first blob's seed to the first public key slot; the matching check for
            // the second blob is in requireEdKey.
            require(MessageDigest.isEqual(publicKey, ByteArrays.slice(first, 33, 65)));
        } finally {
            Arrays.fill(seed, 0, seed.length, (byte) 0);
        }
        // Both blobs must list the same two public keys, which makes each half of the pair refer
        // to the other.
        require(MessageDigest.isEqual(ByteArrays.slice(first, 33, 97), ByteArrays.slice(second, 33, 97)));
        return new SecretKeyPair(0, Arrays.copyOf(first, first.length), Arrays.copyOf(second, second.length));
    }

    /**
     * Requires the map's key set to be exactly 0 through lastKey, both inclusive. With lastKey 4
     * only {0, 1, 2, 3, 4} passes. A missing key, an extra key or a key outside the range throws
     * ProtocolException3 with INVALID_BINDING.
     */
    public static final void requireKeysFor(LongKeyMap map, int lastKey) {
        Set keys = map.entries.keySet();
        StepProgression range = new StepRange(0, lastKey, 1);
        ArrayList expected = new ArrayList<>(CollectionUtil.sizeOrDefault(range));
        Iterator iterator = range.iterator();
        while (true) {
            StepIterator cursor = (StepIterator) iterator;
            if (!cursor.hasMore) {
                break;
            }
            long key = cursor.nextInt();
            expected.add(new CborKey(key));
        }
        require(Objects2.equalsValue(keys, ListUtil.toSet(expected)));
    }

    /**
     * Reads a key pair stored as an integer-keyed map of at most 512 bytes, with keys 0 and 1 each
     * holding a byte string of exactly 97 bytes, and checks the two with pairKeys. The extracted
     * arrays are zeroed afterwards, since pairKeys keeps its own copies.
     */
    public static SecretKeyPair decodeKeyPair(byte[] data) {
        LongKeyMap fields = decodeMap(512, data);
        requireKeysFor(fields, 1);
        byte[] first = HashUtil.requireBytes(97, 97, 1, fields, 0);
        byte[] second = HashUtil.requireBytes(97, 97, 1, fields, 1);
        try {
            return pairKeys(first, second);
        } finally {
            Arrays.fill(first, 0, first.length, (byte) 0);
            Arrays.fill(second, 0, second.length, (byte) 0);
        }
    }

    // Spreads the 32 bits of value into the even bit positions of two 32-bit halves.
    public static long spreadBits(int value) {
        int spread = Objects2.swapBits(Objects2.swapBits(Objects2.swapBits(Objects2.swapBits(value, 65280, 8), 15728880, 4),
                202116108, 2), 572662306, 1);
        // The shuffled word's even bits land in the low half, and its odd bits, shifted down one
        // place, land in the high half. Each half thus holds 16 source bits in its even positions,
        // with every odd position zero.
        return (spread >>> 1 & 0x55555555L) << 32 | 0x55555555L & spread;
    }

    /**
     * A provision ticket is exactly 67 bytes: a leading 1 or 3, then a big-endian unsigned 16-bit
     * slot at bytes 1 and 2 that must be above 0, then two 32-byte values at 3..34 and 35..66. A
     * leading 3 sets the flagged field.
     */
    public static ProvisionTicket parseProvisionTicket(byte[] data) {
        check(data.length == 67 && ByteArrays.toSet(new Integer[]{1, 3}).contains((int) data[0]));
        // ByteBuffer reads big-endian by default, and the mask undoes sign extension: bytes 0x80
        // 0x01 give 32769 rather than a negative number.
        int slot = ByteBuffer.wrap(data).getShort(1) & 0xffff;
        check(slot > 0);
        byte[] first = ByteArrays.slice(data, 3, 35);
        byte[] second = ByteArrays.slice(data, 35, 67);
        boolean flagged = data[0] == 3;
        return new ProvisionTicket(slot, flagged, first, second);
    }

    /**
     * Interleaves each of the first count source words into two target words, so target needs 2 *
     * count entries starting at index 0. After the five swap stages, the word's even bits go to
     * target[2i] and its odd bits, shifted down one place, go to target[2i + 1], each in even
     * positions only.
     */
    public static void spreadWords(int count, long[] source, long[] target) {
        int out = 0;
        for (int i = 0; i < count; i++) {
            long spread = Objects2.swapBits64(Objects2.swapBits64(Objects2.swapBits64(Objects2.swapBits64(
                    Objects2.swapBits64(source[i], 4294901760L, 16), 280375465148160L, 8), 67555025218437360L,
                    4), 868082074056920076L, 2), 2459565876494606882L, 1);
            target[out] = spread & 0x5555555555555555L;
            target[out + 1] = spread >>> 1 & 0x5555555555555555L;
            out += 2;
        }
    }

    /**
     * Rounds with Math.round after clamping values beyond the int range, so 3.0E9 gives
     * Integer.MAX_VALUE and -3.0E9 gives Integer.MIN_VALUE. Math.round rounds halves up: 2.5 gives
     * 3 and -2.5 gives -2. NaN is reported through ErrorReporter.illegalArgument, and the method
     * then returns 0.
     */
    public static int roundToInt(double value) {
        if (!Double.isNaN(value)) {
            if (value > 2.147483647E09) {
                return Integer.MAX_VALUE;
            }
            if (value < -2.147483648E09) {
                return Integer.MIN_VALUE;
            }
            return (int) Math.round(value);
        }
        ErrorReporter.illegalArgument("Cannot round NaN value.");
        return 0;
    }

    /**
     * Works like one step of spreadWords, but into odd positions. The shuffled word's odd bits
     * stay in place in target[index], and its even bits, shifted up one place, go to target[index
     * + 1], so both words have every even bit clear.
     */
    public static void spreadWordOdd(int index, long value, long[] target) {
        long spread = Objects2.swapBits64(Objects2.swapBits64(Objects2.swapBits64(Objects2.swapBits64(
                Objects2.swapBits64(value, 4294901760L, 16), 280375465148160L, 8), 67555025218437360L, 4),
                868082074056920076L, 2), 2459565876494606882L, 1);
        target[index] = spread & 0xaaaaaaaaaaaaaaaaL;
        target[index + 1] = spread << 1 & 0xaaaaaaaaaaaaaaaaL;
    }

    /**
     * Math.round(float) already saturates to the int range, so only NaN needs a separate case. It
     * is reported, and the method then returns 0.
     */
    public static int roundToInt(float value) {
        if (!Float.isNaN(value)) {
            return Math.round(value);
        }
        ErrorReporter.illegalArgument("Cannot round NaN value.");
        return 0;
    }

    /**
     * Builds the digest input in this order: STATE_HEADER; the title and the kind name, each after
     * its 4-byte big-endian length; the size as a 4-byte big-endian int; then the bytes hexToBytes
     * makes from hash. The three ints account for the 12 in the allocation. The length prefix
     * keeps the end of the title fixed, so a title can never run into the kind name. The title,
     * kind and hash bytes and the whole buffer are zeroed after hashing.
     */
    public static String contentDigest(String title, DocumentType kind, int size, String hash) {
        byte[] titleBytes = title.getBytes(AppCharsets.TEXT_CHARSET);
        byte[] kindBytes = kind.name().getBytes(AppCharsets.BYTE_CHARSET);
        byte[] hashBytes = hexToBytes(hash);
        byte[] prefix = PrivateVault.STATE_HEADER;
        ByteBuffer buffer = ByteBuffer.allocate(prefix.length + 12 + titleBytes.length + kindBytes.length + hashBytes.length);
        try {
            buffer.put(prefix).putInt(titleBytes.length).put(titleBytes).putInt(kindBytes.length).put(kindBytes).putInt(size)
                    .put(hashBytes);
            byte[] input = buffer.array();
            return hexSha256(input);
        } finally {
            Arrays.fill(titleBytes, 0, titleBytes.length, (byte) 0);
            Arrays.fill(kindBytes, 0, kindBytes.length, (byte) 0);
            Arrays.fill(hashBytes, 0, hashBytes.length, (byte) 0);
            byte[] input = buffer.array();
            Arrays.fill(input, 0, input.length, (byte) 0);
        }
    }

    /**
     * Returns the smallest power of two not below value, computed as 1 << (32 -
     * numberOfLeadingZeros(value - 1)). For 5, value - 1 = 4 has 29 leading zeros, which gives 1
     * << 3 = 8; for 8 the same arithmetic also gives 8. For 0, value - 1 = -1 has no leading
     * zeros, and the shift by 32 wraps to a shift by 0, which gives 1. Values above 2^30 and
     * negative values are reported through ErrorReporter.illegalArgument, and 0 is returned
     * afterwards.
     */
    public static int nextPowerOfTwo(int value) {
        if (value <= 1073741824) {
            if (value >= 0) {
                return 1 << 32 - Integer.numberOfLeadingZeros(value - 1);
            }
            ErrorReporter.illegalArgument(HashUtil.format(value, "Given value:", ". Expecting value >= 0."));
            return 0;
        }
        ErrorReporter.illegalArgument(HashUtil.format(value, "There is no larger power of 2 int for value:", " since it exceeds 2^31."));
        return 0;
    }

    /**
     * Splits a non-negative value of at most 224 bits into seven 32-bit words, least significant
     * first; intValue keeps the low 32 bits before each shift. Negative or larger values go to
     * Throws.fail. toBigInteger is the inverse.
     */
    public static int[] fromBigInteger(BigInteger value) {
        if (value.signum() >= 0 && value.bitLength() <= 224) {
            int[] words = new int[7];
            for (int i = 0; i < 7; i++) {
                words[i] = value.intValue();
                value = value.shiftRight(32);
            }
            return words;
        }
        Throws.fail();
        return null;
    }

    /**
     * The packet for a proof-of-possession message (a challenge or a response, with its type and
     * encoded bytes), sealed as sealPopExchange seals it and signed with the identity's Ed25519 key.
     */
    public static byte[] buildPacket(KeyHolderBase message, SessionKeyHolder transcript, IdentityKeyPair identity, long generation) {
        // The signer pairs the identity's Ed25519 private key with a VerifyingKey over the
        // identity's signing public key bytes.
        SigningKeyPair signer = new SigningKeyPair(identity.ed25519PrivateKey.key,
                new VerifyingKey(identity.identity.signingPublicKey.bytes()));
        return sealPopExchange(new ControlEnvelope(message.root, message.toBytes()), transcript, signer, generation);
    }

    /**
     * Builds and seals one POP exchange message at protocol version 2. It first checks that the
     * generation lies in 1 through 2^53 - 1 and that the type is POP_CHALLENGE or POP_RESPONSE. It
     * then parses the envelope's control against a copy of the transcript, assembles the seven-key
     * map, signs it and attaches the signature. The result is run through verifyPopPayload and
     * sealed with Objects2.sealCapsule to the KEM key that kemKeyFor picks. The unsealed payload
     * is zeroed after sealing.
     */
    public static byte[] sealPopExchange(ControlEnvelope envelope, SessionKeyHolder transcript, SigningKeyPair signer,
            long generation) {
        boolean generationValid = 1L <= generation && generation < 9007199254740992L;
        try {
            CborSupport.requireSchema(generationValid);
            SessionKeyHolder snapshot = transcript.copy();
            ByteSource type = (ByteSource) envelope.type;
            ByteSource challenge = ByteSource.POP_CHALLENGE;
            CborSupport.requireSchema(type == challenge || type == ByteSource.POP_RESPONSE);
            ValuePair[] fields = new ValuePair[6];
            // parseControl rejects a control whose type field or binding does not fit this
            // transcript, so a mismatched envelope fails before anything is signed.
            ExchangeControl control = parseControl(envelope.encoded(), snapshot, type);
            fields[0] = new ValuePair("profile", new CborText("INPERSON-RECOVERY-POP-EXCHANGE/2"));
            fields[1] = new ValuePair("version", new CborInteger(2L));
            fields[2] = new ValuePair("type", new CborText(type.name()));
            // originDigest and proposalDigest come from the transcript copy's encoded key and
            // signature. verifyPopPayload later compares them through Objects2.checkDigests.
            fields[3] = new ValuePair("originDigest", new CborBytes(snapshot.getEncodedKey()));
            fields[4] = new ValuePair("proposalDigest", new CborBytes(snapshot.getSignature()));
            fields[5] = new ValuePair("control", new CborBytes(control.control.encoded()));
            LinkedHashMap map = new LinkedHashMap<>(Capacities.capacityFor(6));
            MapUtils.putPairs(map, fields);
            // generation is added after the six fixed fields, so the signed map has seven keys and
            // the signature becomes the eighth.
            map.put("generation", new CborInteger(generation));
            // The signing input is a label naming the type and version 2, followed by the map's
            // encoding without the signature. verifyPopPayload rebuilds the same bytes after
            // dropping the signature key.
            byte[] signingInput = popSignatureInput(map, type, 2);
            RecoveryReturnProposal session = (RecoveryReturnProposal) snapshot.target;
            // The public key passed here is the one verifyPopPayload checks against for this type:
            // the second signing key for a challenge and the first for a response.
            byte[] signature = Objects2.signExchange(signingInput, signer,
                    type == challenge ? (SignaturePublicKey) session.keys.secondSigningKey
                    : (SignaturePublicKey) session.keys.firstSigningKey);
            CborBytes signatureValue = new CborBytes(signature);
            Map signed;
            if (map.isEmpty()) {
                signed = Collections.singletonMap("signature", signatureValue);
            } else {
                AbstractMap copy = new LinkedHashMap<>(map);
                copy.put("signature", signatureValue);
                signed = copy;
            }
            byte[] payload = Objects2.encodeTextMap(signed);
            try {
                // Running the receiver's check on the payload first means that a message
                // verifyPopPayload would refuse is never sealed.
                verifyPopPayload(payload, snapshot, type, 2);
                // The label and the context both use version 2 and the type name, matching what
                // openPopExchange uses to open the capsule.
                return Objects2.sealCapsule(payload, kemKeyFor(snapshot, type), capsuleLabel(2),
                        Objects2.capsuleContext(capsuleLabel(2), type.name(), kemKeyFor(snapshot, type), snapshot),
                        "INPERSON-RECOVERY-POP-EXCHANGE/2", 2, "RECOVERY_POP_EXCHANGE_CAPSULE");
            } finally {
                Arrays.fill(payload, 0, payload.length, (byte) 0);
            }
        } catch (RecoveryControlException e) {
            throw e;
        } catch (Exception e) {
            // Any failure other than an RecoveryControlException is reported as a SCHEMA error.
            ErrorReporter.reportExchange(CapsuleError.INVALID_SCHEMA);
            return null;
        }
    }

    /**
     * Reads a consent whose context is a byte string of 1 to 8192 bytes rather than an embedded
     * CBOR value; the rest follows parseEmbeddedConsent.
     */
    public static RecoveryWriteGrantEntry parseConsent(CborValue value) {
        LinkedHashMap map = parseConsentMap(value);
        RecoveryRouteContext context = CborFields.parseContext(CborSupport.requireBytes(map, "context", new StepRange(1, 8192, 1)));
        return new RecoveryWriteGrantEntry(context,
                RecordParsers.parseGrant(CborSupport.requireBytes(map, "grant", new StepRange(1, 3584, 1)), context),
                parseNotify(map),
                map.containsKey("consentGeneration") ? CborSupport.requireLong("consentGeneration", map) : 0L);
    }

    /**
     * Accepts 1 through 2^32 - 1, so both 0 and anything needing more than 32 bits fail. The
     * failure is reported as ErrorCode.SCHEMA.
     */
    public static final void requireUint32(long j) {
        requireSchema(1L <= j && j < 4294967296L);
    }

    /**
     * Generates two Ed25519 seeds and returns two 97-byte blobs in the layout pairKeys checks.
     * Each blob is a leading 1, its own seed, the first public key, then the second public key, so
     * both blobs share bytes 33..96. The seeds are zeroed once the blobs are built; the blobs hold
     * concatenated copies.
     */
    public static SecretKeyPair generateKeyPair() {
        byte[] first = randomBytes(32);
        byte[] second = randomBytes(32);
        try {
            byte[] firstCopy = new byte[32];
            System.arraycopy(first, 0, firstCopy, 0, 32);
            EdPrivateKeyParams firstKey;
            synchronized (firstCopy) {
                firstKey = KeyMath.privateKey(firstCopy);
            }
            byte[] firstPublic = new byte[32];
            KeyMath.writePublicKey(firstKey, firstPublic);
            byte[] secondCopy = new byte[32];
            System.arraycopy(second, 0, secondCopy, 0, 32);
            EdPrivateKeyParams secondKey;
            synchronized (secondCopy) {
                secondKey = KeyMath.privateKey(secondCopy);
            }
            byte[] secondPublic = new byte[32];
            KeyMath.writePublicKey(secondKey, secondPublic);
            return new SecretKeyPair(0,
                    ByteArrays.concat(ByteArrays.concat(ByteArrays.concat(new byte[]{1}, first), firstPublic), secondPublic),
                    ByteArrays.concat(ByteArrays.concat(ByteArrays.concat(new byte[]{1}, second), firstPublic), secondPublic));
        } finally {
            Arrays.fill(first, 0, first.length, (byte) 0);
            Arrays.fill(second, 0, second.length, (byte) 0);
        }
    }

    /**
     * IPv4 literals that parseIpv4 accepts get no server name. Any other host becomes a single
     * SNIHostName, whose constructor throws IllegalArgumentException for text that is not a valid
     * host name.
     */
    public static List sniNames(String host) {
        if (parseIpv4(host) != null) {
            return EmptyList.INSTANCE;
        }
        return CborSupport.listOf(new SNIHostName(host));
    }

    /**
     * Returns the low bit of word 0, which is the parity of a seven-word value.
     */
    public static int lowBit(int[] iArr) {
        return iArr[0] & 1;
    }

    /**
     * Hashes the parts in order with no separators, so {"ab", "c"} and {"a", "bc"} give the same
     * digest. The callers in this class pass either a fixed label plus one more part, or a single
     * encoding. Any exception, including NoSuchAlgorithmException, passes through rethrow
     * unchanged.
     */
    public static final byte[] sha256Of(byte[]... bArr) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            for (byte[] bArr2 : bArr) {
                messageDigest.update(bArr2);
            }
            return messageDigest.digest();
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Looks up curve parameters by OID in X962Curves, SecCurves, TeleTrustCurves, AnssiCurves,
     * CustomCurves and CurveRegistry, in that order, and returns the first non-null result. A
     * LazyPair found in a table supplies its value through get. The method returns null when no
     * table yields parameters.
     */
    public static PrimaryValue lookupCurve(ObjectIdentifier id) {
        LazyPair holder = (LazyPair) X962Curves.BY_OID.get(id);
        PrimaryValue params;
        if (holder == null) {
            params = null;
        } else {
            params = holder.get();
        }
        if (params == null) {
            LazyPair other = (LazyPair) SecCurves.BY_OID.get(id);
            if (other == null) {
                params = null;
            } else {
                params = other.get();
            }
        }
        if (params == null) {
            LazyPair other = (LazyPair) TeleTrustCurves.BY_OID.get(id);
            if (other == null) {
                params = null;
            } else {
                params = other.get();
            }
        }
        if (params == null) {
            LazyPair other = (LazyPair) AnssiCurves.BY_OID.get(id);
            if (other == null) {
                params = null;
            } else {
                params = other.get();
            }
        }
        if (params == null) {
            params = CustomCurves.byOid(id);
        }
        if (params == null) {
            LazyPair other = (LazyPair) CurveRegistry.params.get(id);
            if (other == null) {
                return null;
            }
            return other.get();
        }
        return params;
    }

    /**
     * Returns two bytes, high byte first.
     */
    public static byte[] shortToBytes(short s) {
        return new byte[]{(byte) (s >>> 8), (byte) s};
    }

    /**
     * Derives a stable id by encoding the fixed prefix plus str and feeding it to
     * UUID.nameUUIDFromBytes, which makes a type 3 (MD5-based) UUID. The same gift id always maps
     * to the same UUID string, and the prefix keeps it apart from UUIDs made from the bare id.
     */
    public static String retainedGiftId(String str) {
        byte[] bytes = "Nimbara/retained-gift/1:".concat(str).getBytes(AppCharsets.BYTE_CHARSET);
        return UUID.nameUUIDFromBytes(bytes).toString();
    }

    /**
     * Signs the label's bytes followed by the CBOR encoding of fields, with Ed25519 through
     * EdSigner. verifySignature builds the same message, so a field map signed here verifies there
     * under the matching public key. The private key bytes and the message are zeroed afterwards,
     * and any failure passes through rethrow.
     */
    public static final byte[] signPayload(SigningKeyPair signer, String str, LongKeyMap fields) {
        try {
            byte[] bytes = signer.privateKey.toByteArray();
            byte[] concat = ByteArrays.concat(utf8(str), CborFields.encodeMap(fields));
            try {
                EdSigner edSigner = new EdSigner(4);
                Object keyParam = new EdPrivateKeyParams(bytes, 0);
                EdPrivateKeyParams privateParams = (EdPrivateKeyParams) keyParam;
                if ((Object) privateParams instanceof KeyUsage2) {
                    throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                }
                Providers.ensureReady();
                edSigner.reset();
                edSigner.write(concat, 0, concat.length);
                if (privateParams == null) {
                    throw new IllegalStateException("Ed25519Signer not initialised for signature generation.");
                }
                return edSigner.sign(privateParams);
            } finally {
                Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                Arrays.fill(concat, 0, concat.length, (byte) 0);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Compares from word 6 down; the first unequal word decides, and equal values return true. The
     * MIN_VALUE offset turns the signed comparison into an unsigned one, as in absDiffHigh.
     */
    public static boolean isGreaterOrEqual(int[] x, int[] y) {
        for (int i = 6; i >= 0; i--) {
            int xi = x[i] + Integer.MIN_VALUE;
            int yi = y[i] + Integer.MIN_VALUE;
            if (xi < yi) {
                return false;
            }
            if (xi > yi) {
                break;
            }
        }
        return true;
    }

    /**
     * The label names the message type and version and ends with NUL, so a challenge signature
     * does not check under the response label, and the reverse. The map is encoded by
     * Objects2.encodeTextMap, the same encoder used for the payload.
     */
    public static byte[] popSignatureInput(Map map, ByteSource type, int version) {
        return ByteArrays.concat(CborFields.labelBytes("INPERSON-RECOVERY-POP-EXCHANGE-" + type.name() + "-SIGN-v" + version + "\0"),
                Objects2.encodeTextMap(map));
    }

    // 224-bit addition of x and y into z; returns the carry.
    public static int add(int[] x, int[] y, int[] z) {
        // Each word is widened with the 0xffffffffL mask, and the carry is taken from bit 32 of
        // the previous sum, so the returned carry is 0 or 1. z may be the same array as x or y,
        // because each word is read before it is written.
        long c = (x[0] & 0xffffffffL) + (y[0] & 0xffffffffL);
        z[0] = (int) c;
        c = (x[1] & 0xffffffffL) + (y[1] & 0xffffffffL) + (c >>> 32);
        z[1] = (int) c;
        c = (x[2] & 0xffffffffL) + (y[2] & 0xffffffffL) + (c >>> 32);
        z[2] = (int) c;
        c = (x[3] & 0xffffffffL) + (y[3] & 0xffffffffL) + (c >>> 32);
        z[3] = (int) c;
        c = (x[4] & 0xffffffffL) + (y[4] & 0xffffffffL) + (c >>> 32);
        z[4] = (int) c;
        c = (x[5] & 0xffffffffL) + (y[5] & 0xffffffffL) + (c >>> 32);
        z[5] = (int) c;
        c = (x[6] & 0xffffffffL) + (y[6] & 0xffffffffL) + (c >>> 32);
        z[6] = (int) c;
        return (int) (c >>> 32);
    }

    /**
     * An absent notify gives null. A present one must be exactly 100 bytes and then passes through
     * parseNotificationTarget, which also needs the leading byte 1. The extracted array is zeroed
     * once the target is built.
     */
    public static RecoveryNotificationHint parseNotify(LinkedHashMap map) {
        if (!map.containsKey("notify")) {
            return null;
        }
        byte[] notify = CborSupport.requireBytes(map, "notify", new StepRange(100, 100, 1));
        try {
            return parseNotificationTarget(notify);
        } finally {
            Arrays.fill(notify, 0, notify.length, (byte) 0);
        }
    }

    /**
     * Checks the length through requireSchema, then wraps the given array itself in
     * ImmutableBytes.
     */
    public static final ImmutableBytes requireFixedBytes(int i, byte[] bArr) {
        requireSchema(bArr.length == i);
        return new ImmutableBytes(bArr);
    }

    // 224-bit addition of x and y into z (z is also an addend); returns the carry.
    public static int addToAccumulator(int[] x, int[] y, int[] z) {
        // Three 32-bit addends plus a carry can reach 3 * (2^32 - 1) + 2, which is below 2^34, so
        // both the carry between words and the returned value range from 0 to 2.
        long c = (x[0] & 0xffffffffL) + (y[0] & 0xffffffffL) + (z[0] & 0xffffffffL);
        z[0] = (int) c;
        c = (x[1] & 0xffffffffL) + (y[1] & 0xffffffffL) + (z[1] & 0xffffffffL) + (c >>> 32);
        z[1] = (int) c;
        c = (x[2] & 0xffffffffL) + (y[2] & 0xffffffffL) + (z[2] & 0xffffffffL) + (c >>> 32);
        z[2] = (int) c;
        c = (x[3] & 0xffffffffL) + (y[3] & 0xffffffffL) + (z[3] & 0xffffffffL) + (c >>> 32);
        z[3] = (int) c;
        c = (x[4] & 0xffffffffL) + (y[4] & 0xffffffffL) + (z[4] & 0xffffffffL) + (c >>> 32);
        z[4] = (int) c;
        c = (x[5] & 0xffffffffL) + (y[5] & 0xffffffffL) + (z[5] & 0xffffffffL) + (c >>> 32);
        z[5] = (int) c;
        c = (x[6] & 0xffffffffL) + (y[6] & 0xffffffffL) + (z[6] & 0xffffffffL) + (c >>> 32);
        z[6] = (int) c;
        return (int) (c >>> 32);
    }

    /**
     * The first decode reads only the bounds. The sample size then doubles while the larger side
     * divided by the doubled size is still at least maxPixels, so the decoded image stays at or
     * above the target size. For a 4000-pixel side and maxPixels 900 (maxDp 300 at density 3),
     * 4000/2 = 2000 and 4000/4 = 1000 pass and 4000/8 = 500 stops, giving sampleSize 4 and about
     * 1000 pixels. FIT_CENTER does the rest of the scaling. The loop relies on maxPixels being
     * above 0.
     */
    public static ImageView scaledImage(Activity activity, int resourceId, int maxDp) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        int sampleSize = 1;
        bounds.inJustDecodeBounds = true;
        // inScaled = false skips density scaling in both decodes, so the bounds match the bitmap
        // that inSampleSize later shrinks.
        bounds.inScaled = false;
        BitmapFactory.decodeResource(activity.getResources(), resourceId, bounds);
        // Converts dp to pixels with rounding: 300 dp at density 2.625 gives 787.5 + 0.5,
        // truncated to 788.
        int maxPixels = (int) (maxDp * activity.getResources().getDisplayMetrics().density + 0.5F);
        while (true) {
            int largest = Math.max(bounds.outWidth, bounds.outHeight);
            int doubled = sampleSize * 2;
            if (largest / doubled < maxPixels) {
                break;
            }
            sampleSize = doubled;
        }
        Resources resources = activity.getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId, options);
        ImageView view = new ImageView(activity);
        view.setImageBitmap(bitmap);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 2 is View.IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility services skip the picture.
        view.setImportantForAccessibility(2);
        return view;
    }

    // Squares the 224-bit value x into the 448-bit result zz.
    public static void square(int[] x, int[] zz) {
        // zz needs 14 words. The first loop, for j from 6 down to 1, stores each x[j]^2 shifted
        // right by one bit into zz[2j] and zz[2j + 1], carrying the bit each square loses into the
        // top of the word below. The straight-line part handles x[0]^2 and the cross products:
        // those with x[0] are written out, and the remaining pairs go through
        // ResourceUtils.mixLongs together with the running sums. Every word is then written as its
        // own value shifted left one bit, joined with the bit shifted out of the word below. That
        // left shift doubles the cross products and restores the squares to full weight.
        long x0 = x[0] & 0xffffffffL;
        int zzPos = 14;
        int carry = 0;
        int j = 6;
        while (true) {
            int next = j - 1;
            long xj = x[j] & 0xffffffffL;
            long product = xj * xj;
            // carry holds the previous, higher square's low word. Only its lowest bit survives the
            // << 31 shift, and it becomes the top bit here.
            zz[zzPos - 1] = carry << 31 | (int) (product >>> 33);
            zzPos -= 2;
            zz[zzPos] = (int) (product >>> 1);
            carry = (int) product;
            if (next <= 0) {
                long product0 = x0 * x0;
                zz[0] = (int) product0;
                long x1 = x[1] & 0xffffffffL;
                long zz2 = zz[2] & 0xffffffffL;
                long prod1 = x1 * x0 + (product0 >>> 33 | carry << 31 & 0xffffffffL);
                int word1 = (int) prod1;
                zz[1] = (int) (product0 >>> 32) & 1 | word1 << 1;
                long x2 = x[2] & 0xffffffffL;
                long zz3 = zz[3] & 0xffffffffL;
                int zz4 = zz[4];
                long prod2 = x2 * x0 + (zz2 + (prod1 >>> 32));
                int word2 = (int) prod2;
                zz[2] = word2 << 1 | word1 >>> 31;
                long sum0 = ResourceUtils.mixLongs(x2, x1, prod2 >>> 32, zz3);
                long zz4Sum = (zz4 & 0xffffffffL) + (sum0 >>> 32);
                long x3 = x[3] & 0xffffffffL;
                long zz5 = (zz[5] & 0xffffffffL) + (zz4Sum >>> 32);
                long zz6 = (zz[6] & 0xffffffffL) + (zz5 >>> 32);
                long prod3 = x3 * x0 + (sum0 & 0xffffffffL);
                int word3 = (int) prod3;
                zz[3] = word2 >>> 31 | word3 << 1;
                long sum1 = ResourceUtils.mixLongs(x3, x1, prod3 >>> 32, zz4Sum & 0xffffffffL);
                long sum2 = ResourceUtils.mixLongs(x3, x2, sum1 >>> 32, zz5 & 0xffffffffL);
                long zz6Sum = zz6 + (sum2 >>> 32);
                long x4 = x[4] & 0xffffffffL;
                long zz7 = (zz[7] & 0xffffffffL) + (zz6Sum >>> 32);
                long zz8 = (zz[8] & 0xffffffffL) + (zz7 >>> 32);
                long prod4 = x4 * x0 + (sum1 & 0xffffffffL);
                int word4 = (int) prod4;
                zz[4] = word3 >>> 31 | word4 << 1;
                long sum3 = ResourceUtils.mixLongs(x4, x1, prod4 >>> 32, sum2 & 0xffffffffL);
                long sum4 = ResourceUtils.mixLongs(x4, x2, sum3 >>> 32, zz6Sum & 0xffffffffL);
                long sum5 = ResourceUtils.mixLongs(x4, x3, sum4 >>> 32, zz7 & 0xffffffffL);
                long zz8Sum = zz8 + (sum5 >>> 32);
                long x5 = x[5] & 0xffffffffL;
                long zz9 = (zz[9] & 0xffffffffL) + (zz8Sum >>> 32);
                long zz10 = (zz[10] & 0xffffffffL) + (zz9 >>> 32);
                long prod5 = x5 * x0 + (sum3 & 0xffffffffL);
                int word5 = (int) prod5;
                zz[5] = word4 >>> 31 | word5 << 1;
                long sum6 = ResourceUtils.mixLongs(x5, x1, prod5 >>> 32, sum4 & 0xffffffffL);
                long sum7 = ResourceUtils.mixLongs(x5, x2, sum6 >>> 32, sum5 & 0xffffffffL);
                long sum8 = ResourceUtils.mixLongs(x5, x3, sum7 >>> 32, zz8Sum & 0xffffffffL);
                long sum9 = ResourceUtils.mixLongs(x5, x4, sum8 >>> 32, zz9 & 0xffffffffL);
                long zz10Sum = zz10 + (sum9 >>> 32);
                long x6 = x[6] & 0xffffffffL;
                long zz11 = (zz[11] & 0xffffffffL) + (zz10Sum >>> 32);
                long zz12 = (zz[12] & 0xffffffffL) + (zz11 >>> 32);
                long prod6 = x6 * x0 + (sum6 & 0xffffffffL);
                int word6 = (int) prod6;
                zz[6] = word5 >>> 31 | word6 << 1;
                long sum10 = ResourceUtils.mixLongs(x6, x1, prod6 >>> 32, sum7 & 0xffffffffL);
                long sum11 = ResourceUtils.mixLongs(x6, x2, sum10 >>> 32, sum8 & 0xffffffffL);
                long sum12 = ResourceUtils.mixLongs(x6, x3, sum11 >>> 32, sum9 & 0xffffffffL);
                long sum13 = ResourceUtils.mixLongs(x6, x4, sum12 >>> 32, zz10Sum & 0xffffffffL);
                long sum14 = ResourceUtils.mixLongs(x6, x5, sum13 >>> 32, zz11 & 0xffffffffL);
                long zz12Sum = zz12 + (sum14 >>> 32);
                int word7 = (int) sum10;
                zz[7] = word7 << 1 | word6 >>> 31;
                int word8 = (int) sum11;
                zz[8] = word7 >>> 31 | word8 << 1;
                int word9 = (int) sum12;
                zz[9] = word8 >>> 31 | word9 << 1;
                int word10 = (int) sum13;
                zz[10] = word9 >>> 31 | word10 << 1;
                int word11 = (int) sum14;
                zz[11] = word10 >>> 31 | word11 << 1;
                int word12 = (int) zz12Sum;
                zz[12] = word11 >>> 31 | word12 << 1;
                zz[13] = zz[13] + (int) (zz12Sum >>> 32) << 1 | word12 >>> 31;
                return;
            }
            j = next;
        }
    }

    // Adds 7 words of x (from xOff) and a carry-in into z at zOff; returns the carry.
    public static int addAt(int xOff, int zOff, int carryIn, int[] x, int[] z) {
        // x must hold 7 words from xOff, and z 7 words from zOff. The carry-in is added to the
        // lowest word only. When carryIn is 0 or 1, the returned carry is 0 or 1.
        long c = (x[xOff] & 0xffffffffL) + (z[zOff] & 0xffffffffL) + (carryIn & 0xffffffffL);
        z[zOff] = (int) c;
        c = (x[xOff + 1] & 0xffffffffL) + (z[zOff + 1] & 0xffffffffL) + (c >>> 32);
        z[zOff + 1] = (int) c;
        c = (x[xOff + 2] & 0xffffffffL) + (z[zOff + 2] & 0xffffffffL) + (c >>> 32);
        z[zOff + 2] = (int) c;
        c = (x[xOff + 3] & 0xffffffffL) + (z[zOff + 3] & 0xffffffffL) + (c >>> 32);
        z[zOff + 3] = (int) c;
        c = (x[xOff + 4] & 0xffffffffL) + (z[zOff + 4] & 0xffffffffL) + (c >>> 32);
        z[zOff + 4] = (int) c;
        c = (x[xOff + 5] & 0xffffffffL) + (z[zOff + 5] & 0xffffffffL) + (c >>> 32);
        z[zOff + 5] = (int) c;
        c = (x[xOff + 6] & 0xffffffffL) + (0xffffffffL & z[zOff + 6]) + (c >>> 32);
        z[zOff + 6] = (int) c;
        return (int) (c >>> 32);
    }

    // Carry-less multiplication of x and y using 4-bit spaced masks.
    public static long carrylessMultiply(long x, long y) {
        // Each mask keeps one residue class of bit positions modulo 4, and the product of classes
        // a and b lands in class a + b modulo 4. Each output class therefore XORs the four
        // products that map to it. For example, class 0 collects x1*y1, x2*y8, x4*y4 and x8*y2, as
        // 0+0, 1+3, 2+2 and 3+1. Java's long multiplication keeps only the low 64 bits, so the
        // result is the low half of the product; fieldMultiply gets the upper bits from
        // bit-reversed operands.
        long x1 = x & 0x1111111111111111L;
        long x2 = x & 0x2222222222222222L;
        long x4 = x & 0x4444444444444444L;
        long x8 = x & 0x8888888888888888L;
        long y1 = y & 0x1111111111111111L;
        long y2 = y & 0x2222222222222222L;
        long y4 = y & 0x4444444444444444L;
        long y8 = y & 0x8888888888888888L;
        return (x1 * y1 ^ x2 * y8 ^ x4 * y4 ^ x8 * y2) & 0x1111111111111111L
                | (x1 * y2 ^ x2 * y1 ^ x4 * y8 ^ x8 * y4) & 0x2222222222222222L
                | (x1 * y4 ^ x2 * y2 ^ x4 * y1 ^ x8 * y8) & 0x4444444444444444L
                | (x1 * y8 ^ x2 * y4 ^ x4 * y2 ^ x8 * y1) & 0x8888888888888888L;
    }

    // 224-bit subtraction x - y into z; returns the borrow (0 or -1).
    public static int subtract(int[] x, int[] y, int[] z) {
        // The difference of each word pair is taken in a long. c >> 32 is an arithmetic shift, so
        // the borrow fed to the next word is 0 or -1, which is also the returned value. z may be
        // the same array as x or y.
        long c = (x[0] & 0xffffffffL) - (y[0] & 0xffffffffL);
        z[0] = (int) c;
        c = (x[1] & 0xffffffffL) - (y[1] & 0xffffffffL) + (c >> 32);
        z[1] = (int) c;
        c = (x[2] & 0xffffffffL) - (y[2] & 0xffffffffL) + (c >> 32);
        z[2] = (int) c;
        c = (x[3] & 0xffffffffL) - (y[3] & 0xffffffffL) + (c >> 32);
        z[3] = (int) c;
        c = (x[4] & 0xffffffffL) - (y[4] & 0xffffffffL) + (c >> 32);
        z[4] = (int) c;
        c = (x[5] & 0xffffffffL) - (y[5] & 0xffffffffL) + (c >> 32);
        z[5] = (int) c;
        c = (x[6] & 0xffffffffL) - (y[6] & 0xffffffffL) + (c >> 32);
        z[6] = (int) c;
        return (int) (c >> 32);
    }

    // Adds the high half of x into zz[14..20] and stores the sum in both places; returns the carry.
    public static int addUpper(int[] x, int[] zz) {
        // x must have 14 words and zz at least 21. Each sum is written back to both x[7 + i] and
        // zz[14 + i], so afterwards the two ranges hold the same seven words. The returned carry
        // is 0 or 1.
        long c = (x[7] & 0xffffffffL) + (zz[14] & 0xffffffffL);
        zz[14] = x[7] = (int) c;
        c = (x[8] & 0xffffffffL) + (zz[15] & 0xffffffffL) + (c >>> 32);
        zz[15] = x[8] = (int) c;
        c = (x[9] & 0xffffffffL) + (zz[16] & 0xffffffffL) + (c >>> 32);
        zz[16] = x[9] = (int) c;
        c = (x[10] & 0xffffffffL) + (zz[17] & 0xffffffffL) + (c >>> 32);
        zz[17] = x[10] = (int) c;
        c = (x[11] & 0xffffffffL) + (zz[18] & 0xffffffffL) + (c >>> 32);
        zz[18] = x[11] = (int) c;
        c = (x[12] & 0xffffffffL) + (zz[19] & 0xffffffffL) + (c >>> 32);
        zz[19] = x[12] = (int) c;
        c = (x[13] & 0xffffffffL) + (0xffffffffL & zz[20]) + (c >>> 32);
        zz[20] = x[13] = (int) c;
        return (int) (c >>> 32);
    }

    /**
     * Writes four bytes at out[offset..offset + 3], high byte first. >>> moves each byte down, and
     * the byte cast keeps the low eight bits.
     */
    public static void writeInt32Be(byte[] out, int value, int offset) {
        out[offset] = (byte) (value >>> 24);
        out[offset + 1] = (byte) (value >>> 16);
        out[offset + 2] = (byte) (value >>> 8);
        out[offset + 3] = (byte) value;
    }

    // Subtracts 7 words of y (from yOff) from 7 words of x (from xOff) into z.
    public static void subtractAt(int xOff, int yOff, int[] x, int[] y, int[] z) {
        // Always writes z from index 0, whatever the offsets. The borrow out of the top word is
        // dropped rather than returned, so callers such as absDiffHigh pass the larger operand
        // first.
        long c = (x[xOff] & 0xffffffffL) - (y[yOff] & 0xffffffffL);
        z[0] = (int) c;
        c = (x[xOff + 1] & 0xffffffffL) - (y[yOff + 1] & 0xffffffffL) + (c >> 32);
        z[1] = (int) c;
        c = (x[xOff + 2] & 0xffffffffL) - (y[yOff + 2] & 0xffffffffL) + (c >> 32);
        z[2] = (int) c;
        c = (x[xOff + 3] & 0xffffffffL) - (y[yOff + 3] & 0xffffffffL) + (c >> 32);
        z[3] = (int) c;
        c = (x[xOff + 4] & 0xffffffffL) - (y[yOff + 4] & 0xffffffffL) + (c >> 32);
        z[4] = (int) c;
        c = (x[xOff + 5] & 0xffffffffL) - (y[yOff + 5] & 0xffffffffL) + (c >> 32);
        z[5] = (int) c;
        z[6] = (int) ((x[xOff + 6] & 0xffffffffL) - (y[yOff + 6] & 0xffffffffL) + (c >> 32));
    }

    /**
     * Rounds value up to a multiple of alignment, which must be a power of two; the test
     * (alignment & (alignment - 1)) == 0 checks this. With alignment 8, 13 becomes (13 + 7) & ~7 =
     * 16, and 16 stays 16. The int ~mask widens to a long with its high bits set, so large long
     * values keep their upper bits. Other alignments are reported through
     * ErrorReporter.illegalArgument, and 0 is returned afterwards.
     */
    public static long alignUp(int alignment, long value) {
        int mask = alignment - 1;
        if ((alignment & mask) == 0) {
            return value + mask & ~mask;
        }
        ErrorReporter.illegalArgument(ResourceUtils.concatWithInt(alignment, "alignment must be a power of 2:"));
        return 0L;
    }

    /**
     * Writes four bytes at out[offset..offset + 3], low byte first.
     */
    public static void writeInt32Le(byte[] out, int value, int offset) {
        out[offset] = (byte) value;
        out[offset + 1] = (byte) (value >>> 8);
        out[offset + 2] = (byte) (value >>> 16);
        out[offset + 3] = (byte) (value >>> 24);
    }

    /**
     * Prints count items from items[offset] as "[a, b, c]", like AbstractCollection.toString over
     * a slice. An item that is self prints as "(this Collection)", which keeps a collection that
     * contains itself from recursing into its own toString. The builder starts with room for three
     * characters per item plus the brackets.
     */
    public static final String describeRange(Object[] items, int offset, int count, java.util.Collection self) {
        StringBuilder builder = new StringBuilder(count * 3 + 2);
        builder.append("[");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            Object item = items[offset + i];
            if (item == self) {
                builder.append("(this Collection)");
            } else {
                builder.append(item);
            }
        }
        return builder.append("]").toString();
    }

    /**
     * Encodes with AppCharsets.BYTE_CHARSET. The signature and HPKE labels of the connection and
     * introduction code go through here or one of its aliases.
     */
    public static final byte[] utf8(String str) {
        return str.getBytes(AppCharsets.BYTE_CHARSET);
    }

    /**
     * The consent to a meeting peer: an HMAC-SHA256 keyed by the review code over the peer's and
     * this device's introductions, each with a 4-byte length.
     */
    public static final byte[] signConsent(byte[] peer, byte[] own, byte[] reviewCode) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(reviewCode, "HmacSHA256"));
            // Each part is preceded by its 4-byte big-endian length, so the boundary between the
            // peer's bytes and this device's bytes is part of the MAC. Peer "ab" with own "c" and
            // peer "a" with own "bc" therefore give different results.
            mac.update(java.nio.ByteBuffer.allocate(4).putInt(peer.length).array());
            mac.update(peer);
            mac.update(java.nio.ByteBuffer.allocate(4).putInt(own.length).array());
            mac.update(own);
            return mac.doFinal();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] parseIpv4(String address) {
        List parts = StringHelpers.split(address, new char[]{'.'}, 0, 6);
        if (parts.size() == 4) {
            if (!parts.isEmpty()) {
                for (String part : (List<String>) parts) {
                    if (HashUtil.matchesFully("(?:0|[1-9][0-9]{0,2})", part, part) && Integer.parseInt(part) <= 255) {
                        continue;
                    }
                    return null;
                }
            }
            ArrayList octets = new ArrayList<>(CollectionUtil.sizeOrDefault(parts));
            Iterator iterator = parts.iterator();
            while (iterator.hasNext()) {
                octets.add(Byte.valueOf((byte) Integer.parseInt((String) iterator.next())));
            }
            return ListUtil.toByteArray(octets);
        }
        return null;
    }

    public static final TextValue textValue(String str) {
        return new TextValue(str);
    }

    /**
     * Builds the HPKE AAD for a connection capsule: a fixed label followed by a CBOR map with keys
     * 0..11. The nonces go in the order second, first, third, matching keys 10..12 of
     * connectionFields. The step is encoded by ordinal, so reordering NegotiationStep changes the
     * AAD and old capsules stop opening.
     */
    public static byte[] connectionAad(int version, CertificateBase context, NegotiationStep step) {
        // Keys 3 and 4 hold the transcript's encoded key and signature. Keys 5 to 8 hold the four
        // binding keys in the order first KEM, first signing, second KEM, second signing. Keys 9
        // to 11 hold the three nonces.
        SessionKeyHolder transcript = (SessionKeyHolder) context.session;
        BindingKeys keys = ((RecoveryReturnProposal) transcript.target).keys;
        byte[] label = utf8("org.nimbara/recovered-connection/hpke/1\0");
        // Only version 2 selects the second profile; any other version gets the first.
        // openConnectionCapsule limits the version to 1 or 2 before it calls this method.
        String profile = version == 2 ? "NimbaraRecoveredConnection/2" : "NimbaraRecoveredConnection/1";
        ValuePair[] fields = new ValuePair[12];
        fields[0] = new ValuePair(0, new TextValue(profile));
        fields[1] = new ValuePair(1, unsignedValue(version));
        fields[2] = new ValuePair(2, unsignedValue(step.ordinal()));
        fields[3] = new ValuePair(3, new Bytes(transcript.getEncodedKey()));
        fields[4] = new ValuePair(4, new Bytes(transcript.getSignature()));
        fields[5] = new ValuePair(5, new Bytes(((KemPublicKey) keys.firstKemKey).toByteArray()));
        fields[6] = new ValuePair(6, new Bytes(((SignaturePublicKey) keys.firstSigningKey).toByteArray()));
        fields[7] = new ValuePair(7, new Bytes(((KemPublicKey) keys.secondKemKey).toByteArray()));
        fields[8] = new ValuePair(8, new Bytes(((SignaturePublicKey) keys.secondSigningKey).toByteArray()));
        ValueTriple nonces = (ValueTriple) context.basis;
        fields[9] = new ValuePair(9, new Bytes(((ImmutableBytes) nonces.second).toByteArray()));
        fields[10] = new ValuePair(10, new Bytes(((ImmutableBytes) nonces.first).toByteArray()));
        fields[11] = new ValuePair(11, new Bytes(((ImmutableBytes) nonces.third).toByteArray()));
        // The AAD is the NUL-terminated HPKE label followed by the map's CBOR encoding, so a
        // change to any field here makes the capsule fail to open.
        return ByteArrays.concat(label, CborFields.encodeMap(buildMap(fields)));
    }

    /**
     * True only for the seven-word value 1: word 0 must equal 1 and words 1 to 6 must be zero.
     */
    public static boolean isOne(int[] x) {
        if (x[0] == 1) {
            for (int i = 1; i < 7; i++) {
                if (x[i] != 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the text value at integer key i. A value that is neither CborText nor a StringValue2,
     * or one holding a null string, throws ProtocolException3 with INVALID_BINDING through
     * throwInvalidBinding.
     */
    public static final String requireStringAt(LongKeyMap map, int i) {
        Object byLongKey = ResourceUtils.getByLongKey(i, map.entries);
        // The decoder gives CborText; maps built here hold TextValue or another StringValue2.
        if (byLongKey instanceof CborText) {
            byLongKey = new TextValue(((CborText) byLongKey).value);
        }
        StringValue2 textValue;
        if (byLongKey instanceof StringValue2) {
            textValue = (StringValue2) byLongKey;
        } else {
            textValue = null;
        }
        if (textValue != null) {
            String value = textValue.value;
            if (value != null) {
                return value;
            }
        }
        throwInvalidBinding();
        throw null;
    }

    public static final Bytes bytesValue(byte[] bArr) {
        return new Bytes(bArr);
    }

    /**
     * Checks the first seven words only; nothing past index 6 is read.
     */
    public static boolean isZero(int[] x) {
        for (int i = 0; i < 7; i++) {
            if (x[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads a text field from a text-keyed map. A value that is not CborText, or one holding a
     * null string, throws RecoveryWireException2 with INVALID_SCHEMA.
     */
    public static final String requireText(String str, LinkedHashMap linkedHashMap) {
        Object valueOrThrow = MapUtils.getValueOrThrow(linkedHashMap, str);
        CborText text;
        if (valueOrThrow instanceof CborText) {
            text = (CborText) valueOrThrow;
        } else {
            text = null;
        }
        if (text != null) {
            String value = text.value;
            if (value != null) {
                return value;
            }
        }
        throw new RecoveryWireException2(WireErrorCode.INVALID_SCHEMA);
    }

    /**
     * Byte 0 is not masked, because shifting it left by 24 pushes its sign-extended bits out of
     * the int. The other three bytes are masked to stop sign extension. Bytes FF 00 00 01 give
     * -16777215.
     */
    public static int readInt32Be(int offset, byte[] data) {
        int high = data[offset] << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8;
        return data[offset + 3] & 0xff | high;
    }

    /**
     * Same approach, little-endian: the last byte is the most significant and needs no mask,
     * because << 24 discards its extension bits.
     */
    public static int readInt32Le(int offset, byte[] data) {
        int low = data[offset] & 0xff | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16;
        return data[offset + 3] << 24 | low;
    }

    /**
     * Inverse of fromBigInteger. Word i is written big-endian at byte offset (6 - i) * 4, so word
     * 0, the least significant, fills bytes 24 to 27. Zero words are skipped because the array
     * starts zeroed. Signum 1 keeps the result non-negative even when the top bit is set.
     */
    public static BigInteger toBigInteger(int[] words) {
        byte[] bytes = new byte[28];
        for (int i = 0; i < 7; i++) {
            int word = words[i];
            if (word != 0) {
                writeInt32Be(bytes, word, 6 - i << 2);
            }
        }
        return new BigInteger(1, bytes);
    }

    /**
     * Reads two big-endian ints. The low one is masked so that its sign does not fill the upper
     * half.
     */
    public static long readInt64Be(int offset, byte[] data) {
        int high = readInt32Be(offset, data);
        return readInt32Be(offset + 4, data) & 0xffffffffL | (high & 0xffffffffL) << 32;
    }

    /**
     * Reads count little-endian ints from data starting at byte 0, whatever outOffset is; only the
     * output position is offset.
     */
    public static void readInts32Le(int outOffset, int count, byte[] data, int[] out) {
        int position = 0;
        for (int i = 0; i < count; i++) {
            out[outOffset + i] = readInt32Le(position, data);
            position += 4;
        }
    }

    /**
     * The value is wrapped first and then checked, so a negative j throws ProtocolException3 with
     * INVALID_BINDING instead of the wrapper being returned.
     */
    public static final CborUnsigned unsignedValue(long j) {
        CborUnsigned intValue = new CborUnsigned(j);
        require(j >= 0L);
        return intValue;
    }

    /**
     * Builds the map a connection message is signed over. Key 0 holds the profile, 1 the version,
     * 2 the step's wire name and 3 its side. Keys 4 and 5 hold the transcript's encoded key and
     * signature, 6 to 9 the binding keys, 10 to 12 the nonces, 13 the key bundle and 14 the digest
     * of the previous message. A proof is present exactly when the version is 2 and then sits at
     * key 15, so the signature goes to key 15 in version 1 and key 16 in version 2.
     * parseConnectionMessage rebuilds this map and compares it with what it received.
     */
    public static LongKeyMap connectionFields(int version, CertificateBase context, NegotiationStep step, KeyBundle keys,
            byte[] previousDigest, byte[] proof) {
        // Version 2 requires a proof and version 1 forbids one; comparing the two flags as 0/1
        // values enforces both directions.
        require((version == 2 ? 1 : 0) == (proof != null ? 1 : 0));
        SessionKeyHolder transcript = (SessionKeyHolder) context.session;
        ValueTriple nonces = (ValueTriple) context.basis;
        BindingKeys bindingKeys = ((RecoveryReturnProposal) transcript.target).keys;
        String profile = version == 2 ? "NimbaraRecoveredConnection/2" : "NimbaraRecoveredConnection/1";
        ValuePair[] fields = new ValuePair[15];
        fields[0] = new ValuePair(0, new TextValue(profile));
        fields[1] = new ValuePair(1, unsignedValue(version));
        fields[2] = new ValuePair(2, new TextValue(step.wireName));
        fields[3] = new ValuePair(3, new TextValue(step.side));
        fields[4] = new ValuePair(4, new Bytes(transcript.getEncodedKey()));
        fields[5] = new ValuePair(5, new Bytes(transcript.getSignature()));
        fields[6] = new ValuePair(6, new Bytes(((KemPublicKey) bindingKeys.firstKemKey).toByteArray()));
        fields[7] = new ValuePair(7, new Bytes(((SignaturePublicKey) bindingKeys.firstSigningKey).toByteArray()));
        fields[8] = new ValuePair(8, new Bytes(((KemPublicKey) bindingKeys.secondKemKey).toByteArray()));
        fields[9] = new ValuePair(9, new Bytes(((SignaturePublicKey) bindingKeys.secondSigningKey).toByteArray()));
        fields[10] = new ValuePair(10, new Bytes(((ImmutableBytes) nonces.second).toByteArray()));
        fields[11] = new ValuePair(11, new Bytes(((ImmutableBytes) nonces.first).toByteArray()));
        fields[12] = new ValuePair(12, new Bytes(((ImmutableBytes) nonces.third).toByteArray()));
        fields[13] = new ValuePair(13, new Bytes(keys.encoded()));
        fields[14] = new ValuePair(14, new Bytes(previousDigest));
        LongKeyMap map = buildMap(fields);
        if (proof == null) {
            return map;
        }
        Map entries = map.entries;
        CborKey key = new CborKey(15L);
        // The proof is copied, so the caller may zero its own array after the call.
        Bytes proofValue = new Bytes(Arrays.copyOf(proof, proof.length));
        Map extended;
        if (entries.isEmpty()) {
            extended = Collections.singletonMap(key, proofValue);
        } else {
            AbstractMap copy = new LinkedHashMap<>(entries);
            copy.put(key, proofValue);
            extended = copy;
        }
        return new LongKeyMap(extended);
    }

    public static long readInt64Le(int offset, byte[] data) {
        int low = readInt32Le(offset, data);
        return (readInt32Le(offset + 4, data) & 0xffffffffL) << 32 | low & 0xffffffffL;
    }

    /**
     * Parses two hex digits per byte; an odd final character is ignored, so "abc" gives the single
     * byte 0xab. Characters that Integer.parseInt rejects in radix 16 throw NumberFormatException.
     */
    public static byte[] hexToBytes(String str) {
        int length = str.length() / 2;
        byte[] bArr = new byte[length];
        for (int i = 0; i < length; i++) {
            int start = i * 2;
            String substring = str.substring(start, start + 2);
            BinaryReader.checkRadix(16);
            bArr[i] = (byte) Integer.parseInt(substring, 16);
        }
        return bArr;
    }

    /**
     * Reads a byte string of exactly i2 bytes at key i through HashUtil.requireBytes.
     */
    public static final byte[] deriveSlice(LongKeyMap map, int i, int i2) {
        return HashUtil.requireBytes(i2, i2, 1, map, i);
    }

    /**
     * Writes the high int first, then the low int, each big-endian: eight bytes in all.
     */
    public static void writeInt64Be(long value, int offset, byte[] out) {
        writeInt32Be(out, (int) (value >>> 32), offset);
        writeInt32Be(out, (int) (value & 0xffffffffL), offset + 4);
    }

    // Inverse of the bit interleaving done by spreadWords.
    public static long compactBits(long value) {
        return Objects2.swapBits64(Objects2.swapBits64(Objects2.swapBits64(Objects2.swapBits64(Objects2.swapBits64(value,
                2459565876494606882L, 1), 868082074056920076L, 2), 67555025218437360L, 4), 280375465148160L, 8),
                4294901760L, 16);
    }

    /**
     * The CborBytes value carries an array, an offset and a length, so the slice from offset to
     * offset + length is copied out before the range check. The range bounds are inclusive:
     * StepRange(64, 64, 1) accepts exactly 64 bytes. A value that is not a byte string, or a
     * length out of range, throws ProtocolException3 with INVALID_BINDING.
     */
    public static final byte[] requireBytesAt(LongKeyMap map, int i, IntSpan range) {
        Object byLongKey = ResourceUtils.getByLongKey(i, map.entries);
        CborBytes bytes;
        if (byLongKey instanceof CborBytes) {
            bytes = (CborBytes) byLongKey;
        } else {
            bytes = null;
        }
        if (bytes == null) {
            throwInvalidBinding();
            throw null;
        }
        byte[] array = bytes.bytes;
        int offset = bytes.offset;
        byte[] slice = ByteArrays.slice(array, offset, bytes.length + offset);
        int min = range.first;
        int max = range.last;
        int length = slice.length;
        require(min <= length && length <= max);
        return slice;
    }

    /**
     * Writes the low int first, then the high int, each little-endian.
     */
    public static void writeInt64Le(long value, int offset, byte[] out) {
        writeInt32Le(out, (int) (0xffffffffL & value), offset);
        writeInt32Le(out, (int) (value >>> 32), offset + 4);
    }

    /**
     * Needs text that matches ShareSession.UUID_PATTERN and is not the all-zero UUID.
     */
    public static boolean isValidId(String id) {
        return ShareSession.UUID_PATTERN.matches(id) && !id.equals("00000000-0000-0000-0000-000000000000");
    }

    /**
     * Reads a byte string of exactly i bytes from a text-keyed map. Any other value type or length
     * throws RecoveryWireException2 with INVALID_SCHEMA.
     */
    public static final byte[] requireBytesField(LinkedHashMap linkedHashMap, String str, int i) {
        Object valueOrThrow = MapUtils.getValueOrThrow(linkedHashMap, str);
        CborBytes bytes;
        if (valueOrThrow instanceof CborBytes) {
            bytes = (CborBytes) valueOrThrow;
        } else {
            bytes = null;
        }
        if (bytes == null) {
            throw new RecoveryWireException2(WireErrorCode.INVALID_SCHEMA);
        }
        byte[] bytes2 = bytes.bytes();
        requireSchemaFlag(bytes2.length == i);
        return bytes2;
    }

    public static boolean matchesSanAddress(X509Certificate x509Certificate, String str) {
        try {
            byte[] address = parseIpv4(str);
            if (address != null) {
                Collection subjectAlternativeNames = x509Certificate.getSubjectAlternativeNames();
                if (subjectAlternativeNames != null && !subjectAlternativeNames.isEmpty()) {
                    for (List list : (Collection<List>) subjectAlternativeNames) {
                        if (list.size() == 2 && Objects2.equalsValue(list.get(0), 7)) {
                            Object value = list.get(1);
                            String name;
                            if (value instanceof String) {
                                name = (String) value;
                            } else {
                                name = null;
                            }
                            if (name != null) {
                                byte[] candidate = parseIpv4(name);
                                if (candidate != null && Arrays.equals(candidate, address)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Checks a 97-byte blob with leading byte 1 whose seed, at bytes 1..32, derives the public key
     * stored at bytes 65..96, the second public-key slot in generateKeyPair's layout. Proofs use
     * the same format and go through this check. The seed slice is zeroed afterwards.
     */
    public static final void requireEdKey(byte[] bArr) {
        require(bArr.length == 97 && bArr[0] == 1);
        byte[] seed = ByteArrays.slice(bArr, 1, 33);
        try {
            byte[] seedCopy = new byte[32];
            System.arraycopy(seed, 0, seedCopy, 0, 32);
            EdPrivateKeyParams privateKey;
            synchronized (seedCopy) {
                privateKey = KeyMath.privateKey(seedCopy);
            }
            byte[] publicKey = new byte[32];
            KeyMath.writePublicKey(privateKey, publicKey);
            require(MessageDigest.isEqual(publicKey, ByteArrays.slice(bArr, 65, 97)));
        } finally {
            Arrays.fill(seed, 0, seed.length, (byte) 0);
        }
    }

    /**
     * Decodes a POP payload and checks it in this order. The key set must be exactly the seven
     * fixed keys, plus generation in version 2. Profile, version and type must match. generation
     * must lie in 1 through 2^53 - 1. The transcript digests must pass Objects2.checkDigests. The
     * 64-byte signature must verify over the map without its signature key. Finally, the
     * 1-to-3584-byte control must parse for this transcript and type. The result carries the
     * control's key bindings and the generation, which is null in version 1.
     */
    public static ExchangeControl verifyPopPayload(byte[] payload, SessionKeyHolder transcript, ByteSource type, int version) {
        LinkedHashMap map = CborSupport.requireMap(CborSupport.decode(payload, Objects2.POP_LIMITS),
                SetOps.plus(ByteArrays.toSet(new String[]{"profile", "version", "type", "originDigest", "proposalDigest", "control",
                "signature"}), version == 2 ? SetUtils.setOf("generation") : EmptySet.INSTANCE));
        boolean profileMatches = CborSupport.requireText(map, "profile")
                .equals(version == 2 ? "INPERSON-RECOVERY-POP-EXCHANGE/2" : "INPERSON-RECOVERY-POP-EXCHANGE/1");
        CborSupport.requireSchema(profileMatches && CborSupport.requireLong("version", map) == version
                && CborSupport.requireText(map, "type").equals(type.name()));
        Long generation;
        if (version == 2) {
            long value = CborSupport.requireLong("generation", map);
            CborSupport.requireSchema(1L <= value && value < 9007199254740992L);
            generation = value;
        } else {
            generation = null;
        }
        Objects2.checkDigests(map, transcript);
        byte[] signingInput = popSignatureInput(MapUtils.minusKey(map, "signature"), type, version);
        byte[] signature = CborSupport.requireBytes(map, "signature", new StepRange(64, 64, 1));
        RecoveryReturnProposal session = (RecoveryReturnProposal) transcript.target;
        // Uses the same key choice as the sealing side: a challenge is checked against the second
        // signing key and a response against the first.
        Objects2.verifyExchangeSignature(type == ByteSource.POP_CHALLENGE ? (SignaturePublicKey) session.keys.secondSigningKey
                : (SignaturePublicKey) session.keys.firstSigningKey, signingInput, signature);
        ExchangeControl control = parseControl(CborSupport.requireBytes(map, "control", new StepRange(1, 3584, 1)), transcript, type);
        return new ExchangeControl(control.control, control.challengeKeys, control.responseKeys, generation);
    }

    // Schoolbook multiplication of two 224-bit values into the 448-bit result zz.
    public static void multiply(int[] x, int[] y, int[] zz) {
        // zz needs 14 words. The first row writes zz[0..7] from x[0], and each later row adds x[i]
        // * y into zz[i..i + 7]. Every step fits in a long read as unsigned, since (2^32 - 1)^2
        // plus two 32-bit addends is exactly 2^64 - 1.
        long y0 = y[0] & 0xffffffffL;
        long y1 = y[1] & 0xffffffffL;
        long y2 = y[2] & 0xffffffffL;
        long y3 = y[3] & 0xffffffffL;
        long y4 = y[4] & 0xffffffffL;
        long y5 = y[5] & 0xffffffffL;
        long y6 = y[6] & 0xffffffffL;
        long x0 = x[0] & 0xffffffffL;
        long c = x0 * y0;
        zz[0] = (int) c;
        c = x0 * y1 + (c >>> 32);
        zz[1] = (int) c;
        c = x0 * y2 + (c >>> 32);
        zz[2] = (int) c;
        c = x0 * y3 + (c >>> 32);
        zz[3] = (int) c;
        c = x0 * y4 + (c >>> 32);
        zz[4] = (int) c;
        c = x0 * y5 + (c >>> 32);
        zz[5] = (int) c;
        c = x0 * y6 + (c >>> 32);
        zz[6] = (int) c;
        zz[7] = (int) (c >>> 32);
        int next;
        for (int i = 1; i < 7; i = next) {
            long xi = x[i] & 0xffffffffL;
            c = xi * y0 + (zz[i] & 0xffffffffL);
            zz[i] = (int) c;
            next = i + 1;
            c = xi * y1 + (zz[next] & 0xffffffffL) + (c >>> 32);
            zz[next] = (int) c;
            c = xi * y2 + (zz[i + 2] & 0xffffffffL) + (c >>> 32);
            zz[i + 2] = (int) c;
            c = xi * y3 + (zz[i + 3] & 0xffffffffL) + (c >>> 32);
            zz[i + 3] = (int) c;
            c = xi * y4 + (zz[i + 4] & 0xffffffffL) + (c >>> 32);
            zz[i + 4] = (int) c;
            c = xi * y5 + (zz[i + 5] & 0xffffffffL) + (c >>> 32);
            zz[i + 5] = (int) c;
            c = xi * y6 + (zz[i + 6] & 0xffffffffL) + (c >>> 32);
            zz[i + 6] = (int) c;
            zz[i + 7] = (int) (c >>> 32);
        }
    }

    /**
     * Checks gift metadata: the title goes through validateTitle, the size must be 1 through
     * 262144 bytes with TEXT capped at 4000, and the hash must match HEX_DIGEST_PATTERN. A failure
     * is reported as StorageStatus.INVALID.
     */
    public static void validateContentMeta(String title, DocumentType kind, int size, String hash) {
        validateTitle(title);
        if (1 <= size && size < 262145 && (kind != DocumentType.TEXT || size <= 4000) && BootstrapReducer.HEX_DIGEST_PATTERN.matches(hash)) {
            return;
        }
        ErrorReporter.reportContent(StorageStatus.INVALID);
    }

    /**
     * The history must hold exactly as many messages as the step's ordinal, so a step with ordinal
     * 2 needs exactly two earlier messages. Message i is parsed as step values()[i] against the
     * messages verified before it, so each message's digest link and key rules are checked again.
     * The payload copies from getPayload are zeroed after parsing.
     */
    public static ArrayList verifyHistory(CertificateBase context, NegotiationStep step, List history) {
        require(history.size() == step.ordinal());
        Iterable ordered = ListUtil.toList(history);
        ArrayList verified = new ArrayList<>(3);
        Iterator iterator = ordered.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            int next = index + 1;
            byte[] encoded = ((RecoveryMessage) iterator.next()).getPayload();
            try {
                verified.add(parseConnectionMessage(encoded, context, NegotiationStep.values()[index], verified));
            } finally {
                Arrays.fill(encoded, 0, encoded.length, (byte) 0);
            }
            index = next;
        }
        return verified;
    }

    // Multiplies x by y and adds the product into zz; returns the final carry.
    public static int multiplyAdd(int[] x, int[] y, int[] zz) {
        // zz needs at least 14 words. Row i adds x[i] * y into zz[i..i + 6]. It then adds its last
        // carry and the previous row's carry zc into zz[i + 7], and the carry out of that word
        // moves on as zc to the next row. The last zc is returned.
        long y0 = y[0] & 0xffffffffL;
        long y1 = y[1] & 0xffffffffL;
        long y2 = y[2] & 0xffffffffL;
        long y3 = y[3] & 0xffffffffL;
        long y4 = y[4] & 0xffffffffL;
        long y5 = y[5] & 0xffffffffL;
        long y6 = y[6] & 0xffffffffL;
        long zc = 0L;
        int next;
        for (int i = 0; i < 7; i = next) {
            long xi = x[i] & 0xffffffffL;
            long c = (zz[i] & 0xffffffffL) + xi * y0;
            zz[i] = (int) c;
            next = i + 1;
            c = xi * y1 + (zz[next] & 0xffffffffL) + (c >>> 32);
            zz[next] = (int) c;
            c = xi * y2 + (zz[i + 2] & 0xffffffffL) + (c >>> 32);
            zz[i + 2] = (int) c;
            c = xi * y3 + (zz[i + 3] & 0xffffffffL) + (c >>> 32);
            zz[i + 3] = (int) c;
            c = xi * y4 + (zz[i + 4] & 0xffffffffL) + (c >>> 32);
            zz[i + 4] = (int) c;
            c = xi * y5 + (zz[i + 5] & 0xffffffffL) + (c >>> 32);
            zz[i + 5] = (int) c;
            c = xi * y6 + (zz[i + 6] & 0xffffffffL) + (c >>> 32);
            zz[i + 6] = (int) c;
            c = (c >>> 32) + (zz[i + 7] & 0xffffffffL) + zc;
            zz[i + 7] = (int) c;
            zc = c >>> 32;
        }
        return (int) zc;
    }

    public static void validateContent(DocumentType kind, byte[] content, boolean strict) {
        int length = content.length;
        StorageStatus error = StorageStatus.INVALID;
        if (1 <= length && length < 262145) {
            // Content must be 1..262144 bytes. Branches go by DocumentType ordinal, so reordering the
            // constants changes which check applies.
            int ordinal = kind.ordinal();
            // Ordinal 0 takes the text branch at the bottom, 1 the marker check, 2 the %PDF- check
            // and 3 the PNG parse; any other ordinal calls Throws.unreachable.
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal == 3) {
                            try {
                                // PngCodec.parseSafe receives the strict flag. Any exception it
                                // throws is reported as INVALID instead of propagating.
                                PngCodec.parseSafe(strict, content);
                                return;
                            } catch (Exception e) {
                                ErrorReporter.reportContent(error);
                                return;
                            }
                        }
                        Throws.unreachable();
                        return;
                    }
                    Charset charset = AppCharsets.BYTE_CHARSET;
                    byte[] header = "%PDF-".getBytes(charset);
                    byte[] trailer = "%%EOF".getBytes(charset);
                    int end;
                    int previous;
                    // Trailing bytes found in PrivateVault.WHITESPACE_CODES are stepped over, so
                    // the trailer is looked for before any final whitespace. end is the length
                    // without that whitespace.
                    for (end = content.length; end > 0; end = previous) {
                        Set trailing = PrivateVault.WHITESPACE_CODES;
                        previous = end - 1;
                        if (!trailing.contains((int) content[previous])) {
                            break;
                        }
                    }
                    // Fewer than 10 remaining bytes cannot hold both "%PDF-" and "%%EOF", and are
                    // rejected. The header must start at byte 0, and the trailer must end exactly
                    // at end.
                    if (end >= header.length + trailer.length) {
                        StepProgression headerIndices = ByteArrays.indices(header);
                        if (!(headerIndices instanceof Collection) || !((Collection) headerIndices).isEmpty()) {
                            Iterator iterator = headerIndices.iterator();
                            while (true) {
                                StepIterator cursor = (StepIterator) iterator;
                                if (!cursor.hasMore) {
                                    break;
                                }
                                int index = cursor.nextInt();
                                if (content[index] != header[index]) {
                                    ErrorReporter.reportContent(error);
                                    return;
                                }
                            }
                        }
                        StepProgression trailerIndices = ByteArrays.indices(trailer);
                        if (trailerIndices instanceof Collection && ((Collection) trailerIndices).isEmpty()) {
                            return;
                        }
                        Iterator iterator = trailerIndices.iterator();
                        int index;
                        do {
                            StepIterator cursor = (StepIterator) iterator;
                            if (!cursor.hasMore) {
                                return;
                            }
                            index = cursor.nextInt();
                        } while (content[end - trailer.length + index] == trailer[index]);
                    }
                    ErrorReporter.reportContent(error);
                    return;
                }
                // The file must be at least 4 bytes long, start with FF D8 and end with FF D9. The
                // length test also keeps the two markers from overlapping.
                if (content.length < 4 || content[0] != -1 || content[1] != -40 || content[content.length - 2] != -1
                        || ByteArrays.last(content) != -39) {
                    ErrorReporter.reportContent(error);
                    return;
                }
            } else {
                // Text is capped at 4000 bytes, tighter than the general 262144-byte limit.
                if (content.length > 4000) {
                    ErrorReporter.reportContent(error);
                    return;
                }
                String text;
                try {
                    // REPORT makes malformed or unmappable input throw instead of being replaced,
                    // so text that does not decode cleanly in TEXT_CHARSET is rejected. Decoded
                    // text that is blank or contains a NUL character is rejected as well.
                    CharsetDecoder decoder = AppCharsets.TEXT_CHARSET.newDecoder();
                    CodingErrorAction action = CodingErrorAction.REPORT;
                    text = decoder.onMalformedInput(action).onUnmappableCharacter(action).decode(ByteBuffer.wrap(content))
                            .toString();
                } catch (Exception e) {
                    ErrorReporter.reportContent(error);
                    return;
                }
                if (StringHelpers.isBlank(text) || StringHelpers.contains(text, '\0')) {
                    ErrorReporter.reportContent(error);
                    return;
                }
            }
            return;
        }
        ErrorReporter.reportContent(error);
    }

    /**
     * Accepts a relay response only when its headers are exactly one :status, at most one date and
     * nothing else, and the status fits expectRefusal. Without expectRefusal only 200 passes. With
     * expectRefusal, 429 fails as REMOTE_THROTTLED, 503 as REMOTE_BUSY and 200 as PROTOCOL, so in
     * that mode no status returns normally. Everything else, and every call with rejectAll set,
     * fails as PROTOCOL through ProtocolFailures.fail.
     */
    public static final void validateResponseHeaders(EntryList entryList, boolean expectRefusal, boolean rejectAll) {
        ProtocolError error = ProtocolError.PROTOCOL;
        if (rejectAll || ((LinkedList) entryList.getAll(":status")).size() != 1
                || ((LinkedList) entryList.getAll("date")).size() > 1) {
            ProtocolFailures.fail(error);
            throw null;
        }
        Set keys = entryList.keys();
        if (!keys.isEmpty()) {
            for (CharSequence charSequence : (Set<CharSequence>) keys) {
                if (!ByteArrays.toSet(new String[]{":status", "date"}).contains(charSequence.toString())) {
                    ProtocolFailures.fail(error);
                    throw null;
                }
            }
        }
        CharSequence status = entryList.getStatus();
        String str;
        if (status != null) {
            str = status.toString();
        } else {
            str = null;
        }
        if (str != null) {
            // The constants are the String.hashCode values of "200", "429" and "503". The test
            // picks a branch by hash and then confirms the match with equals.
            int hashCode = str.hashCode();
            if (hashCode != 49586) {
                if (hashCode != 51579) {
                    if (hashCode == 52472 && str.equals("503")) {
                        if (!expectRefusal) {
                            ProtocolFailures.fail(error);
                            throw null;
                        }
                        ProtocolFailures.fail(ProtocolError.REMOTE_BUSY);
                        throw null;
                    }
                } else if (str.equals("429")) {
                    if (!expectRefusal) {
                        ProtocolFailures.fail(error);
                        throw null;
                    }
                    ProtocolFailures.fail(ProtocolError.REMOTE_THROTTLED);
                    throw null;
                }
            } else if (str.equals("200")) {
                if (expectRefusal) {
                    ProtocolFailures.fail(error);
                    throw null;
                }
                return;
            }
        }
        ProtocolFailures.fail(error);
        throw null;
    }

    // GF(2^128) multiplication of x by y in bit-reflected form; the result replaces x.
    public static void fieldMultiply(long[] x, long[] y) {
        // Karatsuba over two 64-bit halves uses three carry-less products: low x0*y0, high x1*y1
        // and middle (x0^x1)*(y0^y1). Each is taken once on the plain words for the low 64 bits
        // and once on bit-reversed words for the upper bits. The shifts by 1 line the halves up in
        // bit-reflected order. The final lines fold the upper half back with shifts of 1, 2 and 7
        // and their complements 63, 62 and 57, the taps of the polynomial x^128 + x^7 + x^2 + x +
        // 1. Both arrays hold two words, and y is only read.
        long x0 = x[0];
        long x1 = x[1];
        long y0 = y[0];
        long y1 = y[1];
        long x0Rev = Long.reverse(x0);
        long x1Rev = Long.reverse(x1);
        long y0Rev = Long.reverse(y0);
        long y1Rev = Long.reverse(y1);
        long lowRev = Long.reverse(carrylessMultiply(x0Rev, y0Rev));
        long low = carrylessMultiply(x0, y0) << 1;
        long highRev = Long.reverse(carrylessMultiply(x1Rev, y1Rev));
        long highRaw = carrylessMultiply(x1, y1);
        long high = highRaw << 1;
        long midRev = Long.reverse(carrylessMultiply(x0Rev ^ x1Rev, y0Rev ^ y1Rev));
        long mid = carrylessMultiply(x0 ^ x1, y0 ^ y1) << 1 ^ (highRev ^ low ^ high) ^ (highRaw << 63 ^ highRaw << 58);
        x[0] = lowRev ^ (mid >>> 7 ^ (mid >>> 1 ^ mid ^ mid >>> 2));
        x[1] = mid << 57 ^ (mid << 63 ^ mid << 62)
                ^ (midRev ^ (low ^ lowRev ^ highRev) ^ (high ^ high >>> 1 ^ high >>> 2 ^ high >>> 7));
    }

    /**
     * Accepts a non-blank title of at most 160 UTF-16 units and 80 code points, free of ISO
     * control characters and encodable in TEXT_CHARSET. Both limits count: 80 emoji written as
     * surrogate pairs are 160 units and pass, 81 emoji exceed both limits, and 81 plain letters
     * fail only the code point test. Any failure is reported as StorageStatus.INVALID.
     */
    public static void validateTitle(String title) {
        boolean blank = StringHelpers.isBlank(title);
        StorageStatus error = StorageStatus.INVALID;
        if (!blank && title.length() <= 160) {
            int length = title.length();
            int i = 0;
            if (title.codePointCount(0, length) <= 80) {
                for (; i < title.length(); i++) {
                    if (Character.isISOControl(title.charAt(i))) {
                        ErrorReporter.reportContent(error);
                        return;
                    }
                }
                try {
                    CharsetEncoder encoder = AppCharsets.TEXT_CHARSET.newEncoder();
                    CodingErrorAction action = CodingErrorAction.REPORT;
                    encoder.onMalformedInput(action).onUnmappableCharacter(action).encode(CharBuffer.wrap(title));
                    return;
                } catch (Exception e) {
                    ErrorReporter.reportContent(error);
                    return;
                }
            }
        }
        ErrorReporter.reportContent(error);
    }

    /**
     * Parses a control for the given transcript and type. Its type field must equal the type name.
     * Its binding map must carry a 16-byte requestId that Objects2.checkRequestId accepts and a
     * 32-byte transcriptHash. challengeKeys copies the session's base binding with these two
     * values filled in. responseKeys then also swaps in the responder nonce from session.keys. The
     * control is decoded with the keys that belong to its type.
     */
    public static ExchangeControl parseControl(byte[] encoded, SessionKeyHolder transcript, ByteSource type) {
        LinkedHashMap map = CborSupport.requireMap(CborSupport.decode(encoded, Objects2.POP_LIMITS), null);
        CborSupport.requireSchema(CborSupport.requireText(map, "type").equals(type.name()));
        LinkedHashMap binding = CborSupport.requireMap((CborValue) MapUtils.getValueOrThrow(map, "binding"), null);
        byte[] requestId = CborSupport.requireBytes(binding, "requestId", new StepRange(16, 16, 1));
        Objects2.checkRequestId(transcript, requestId);
        RecoveryReturnProposal session = (RecoveryReturnProposal) transcript.target;
        BindingKeys base = session.bindingKeys;
        BindingParams params = (BindingParams) base.binding;
        byte[] transcriptHash = CborSupport.requireBytes(binding, "transcriptHash", new StepRange(32, 32, 1));
        BindingKeys challengeKeys = base.withBinding(new BindingParams(params.originDigest.toByteArray(),
                params.proposalDigest.toByteArray(), params.version, params.profile, params.initiatorKey.toByteArray(),
                params.responderKey.toByteArray(), params.initiatorNonce.toByteArray(), params.responderNonce.toByteArray(),
                requestId, transcriptHash));
        BindingKeys responseKeys = challengeKeys.withBinding(((BindingParams) challengeKeys.binding)
                .withResponderNonce(((BindingParams) session.keys.binding).responderNonce.toByteArray()));
        ControlEnvelope control = ControlCodec.decodeControl(encoded, type == ByteSource.POP_CHALLENGE ? challengeKeys : responseKeys);
        return new ExchangeControl(control, challengeKeys, responseKeys, null);
    }

    /**
     * Reads a CborUnsigned at key i. Its stored long is read as unsigned and must not exceed
     * Long.MAX_VALUE, so an encoded 2^63, held as a negative long, is rejected rather than coming
     * back negative. Any other value type throws ProtocolException3 with INVALID_BINDING.
     */
    public static final long requireLong(LongKeyMap map, int i) {
        Object byLongKey = ResourceUtils.getByLongKey(i, map.entries);
        CborUnsigned intValue;
        if (byLongKey instanceof CborUnsigned) {
            intValue = (CborUnsigned) byLongKey;
        } else {
            intValue = null;
        }
        if (intValue == null) {
            throwInvalidBinding();
            throw null;
        }
        long j = intValue.value;
        require(Long.compareUnsigned(j, Long.MAX_VALUE) <= 0);
        return j;
    }

    /**
     * Verifies a 64-byte Ed25519 signature over the label's bytes followed by the CBOR encoding of
     * fields, the same message signPayload signs. A wrong length or a failed check throws
     * ProtocolException3 with INVALID_SIGNATURE. The public key copy and the message are zeroed
     * afterwards, and other failures pass through rethrow.
     */
    public static final void verifySignature(VerifyingKey key, String str, LongKeyMap fields, byte[] bArr) {
        try {
            boolean z = bArr.length == 64;
            ErrorCode8 errorCode8 = ErrorCode8.INVALID_SIGNATURE;
            require(z, errorCode8);
            byte[] publicKey = key.material.toByteArray();
            byte[] concat = ByteArrays.concat(utf8(str), CborFields.encodeMap(fields));
            try {
                EdSigner verifier = new EdSigner(4);
                Object keyParam = new EdPublicKeyParams(publicKey, 0);
                EdPublicKeyParams publicParams = (EdPublicKeyParams) keyParam;
                if ((Object) publicParams instanceof KeyUsage2) {
                    throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                }
                Providers.ensureReady();
                verifier.reset();
                verifier.write(concat, 0, concat.length);
                if (publicParams == null) {
                    throw new IllegalStateException("Ed25519Signer not initialised for verification");
                }
                require(verifier.verify(publicParams, bArr), errorCode8);
            } finally {
                Arrays.fill(publicKey, 0, publicKey.length, (byte) 0);
                Arrays.fill(concat, 0, concat.length, (byte) 0);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Copies seven words from source[0..6] into target, starting at offset.
     */
    public static void copyTo(int offset, int[] source, int[] target) {
        target[offset] = source[0];
        target[offset + 1] = source[1];
        target[offset + 2] = source[2];
        target[offset + 3] = source[3];
        target[offset + 4] = source[4];
        target[offset + 5] = source[5];
        target[offset + 6] = source[6];
    }

    /** A CBOR map of the (key, value) pairs, in their order. */
    public static final CborMap mapOf(List pairs) {
        return toCborMap(pairs);
    }

    /**
     * Builds an integer-keyed map in argument order; each key is converted with Number.intValue
     * and wrapped as a CborKey. The initial capacity is at least 16.
     */
    public static final LongKeyMap buildMap(ValuePair... pairs) {
        int capacity = Capacities.capacityFor(pairs.length);
        int size = capacity < 16 ? 16 : capacity;
        Map map = new LinkedHashMap<>(size);
        for (ValuePair pair : pairs) {
            long key = ((Number) pair.first).intValue();
            map.put(new CborKey(key), pair.second);
        }
        return new LongKeyMap(map);
    }

    /**
     * Parses and fully checks one connection message for a step against the messages already
     * verified. It decodes the map, picks version 2 from the profile or version 1 otherwise,
     * checks the key set and proof, rebuilds the expected map with connectionFields, and requires
     * an exact match. It then verifies the signature with the step side's key and applies the step
     * rules: ACCEPT must bring keys and a proof that differ from the offer's, and from ordinal 2
     * on the keys and proof must repeat those of the message two steps back. The input and proof
     * copies are zeroed whichever way the method ends.
     */
    public static RecoveryMessage parseConnectionMessage(byte[] data, CertificateBase context, NegotiationStep step, ArrayList history) {
        try {
            int length = data.length;
            // A message is at most 3584 bytes, and the history must hold exactly one message per
            // earlier step.
            require(1 <= length && length < 3585 && history.size() == step.ordinal());
            // All work happens on a copy, so the finally block never zeroes the caller's array.
            byte[] copy = Arrays.copyOf(data, data.length);
            byte[] proofToWipe = null;
            try {
                LongKeyMap fields = decodeMap(3584, copy);
                int version;
                // Any other profile text counts as version 1 here and then fails the map
                // comparison, whose expected profile is the version 1 string.
                if (requireStringAt(fields, 0).equals("NimbaraRecoveredConnection/2")) {
                    version = 2;
                } else {
                    version = 1;
                }
                // Version 2 has keys 0 to 16, with the proof at 15 and the signature at 16.
                // Version 1 has keys 0 to 15, with the signature at 15.
                requireKeysFor(fields, version == 2 ? 16 : 15);
                // Every message must have the same version as the first one.
                require(history.isEmpty() || ((RecoveryMessage) history.get(0)).getMessageType() == version);
                // The key bundle at key 13 must be exactly 67 bytes.
                KeyBundle keys = CborFields.parseKeyBundle(requireBytesAt(fields, 13, new StepRange(67, 67, 1)));
                byte[] proof;
                if (version == 2) {
                    proof = requireBytesAt(fields, 15, new StepRange(97, 97, 1));
                    requireEdKey(proof);
                } else {
                    proof = null;
                }
                proofToWipe = proof;
                // The OFFER step links to an empty digest. Every other step links to the SHA-256
                // of the previous message's encoding, which chains the history together.
                LongKeyMap expected = connectionFields(version, context, step, keys,
                        step == NegotiationStep.OFFER ? new byte[0] : sha256Of(((RecoveryMessage) ListUtil.last(history)).encode()),
                        proof);
                // Everything except the signature must equal the rebuilt map, so this context's
                // transcript digests, binding keys and nonces are all checked at once.
                require(withoutKey(fields, version == 2 ? 16 : 15).equals(expected));
                BindingKeys bindingKeys = ((RecoveryReturnProposal) ((SessionKeyHolder) context.session).target).keys;
                // Messages from side "A" are verified with the first signing key and all others
                // with the second. The label's version matches the message's version.
                verifySignature((step.side.equals("A") ? (SignaturePublicKey) bindingKeys.firstSigningKey
                        : (SignaturePublicKey) bindingKeys.secondSigningKey).identity.key,
                        version == 2 ? "org.nimbara/recovered-connection/signature/2\0"
                        : "org.nimbara/recovered-connection/signature/1\0", expected,
                        requireBytesAt(fields, version != 2 ? 15 : 16, new StepRange(64, 64, 1)));
                // The accepted keys must differ from the offer's in both the primary and the
                // secondary key; sharing either one fails. In version 2 the proof must differ too.
                if (step == NegotiationStep.ACCEPT) {
                    byte[] ownPrimary = (byte[]) keys.primaryKey;
                    byte[] ownPrimaryCopy = Arrays.copyOf(ownPrimary, ownPrimary.length);
                    byte[] offeredPrimary = (byte[]) ((RecoveryMessage) history.get(0)).keys.primaryKey;
                    boolean distinct;
                    if (!MessageDigest.isEqual(ownPrimaryCopy, Arrays.copyOf(offeredPrimary, offeredPrimary.length))) {
                        byte[] ownSecondary = (byte[]) keys.secondaryKey;
                        byte[] ownSecondaryCopy = Arrays.copyOf(ownSecondary, ownSecondary.length);
                        byte[] offeredSecondary = (byte[]) ((RecoveryMessage) history.get(0)).keys.secondaryKey;
                        if (!MessageDigest.isEqual(ownSecondaryCopy, Arrays.copyOf(offeredSecondary, offeredSecondary.length))) {
                            distinct = true;
                        } else {
                            distinct = false;
                        }
                    } else {
                        distinct = false;
                    }
                    require(distinct);
                    if (version == 2) {
                        byte[] offeredProof = ((RecoveryMessage) history.get(0)).getOptionalData();
                        require(!MessageDigest.isEqual(proof, offeredProof));
                    }
                }
                // From ordinal 2 on, each message is compared with the one two steps back: ordinal
                // 2 with history[0] and ordinal 3 with history[1]. The key bundle encodings, and
                // in version 2 the proofs, must be identical.
                if (step.ordinal() >= 2) {
                    RecoveryMessage earlier = (RecoveryMessage) history.get(step.ordinal() - 2);
                    require(MessageDigest.isEqual(keys.encoded(), earlier.keys.encoded()));
                    if (version == 2) {
                        byte[] earlierProof = earlier.getOptionalData();
                        require(MessageDigest.isEqual(proof, earlierProof));
                    }
                }
                // copy and proof are zeroed in the finally block right after this, so
                // RecoveryMessage must hold its own copies of whatever it keeps from them.
                return new RecoveryMessage(step, keys, copy, proof);
            } finally {
                Arrays.fill(copy, 0, copy.length, (byte) 0);
                if (proofToWipe != null) {
                    Arrays.fill(proofToWipe, 0, proofToWipe.length, (byte) 0);
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Copies seven words at the same indices.
     */
    public static void copy(int[] source, int[] target) {
        target[0] = source[0];
        target[1] = source[1];
        target[2] = source[2];
        target[3] = source[3];
        target[4] = source[4];
        target[5] = source[5];
        target[6] = source[6];
    }

    /**
     * Builds the media metadata map with every value as a string: version "1", size and order in
     * decimal, and the kind by its enum name.
     */
    public static Map mediaFields(ImageSource2 imageSource2) {
        ValuePair[] pairs = new ValuePair[7];
        pairs[0] = new ValuePair("version", "1");
        pairs[1] = new ValuePair("id", imageSource2.id);
        pairs[2] = new ValuePair("title", imageSource2.title);
        pairs[3] = new ValuePair("media", imageSource2.kind.name());
        pairs[4] = new ValuePair("size", String.valueOf(imageSource2.size));
        pairs[5] = new ValuePair("sha256", imageSource2.sha256);
        pairs[6] = new ValuePair("order", String.valueOf(imageSource2.order));
        return MapUtils.mapOf(pairs);
    }

    /**
     * Verifies the history, then parses data as the next message. ProtocolException3 passes
     * unchanged and any other exception becomes INVALID_BINDING, so callers see one exception
     * type.
     */
    public static RecoveryMessage verifyConnectionMessage(byte[] data, CertificateBase context, NegotiationStep step, List history) {
        try {
            return parseConnectionMessage(data, context, step, verifyHistory(context, step, history));
        } catch (ProtocolException3 e) {
            throw e;
        } catch (Exception e) {
            throw new ProtocolException3(ErrorCode8.INVALID_BINDING);
        }
    }

    /**
     * Copies seven longs from source[0..6] into target, starting at offset.
     */
    public static void copyLongsTo(int offset, long[] source, long[] target) {
        target[offset] = source[0];
        target[offset + 1] = source[1];
        target[offset + 2] = source[2];
        target[offset + 3] = source[3];
        target[offset + 4] = source[4];
        target[offset + 5] = source[5];
        target[offset + 6] = source[6];
    }

    /**
     * Opens an encrypted connection message. It re-verifies the history and decodes the outer map
     * with keys 0 to 4: profile, version, "CAPSULE", a 32-byte encapsulated key and a ciphertext
     * of 17 to 3600 bytes. It checks that the private key's public half is the opposite side's KEM
     * key, then opens the ciphertext with HPKE under the label and the connectionAad. The
     * plaintext is parsed as the next message, whose version must equal the outer one. A failed
     * open throws INVALID_SIGNATURE; other errors that are not ProtocolException3 become
     * INVALID_BINDING.
     */
    public static RecoveryMessage openConnectionCapsule(byte[] capsule, CertificateBase context, byte[] privateKey,
            NegotiationStep step, List history) {
        try {
            ErrorCode8 invalid = ErrorCode8.INVALID_BINDING;
            try {
                ArrayList verified = verifyHistory(context, step, history);
                int length = capsule.length;
                // A capsule may be up to 4096 bytes, and the private key must be exactly 32 bytes.
                require(1 <= length && length < 4097 && privateKey.length == 32);
                byte[] capsuleCopy = Arrays.copyOf(capsule, capsule.length);
                LongKeyMap fields;
                try {
                    fields = decodeMap(4096, capsuleCopy);
                    requireKeysFor(fields, 4);
                } finally {
                    Arrays.fill(capsuleCopy, 0, capsuleCopy.length, (byte) 0);
                }
                int version = (int) requireLong(fields, 1);
                // The version must be 1 or 2, the outer profile must be the one for that version,
                // and key 2 must read "CAPSULE".
                require(1 <= version && version < 3 && requireStringAt(fields, 0)
                        .equals(version == 2 ? "NimbaraRecoveredConnection/2" : "NimbaraRecoveredConnection/1")
                        && requireStringAt(fields, 2).equals("CAPSULE"));
                byte[] keyCopy = Arrays.copyOf(privateKey, privateKey.length);
                byte[] aad = connectionAad(version, context, step);
                byte[] ciphertext = requireBytesAt(fields, 4, new StepRange(17, 3600, 1));
                byte[] plaintext = null;
                try {
                    FixedKey32 agreementKey = new FixedKey32(keyCopy, 0);
                    byte[] ownPublic = Objects2.encodePublicKey(agreementKey.publicKey().keyBytes);
                    BindingKeys bindingKeys = ((RecoveryReturnProposal) ((SessionKeyHolder) context.session).target).keys;
                    // A message from side "A" must be opened with the key matching the second KEM
                    // key, and any other message with the first.
                    require(MessageDigest.isEqual(ownPublic, (step.side.equals("A") ? (KemPublicKey) bindingKeys.secondKemKey
                            : (KemPublicKey) bindingKeys.firstKemKey).key.toByteArray()), invalid);
                    try {
                        plaintext = new HpkeFactory()
                                .setupReceiver(requireBytesAt(fields, 3, new StepRange(32, 32, 1)),
                                new CertificateBase(agreementKey.publicKey(), agreementKey, 2),
                                utf8("org.nimbara/recovered-connection/hpke/1\0")).context
                                .open(ciphertext.length, false, aad, ciphertext);
                    } catch (Exception e) {
                        throw new ProtocolException3(ErrorCode8.INVALID_SIGNATURE);
                    }
                    RecoveryMessage message = parseConnectionMessage(plaintext, context, step, verified);
                    require(message.getMessageType() == version);
                    return message;
                } finally {
                    Arrays.fill(keyCopy, 0, keyCopy.length, (byte) 0);
                    Arrays.fill(aad, 0, aad.length, (byte) 0);
                    Arrays.fill(ciphertext, 0, ciphertext.length, (byte) 0);
                    if (plaintext != null) {
                        Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                    }
                }
            } catch (ProtocolException3 e) {
                throw e;
            } catch (Exception e) {
                throw new ProtocolException3(invalid);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Parses a stored list of encoded messages in step order. When complete is set, the list must
     * hold exactly one message per NegotiationStep; otherwise it may hold any number up to that.
     * Each message must be 1 to 3584 bytes; it is copied and parsed as steps[i] against the
     * messages parsed before it, so the digest chain and key rules hold across the list. The
     * copies are wiped afterwards, and errors other than ProtocolException3 become
     * INVALID_BINDING.
     */
    public static List parseConnectionHistory(CertificateBase context, ArrayList messages, boolean complete) {
        try {
            NegotiationStep[] steps = NegotiationStep.values();
            int length = steps.length;
            int size = messages.size();
            require(size >= 0 && size <= length);
            List ordered = ListUtil.toList(messages);
            boolean sizeValid;
            if (complete) {
                if (ordered.size() != steps.length) {
                    sizeValid = false;
                } else {
                    sizeValid = true;
                }
            } else {
                int stepCount = steps.length;
                int orderedSize = ordered.size();
                if (orderedSize < 0 || orderedSize > stepCount) {
                    sizeValid = false;
                } else {
                    sizeValid = true;
                }
            }
            require(sizeValid);
            ArrayList copies = new ArrayList<>(4);
            try {
                for (byte[] encoded : (List<byte[]>) ordered) {
                    int encodedLength = encoded.length;
                    require(1 <= encodedLength && encodedLength < 3585);
                    copies.add(Arrays.copyOf(encoded, encoded.length));
                }
                ArrayList parsed = new ArrayList<>(4);
                int count = copies.size();
                int index = 0;
                int position = 0;
                while (position < count) {
                    Object item = copies.get(position);
                    position++;
                    int next = index + 1;
                    if (index < 0) {
                        ListFactory.throwIndexOverflow();
                        throw null;
                    }
                    parsed.add(parseConnectionMessage((byte[]) item, context, steps[index], parsed));
                    index = next;
                }
                return ListUtil.toList(parsed);
            } finally {
                int count = copies.size();
                for (int i = 0; i < count; i++) {
                    ByteArrays.wipe((byte[]) copies.get(i));
                }
            }
        } catch (ProtocolException3 e) {
            throw e;
        } catch (Exception e) {
            throw new ProtocolException3(ErrorCode8.INVALID_BINDING);
        }
    }

    /**
     * Builds, signs and re-reads an account introduction. The version follows the optional parts:
     * 4 with a note, otherwise 3 with a proof, otherwise 2. Keys 0 to 7 hold the version, profile,
     * role, invitation id, the SHA-256 of the invite label and secret, the KEM key, the signing
     * key and the key bundle. Version 3 adds the proof at key 8; version 4 puts the proof (empty
     * when absent) at 8 and the note at 9. The signature goes to the next key: 8, 9 or 10.
     */
    public static AccountIntroduction createIntroduction(IntroductionInvitation invitation, int role, KemPublicKey kemKey,
            SignaturePublicKey signingKey, SigningKeyPair signer, KeyBundle keys, byte[] proof, byte[] note) {
        SigningIdentity identity = signingKey.identity;
        Integer proofKey = 8;
        VerifyingKey publicKey = signer.publicKey;
        // The role must be 0 or 1, and the signer's public key must be the signing key's identity
        // key.
        require(role >= 0 && role < 2 && identity.key.equals(publicKey));
        if (proof != null) {
            requireEdKey(proof);
        }
        if (note != null) {
            int length = note.length;
            // A note must be 1 to 512 bytes.
            require(1 <= length && length < 513);
        }
        int version;
        if (note != null) {
            version = 4;
        } else if (proof != null) {
            version = 3;
        } else {
            version = 2;
        }
        ValuePair versionField = new ValuePair(0, unsignedValue(version));
        String profile = version != 3 ? version != 4 ? "NimbaraAccountIntroduction/2" : "NimbaraAccountIntroduction/4"
                : "NimbaraAccountIntroduction/3";
        ValuePair[] fields = new ValuePair[8];
        ValuePair profileField = new ValuePair(1, new TextValue(profile));
        ValuePair roleField = new ValuePair(2, unsignedValue(role));
        ValuePair idField = new ValuePair(3, new Bytes(invitation.id()));
        byte[][] inviteParts = {utf8("org.nimbara/account-introduction/invite/1\0"), invitation.secret()};
        fields[0] = versionField;
        ValuePair inviteField = new ValuePair(4, new Bytes(sha256Of(inviteParts)));
        ValuePair kemField = new ValuePair(5, new Bytes(KeyEncoding.encodeKem(kemKey)));
        ValuePair signerField = new ValuePair(6, new Bytes(KeyEncoding.encodeSigner(signingKey)));
        ValuePair keysField = new ValuePair(7, new Bytes(keys.encoded()));
        fields[1] = profileField;
        fields[2] = roleField;
        fields[3] = idField;
        fields[4] = inviteField;
        fields[5] = kemField;
        fields[6] = signerField;
        fields[7] = keysField;
        List base = ListFactory.listOf(fields);
        List extra;
        if (note != null) {
            // Version 4 always has key 8. An absent proof is written as an empty byte string,
            // which verifyIntroduction reads back as no proof.
            byte[] proofBytes = proof == null ? new byte[0] : proof;
            ValuePair[] extraFields = new ValuePair[2];
            extraFields[0] = new ValuePair(proofKey, new Bytes(proofBytes));
            extraFields[1] = new ValuePair(9, new Bytes(note));
            extra = ListFactory.listOf(extraFields);
        } else {
            ValuePair proofField;
            if (proof != null) {
                proofField = new ValuePair(proofKey, new Bytes(proof));
            } else {
                proofField = null;
            }
            extra = ListUtil.listOfNotNull(proofField);
        }
        ValuePair[] all = (ValuePair[]) ListUtil.plus(base, extra).toArray(new ValuePair[0]);
        LongKeyMap unsigned = buildMap(Arrays.copyOf(all, all.length));
        long signatureKey = version != 3 ? version != 4 ? 8L : 10L : 9L;
        Map entries = unsigned.entries;
        CborKey key = new CborKey(signatureKey);
        Bytes signature = new Bytes(signPayload(signer, "org.nimbara/account-introduction/signature/2\0", unsigned));
        Map signed;
        if (entries.isEmpty()) {
            signed = Collections.singletonMap(key, signature);
        } else {
            LinkedHashMap copy = new LinkedHashMap<>(entries);
            signed = copy;
            copy.put(key, signature);
        }
        byte[] encoded = CborFields.encodeMap(new LongKeyMap(signed));
        String label = signingKey.label;
        // The invitation's field 15 must be a 32-byte key; it goes into verifyIntroduction with
        // the expected signer. Because the encoded result passes through verifyIntroduction, a
        // built introduction meets the same checks as a received one.
        byte[] inviteKey = HashUtil.requireBytes(32, 32, 1, invitation.fields, 15);
        return verifyIntroduction(encoded, invitation, role, new ExpectedSigner(publicKey, label, inviteKey), identity);
    }

    /**
     * Opens a POP capsule with the same KEM key, label and context that sealPopExchange uses for
     * the type, then checks the payload with verifyPopPayload at version 2. The payload is zeroed
     * after the check. RecoveryControlException passes through, and any other exception is
     * reported as INVALID_SCHEMA.
     */
    public static ExchangeControl openPopExchange(byte[] capsule, SessionKeyHolder transcript, byte[] privateKey, ByteSource type) {
        try {
            SessionKeyHolder snapshot = transcript.copy();
            CborSupport.requireSchema(type == ByteSource.POP_CHALLENGE || type == ByteSource.POP_RESPONSE);
            byte[] payload = Objects2.openCapsule(capsule, privateKey, kemKeyFor(snapshot, type), capsuleLabel(2),
                    Objects2.capsuleContext(capsuleLabel(2), type.name(), kemKeyFor(snapshot, type), snapshot),
                    "INPERSON-RECOVERY-POP-EXCHANGE/2", 2, "RECOVERY_POP_EXCHANGE_CAPSULE");
            try {
                return verifyPopPayload(payload, snapshot, type, 2);
            } finally {
                Arrays.fill(payload, 0, payload.length, (byte) 0);
            }
        } catch (RecoveryControlException e) {
            throw e;
        } catch (Exception e) {
            ErrorReporter.reportExchange(CapsuleError.INVALID_SCHEMA);
            return null;
        }
    }

    public static final void requireOrThrow(boolean z, WireErrorCode wireErrorKind) {
        if (!z) {
            throw new RecoveryWireException2(wireErrorKind);
        }
    }

    /**
     * Creates this side's next connection message, always at version 2 with a proof. Earlier
     * messages must also be version 2, the proof must pass requireEdKey, and the signer must hold
     * the signing key of the step's side. The signature over the version 2 fields goes to key 16,
     * and the encoding is parsed back through parseConnectionMessage, so the returned message has
     * passed the same checks as a received one. The encoding is zeroed afterwards.
     */
    public static RecoveryMessage createConnectionMessage(CertificateBase context, NegotiationStep step, KeyBundle keys,
            SigningKeyPair signer, List history, byte[] proof) {
        try {
            ArrayList verified = verifyHistory(context, step, history);
            require(verified.isEmpty() || ((RecoveryMessage) verified.get(0)).getMessageType() == 2);
            requireEdKey(proof);
            VerifyingKey publicKey = signer.publicKey;
            BindingKeys bindingKeys = ((RecoveryReturnProposal) ((SessionKeyHolder) context.session).target).keys;
            require(publicKey.equals((step.side.equals("A") ? (SignaturePublicKey) bindingKeys.firstSigningKey
                    : (SignaturePublicKey) bindingKeys.secondSigningKey).identity.key));
            RecoveryMessage previous = (RecoveryMessage) ListUtil.lastOrNull(verified);
            LongKeyMap fields = connectionFields(2, context, step, keys, previous != null ? sha256Of(previous.encode()) : new byte[0], proof);
            Map entries = fields.entries;
            CborKey key = new CborKey(16);
            Bytes signature = new Bytes(signPayload(signer, "org.nimbara/recovered-connection/signature/2\0", fields));
            Map signed;
            if (entries.isEmpty()) {
                signed = Collections.singletonMap(key, signature);
            } else {
                LinkedHashMap copy = new LinkedHashMap<>(entries);
                signed = copy;
                copy.put(key, signature);
            }
            byte[] encoded = CborFields.encodeMap(new LongKeyMap(signed));
            try {
                return parseConnectionMessage(encoded, context, step, verified);
            } finally {
                Arrays.fill(encoded, 0, encoded.length, (byte) 0);
            }
        } catch (ProtocolException3 e) {
            throw e;
        } catch (Exception e) {
            throw new ProtocolException3(ErrorCode8.INVALID_BINDING);
        }
    }

    /**
     * Builds a vertical card with a grain background, 4 dp elevation and a background-shaped
     * outline. It has padding of 22, 26, 22 and 30 dp and a minimum height of 280 dp. The title is
     * a 29-unit headline marked as an accessibility heading, and the message is 19-unit body text
     * at weight 400 that cannot be selected; both use the theme's text color.
     */
    public static LinearLayout messageCard(Context context, String title, String message) {
        LinearLayout layout = new LinearLayout(context);
        ThemeColors theme = TableProtocol.getThemeColors(context);
        layout.setOrientation(1);
        Context backgroundContext = layout.getContext();
        layout.setBackground(new GrainDrawable(4.0F, backgroundContext, true));
        Context elevationContext = layout.getContext();
        // Converts 4 dp to pixels with rounding, so the shadow scales with screen density.
        layout.setElevation((int) (4.0F * elevationContext.getResources().getDisplayMetrics().density + 0.5F));
        layout.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        layout.setPadding(Helpers.dp(context, 22.0F), Helpers.dp(context, 26.0F), Helpers.dp(context, 22.0F),
                Helpers.dp(context, 30.0F));
        layout.setMinimumHeight(Helpers.dp(context, 280.0F));
        int textColor = theme.textColor;
        TextView heading = Helpers.headline(context, title, 29.0F, textColor);
        heading.setAccessibilityHeading(true);
        Helpers.lineSpacing(heading, 1.15F);
        layout.addView(heading);
        TextView body = Helpers.bodyText(context, message, 19.0F, 400, textColor);
        Helpers.lineSpacing(body, 1.55F);
        body.setTextIsSelectable(false);
        layout.addView(body, Helpers.marginParams(context, 22, 0, 0, 28));
        return layout;
    }

    public static final void requireSchemaFlag(boolean z) {
        requireOrThrow(z, WireErrorCode.INVALID_SCHEMA);
    }

    /**
     * Decodes data of 1 to maxLength bytes with CborCodec.decodeExact under CborLimits and
     * requires an integer-keyed map; a CborLongKeyMap is rewrapped as a LongKeyMap. Any other
     * item, or a length out of range, throws ProtocolException3 with INVALID_BINDING.
     */
    public static final LongKeyMap decodeMap(int maxLength, byte[] data) {
        int length = data.length;
        require(1 <= length && length <= maxLength);
        CborItem decoded = CborCodec.decodeExact(data, new CborLimits(maxLength, 8, 256, 24), true);
        LongKeyMap map;
        if (decoded instanceof LongKeyMap) {
            map = (LongKeyMap) decoded;
        } else if (decoded instanceof CborLongKeyMap) {
            map = new LongKeyMap(((CborLongKeyMap) decoded).entries);
        } else {
            map = null;
        }
        if (map == null) {
            throwInvalidBinding();
            throw null;
        }
        return map;
    }

    /**
     * Requires hex to match [0-9a-f]{64} through HashUtil.matches; otherwise RelationProtocol.fail
     * reports INVALID_DIGEST.
     */
    public static HexDigest parseDigest(String hex) {
        if (!HashUtil.matches("[0-9a-f]{64}", hex)) {
            RelationProtocol.fail(VerificationError.INVALID_DIGEST, "Expected 32-byte lowercase hex", null);
            throw null;
        }
        return new HexDigest(hex);
    }

    /**
     * Returns a new map without the entry whose key equals key, keeping the other entries in
     * order; the input map is not changed. verifyIntroduction and signedPrefix use it to drop the
     * signature before checking.
     */
    public static final LongKeyMap withoutKey(LongKeyMap map, int key) {
        LinkedHashMap entries = map.entries;
        AbstractMap remaining = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
            if (((CborKey) entry.getKey()).value != key) {
                remaining.put(entry.getKey(), entry.getValue());
            }
        }
        return new LongKeyMap(remaining);
    }

    /**
     * Reads a segment header of 1 to 4908 bytes: two 32-byte ids rendered as text by
     * MultiFunction(1), two big-endian longs, an unsigned 16-bit count, and two segments from
     * RecordParsers.readSegment. The bytes must be consumed in full and must equal the header's
     * own encoding, so only the canonical form is accepted. readFully throws EOFException on short
     * input, and other failures are reported as "Failed requirement.".
     */
    public static SegmentHeader parseSegmentHeader(byte[] data) throws IOException {
        int length = data.length;
        if (1 <= length && length < 4909) {
            ByteArrayInputStream input = new ByteArrayInputStream(data);
            DataInputStream stream = new DataInputStream(input);
            byte[] firstId = new byte[32];
            stream.readFully(firstId);
            String first = ByteArrays.encodeWith(firstId, new MultiFunction(1));
            byte[] secondId = new byte[32];
            stream.readFully(secondId);
            String second = ByteArrays.encodeWith(secondId, new MultiFunction(1));
            long firstLong = stream.readLong();
            long secondLong = stream.readLong();
            int count = stream.readUnsignedShort();
            HeaderSegment firstSegment = RecordParsers.readSegment(stream);
            HeaderSegment secondSegment = RecordParsers.readSegment(stream);
            SegmentHeader header = new SegmentHeader(first, second, firstLong, secondLong, count, firstSegment, secondSegment);
            if (stream.available() == 0 && Arrays.equals(header.encode(), data)) {
                return header;
            }
            ErrorReporter.illegalArgument("Failed requirement.");
            return null;
        }
        ErrorReporter.illegalArgument("Failed requirement.");
        return null;
    }

    /**
     * Checks an encoded introduction against the invitation and the expected signer. The version,
     * 2, 3 or 4, fixes the key set, the profile and the signature key (8, 9 or 10). The role must
     * equal role and be 0 or 1, and the id and invite hash must match the invitation. The signing
     * key's identity and label must be the expected ones, and for role 0 they must also be the
     * inviter's. The proof and note are read per version, and the signature is then verified over
     * the map without its signature key.
     */
    public static AccountIntroduction verifyIntroduction(byte[] encoded, IntroductionInvitation invitation, int role, ExpectedSigner signer,
            SigningIdentity expectedIdentity) {
        InviterInfo inviter = invitation.inviter;
        VerifyingKey expectedKey = signer.key;
        LongKeyMap fields = decodeMap(3072, encoded);
        long version = requireLong(fields, 0);
        require(2L <= version && version < 5L);
        requireKeysFor(fields, version == 4L ? 10 : version == 3L ? 9 : 8);
        boolean headerValid;
        if (requireStringAt(fields, 1)
                .equals(version == 4L ? "NimbaraAccountIntroduction/4"
                : version == 3L ? "NimbaraAccountIntroduction/3" : "NimbaraAccountIntroduction/2")
                && (requireLong(fields, 2) == role && role >= 0 && role < 2)) {
            headerValid = true;
        } else {
            headerValid = false;
        }
        require(headerValid);
        require(MessageDigest.isEqual(requireBytesAt(fields, 3, new StepRange(16, 16, 1)), invitation.id())
                && MessageDigest.isEqual(HashUtil.requireBytes(32, 32, 1, fields, 4),
                sha256Of(utf8("org.nimbara/account-introduction/invite/1\0"), invitation.secret())));
        KemPublicKey kemKey = KeyEncoding.parseKem(requireBytesAt(fields, 5, new StepRange(1, 512, 1)));
        SignaturePublicKey signingKey = KeyEncoding.parseSigner(HashUtil.requireBytes(1, 2048, 1, fields, 6), kemKey);
        String label = signingKey.label;
        SigningIdentity identity = signingKey.identity;
        require(identity.equals(expectedIdentity) && expectedIdentity.key.equals(expectedKey) && label.equals(signer.label));
        if (role == 0) {
            require(identity.equals(inviter.identity) && label.equals(inviter.label));
        }
        KeyBundle keys = CborFields.parseKeyBundle(requireBytesAt(fields, 7, new StepRange(1, 256, 1)));
        byte[] note = null;
        byte[] proof;
        if (version == 4L) {
            // Version 4 allows an empty proof, which is read back as none; a present proof must be
            // a full 97-byte blob.
            proof = HashUtil.requireBytes(0, 97, 1, fields, 8);
            if (proof.length == 0) {
                proof = null;
            }
            if (proof != null) {
                requireEdKey(proof);
            }
        } else if (version == 3L) {
            proof = requireBytesAt(fields, 8, new StepRange(97, 97, 1));
            requireEdKey(proof);
        } else {
            proof = null;
        }
        if (version == 4L) {
            note = HashUtil.requireBytes(1, 512, 1, fields, 9);
        }
        int signatureKey;
        if (version == 4L) {
            signatureKey = 10;
        } else if (version == 3L) {
            signatureKey = 9;
        } else {
            signatureKey = 8;
        }
        verifySignature(expectedKey, "org.nimbara/account-introduction/signature/2\0", withoutKey(fields, signatureKey),
                HashUtil.requireBytes(64, 64, 1, fields, signatureKey));
        try {
            byte[] copy = Arrays.copyOf(encoded, encoded.length);
            return new AccountIntroduction(role, kemKey, signingKey, keys, proof, note, copy);
        } finally {
            // proof and note are zeroed once the AccountIntroduction is built, so it must hold its
            // own copies of them; encoded is kept as a fresh copy.
            if (proof != null) {
                Arrays.fill(proof, 0, proof.length, (byte) 0);
            }
            if (note != null) {
                Arrays.fill(note, 0, note.length, (byte) 0);
            }
        }
    }

    // XORs 16 bytes of source (from offset) into block.
    public static void xorBlockAt(int offset, byte[] block, byte[] source) {
        // Unrolled by four: the loop runs four times and covers block[0..15], so source must hold
        // 16 bytes from offset.
        int i = 0;
        do {
            block[i] ^= source[offset + i];
            int i1 = i + 1;
            block[i1] ^= source[offset + i1];
            int i2 = i + 2;
            block[i2] ^= source[offset + i2];
            int i3 = i + 3;
            block[i3] ^= source[offset + i3];
            i += 4;
        } while (i < 16);
    }

    /**
     * Reads usage counters from canonical CBOR. The map must re-encode to the same bytes, every
     * key must match CounterKeys.KEY_PATTERN, and every value must be a non-negative CborInteger.
     * Any failure goes to Throws.failService with ServiceError.STORAGE. The counters keep the
     * map's order.
     */
    public static UsageCounters parseUsageCounters(byte[] data) {
        CborOptions options = UsageCounters.OPTIONS;
        CborValue decoded = Helpers.decodeCbor(data, options);
        CborMap map;
        if (decoded instanceof CborMap) {
            map = (CborMap) decoded;
        } else {
            map = null;
        }
        ServiceError error = ServiceError.STORAGE;
        if (map != null) {
            if (Arrays.equals(Helpers.encodeCbor(map, options), data)) {
                Iterable entries = map.entries;
                int capacity = Capacities.capacityFor(CollectionUtil.sizeOrDefault(entries));
                int size = capacity < 16 ? 16 : capacity;
                LinkedHashMap counters = new LinkedHashMap<>(size);
                for (CborEntry entry : (Iterable<CborEntry>) entries) {
                    String name = entry.key.value;
                    if (CounterKeys.KEY_PATTERN.matches(name)) {
                        CborValue value = entry.value;
                        CborInteger count;
                        if (value instanceof CborInteger) {
                            count = (CborInteger) value;
                        } else {
                            count = null;
                        }
                        if (count != null) {
                            long amount = count.value;
                            if (amount >= 0L) {
                                counters.put(name, amount);
                                continue;
                            }
                            Throws.failService(error);
                            return null;
                        }
                        Throws.failService(error);
                        return null;
                    }
                    Throws.failService(error);
                    return null;
                }
                return new UsageCounters(counters);
            }
            Throws.failService(error);
            return null;
        }
        Throws.failService(error);
        return null;
    }

    /**
     * Reads the ten event fields from a map checked against the listed key set. The event type is
     * matched by name, as in the receipt.
     */
    public static ReliableEvent parseEvent(CborValue value) {
        LinkedHashMap map = CborFields.requireMap(value,
                ByteArrays.toSet(new String[]{"eventId", "eventType", "relationId", "transcriptDigest", "controlRef",
                "semanticDigest", "peerPersonId", "peerDeviceId", "createdAt", "validUntil"}), "event");
        String eventId = CborFields.requireString("eventId", map);
        String eventTypeName = CborFields.requireString("eventType", map);
        EventType eventType = (EventType) CborFields.parseEnum(eventTypeName, EventType.ENTRIES, FieldExtractor.INSTANCE,
                "event type");
        String relationId = CborFields.requireString("relationId", map);
        String transcriptDigest = CborFields.requireString("transcriptDigest", map);
        String controlRef = CborFields.requireString("controlRef", map);
        String semanticDigest = CborFields.requireString("semanticDigest", map);
        String peerPersonId = CborFields.requireString("peerPersonId", map);
        String peerDeviceId = CborFields.requireString("peerDeviceId", map);
        long createdAt = CborFields.requireLong("createdAt", map);
        long validUntil = CborFields.requireLong("validUntil", map);
        return new ReliableEvent(eventId, eventType, relationId, transcriptDigest, controlRef, semanticDigest, peerPersonId,
                peerDeviceId, createdAt, validUntil);
    }

    // XORs the first 16 bytes of source into block.
    public static void xorBlock(byte[] block, byte[] source) {
        // Same unrolled loop as xorBlockAt, with offset 0.
        int i = 0;
        do {
            block[i] ^= source[i];
            int i1 = i + 1;
            block[i1] ^= source[i1];
            int i2 = i + 2;
            block[i2] ^= source[i2];
            int i3 = i + 3;
            block[i3] ^= source[i3];
            i += 4;
        } while (i < 16);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts the throw
        // without a throws clause. The declared RuntimeException return type lets callers write
        // throw rethrow(e) where a statement must end the path.
        throw (T) th;
    }

    /** Kotlin's require: a false value fails with IllegalArgumentException. */
    public static void checkArgument(boolean value) {
        // checkArgument, checkFlag, checkPosition and check(boolean) all forward to the same
        // ListFactory.require.
        ListFactory.require(value);
    }

    public static void checkFlag(boolean value) {
        ListFactory.require(value);
    }

    public static void checkPosition(boolean value) {
        ListFactory.require(value);
    }

    /** Signs fields under domain with the member signing key the live config holds, as signPayload does. */
    public static byte[] sign(LiveConfig config, String domain, LongKeyMap fields) {
        // The live config's secretKey must be a SigningKeyPair; otherwise the cast fails.
        return signPayload((SigningKeyPair) config.secretKey, domain, fields);
    }

    /**
     * Sends this device's meeting connection to the relay as an envelope under the session's key.
     * The envelope is an integer-keyed map {0: version, 1: meeting identity, 2: the peer's sealed
     * parameters, 3: transfer id, 4: store key when given}, with key 8 the live config's signature
     * over the rest, labelled like the meeting commit's. The store key copy is wiped afterwards.
     */
    public static HttpResponse connect(Identity meeting, int version, NetworkClient server, RelaySession session,
            LiveConfig config, CborByteString remote, byte[] transferId, byte[] storeKey) {
        try {
            ArrayList pairs = new ArrayList();
            // The pairs are collected in a list so that key 4 can be left out when no store key is
            // given.
            pairs.add(new ValuePair(0, toIntValue(version)));
            pairs.add(new ValuePair(1, new CborByteString(meeting.toBytes())));
            pairs.add(new ValuePair(2, remote));
            pairs.add(new ValuePair(3, new CborByteString(transferId)));
            if (storeKey != null) {
                pairs.add(new ValuePair(4, new CborByteString(storeKey)));
            }
            LongKeyMap fields = encodeMap((ValuePair[]) pairs.toArray(new ValuePair[0]));
            byte[] signature = sign(config, "org.draranex/meeting-connect/signature/1\0", fields);
            // The signature covers keys 0 to 4 and is added afterwards at key 8, leaving keys 5 to
            // 7 empty.
            LinkedHashMap signed = new LinkedHashMap(fields.entries);
            signed.put(new CborKey(8L), new CborByteString(signature));
            byte[] body = CborFields.encodeMap(new LongKeyMap(signed));
            return server.execute(RelayRoute.PUT, body, session.key);
        } finally {
            // The store key is zeroed even when signing or sending throws.
            if (storeKey != null) {
                Arrays.fill(storeKey, (byte) 0);
            }
        }
    }

    public static void check(boolean value) {
        ListFactory.require(value);
    }

    /** A false value fails with the exception of the error's domain. */
    public static void check(boolean value, Enum error) {
        ListFactory.require(value, error);
    }

    /**
     * A negative offset fails ListFactory.require; zero is allowed.
     */
    public static void checkOffset(long offset) {
        ListFactory.require(offset >= 0);
    }

    /** Kotlin's check: a false value fails with IllegalStateException. */
    public static void checkState(boolean value) {
        // Throws IllegalStateException with "Check failed."; failUnreachable and unreachable call
        // it with false.
        if (!value) {
            throw new IllegalStateException("Check failed.");
        }
    }

    /**
     * Always throws. failMissing, failUninitialized and the other null aliases below forward here.
     */
    public static void checkPresent() {
        throw new IllegalStateException("Required value was null.");
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        // Arrays.equals returns true for equal contents or when both arrays are null, and false
        // when only one is null.
        return java.util.Arrays.equals(a, b);
    }

    /** The same as bytesEqual, under Kotlin's name (contentEquals). */
    public static boolean contentEquals(byte[] a, byte[] b) {
        return bytesEqual(a, b);
    }

    /** A big-endian int at off. */
    public static int bigEndianToInt(int off, byte[] bytes) {
        // Gives the same result as readInt32Be, with the same argument order.
        return bytes[off] << 24 | (bytes[off + 1] & 0xff) << 16 | (bytes[off + 2] & 0xff) << 8 | bytes[off + 3] & 0xff;
    }

    /** Reads count big-endian ints from bytes at off into limbs, the last int first. */
    public static void bytesToInts(int off, int count, byte[] bytes, int[] limbs) {
        // The first int read goes to limbs[count - 1]. For count 7, the bytes at off..off+3 fill
        // limbs[6], giving the least-significant-limb-first order that fromBigInteger uses.
        for (int i = 0; i < count; i++) {
            limbs[count - 1 - i] = bigEndianToInt(off + i * 4, bytes);
        }
    }

    // ---- the names callers use for the helpers above ----------------------------------------

    /** A malformed binding: every decoder failure of an integer-keyed map ends here. */
    public static void fail() {
        // throwInvalidBinding always throws ProtocolException3 with INVALID_BINDING.
        throwInvalidBinding();
    }

    public static void failMissing() {
        checkPresent();
    }

    public static void failUninitialized() {
        checkPresent();
    }

    public static void throwMissing() {
        checkPresent();
    }

    public static void throwMissingValue() {
        checkPresent();
    }

    public static void throwNullValue() {
        checkPresent();
    }

    public static void throwNpe() {
        // Throws a NullPointerException with no message, unlike checkPresent.
        throw new NullPointerException();
    }

    public static void throwNullPointer() {
        throw new NullPointerException();
    }

    public static void failUnreachable() {
        checkState(false);
    }

    public static void unreachable() {
        checkState(false);
    }

    public static void requireValid(boolean value) {
        // require with the default INVALID_BINDING code.
        require(value);
    }

    /** A false value fails with the exception of the error's domain. */
    public static void ensure(boolean value, Enum error) {
        // Forwards to check(boolean, Enum); requireCondition does the same.
        check(value, error);
    }

    public static void requireCondition(boolean value, Enum error) {
        check(value, error);
    }

    // Integer-keyed maps: the keys are exactly 0..lastKey.
    public static LongKeyMap parseMap(int maxLength, byte[] data) {
        // parseMap and newReader both decode with the same length cap and checks as decodeMap.
        return decodeMap(maxLength, data);
    }

    public static LongKeyMap newReader(int maxLength, byte[] data) {
        return decodeMap(maxLength, data);
    }

    public static void requireKeys(LongKeyMap map, int lastKey) {
        // requireKeys and the three names after it forward to requireKeysFor.
        requireKeysFor(map, lastKey);
    }

    public static void requireField(LongKeyMap map, int lastKey) {
        requireKeysFor(map, lastKey);
    }

    public static void checkVersion(LongKeyMap map, int lastKey) {
        requireKeysFor(map, lastKey);
    }

    public static void expectArrayLength(LongKeyMap map, int lastKey) {
        requireKeysFor(map, lastKey);
    }

    public static long getLong(LongKeyMap map, int key) {
        // getLong, readLong, readInt and longField all forward to requireLong, so each accepts
        // only an unsigned value up to Long.MAX_VALUE.
        return requireLong(map, key);
    }

    public static long readLong(LongKeyMap map, int key) {
        return requireLong(map, key);
    }

    public static long readInt(LongKeyMap map, int key) {
        return requireLong(map, key);
    }

    public static long longField(LongKeyMap map, int key) {
        return requireLong(map, key);
    }

    public static String getString(LongKeyMap map, int key) {
        // The four text readers forward to requireStringAt.
        return requireStringAt(map, key);
    }

    public static String readString(LongKeyMap map, int key) {
        return requireStringAt(map, key);
    }

    public static String readText(LongKeyMap map, int key) {
        return requireStringAt(map, key);
    }

    public static String stringField(LongKeyMap map, int key) {
        return requireStringAt(map, key);
    }

    public static byte[] getBytes(LongKeyMap map, int key, IntSpan range) {
        // The five byte readers forward to requireBytesAt with an inclusive length range.
        return requireBytesAt(map, key, range);
    }

    public static byte[] readBytes(LongKeyMap map, int key, IntSpan range) {
        return requireBytesAt(map, key, range);
    }

    public static byte[] extractBytes(LongKeyMap map, int key, IntSpan range) {
        return requireBytesAt(map, key, range);
    }

    public static byte[] arrayField(LongKeyMap map, int key, IntSpan range) {
        return requireBytesAt(map, key, range);
    }

    public static byte[] deriveKey(LongKeyMap map, int key, IntSpan range) {
        return requireBytesAt(map, key, range);
    }

    public static byte[] expectBytes(LongKeyMap map, int key, int length) {
        // An IntRange from length to length accepts exactly that many bytes.
        return requireBytesAt(map, key, new IntRange(length, length, 1));
    }

    /** The encoding of the map without its signature field, which the signature covers. */
    public static byte[] signedPrefix(LongKeyMap map, int signatureKey) {
        return CborFields.encodeMap(withoutKey(map, signatureKey));
    }

    // Text-keyed maps.
    public static String getString(String key, LinkedHashMap map) {
        // Text-keyed reads throw RecoveryWireException2 with INVALID_SCHEMA rather than
        // ProtocolException3.
        return requireText(key, map);
    }

    public static byte[] getBytes(LinkedHashMap map, String key, int length) {
        return requireBytesField(map, key, length);
    }

    // CBOR values.
    public static CborUnsigned cborInt(long value) {
        // Each of these wraps a non-negative value; a negative value throws INVALID_BINDING
        // through unsignedValue.
        return unsignedValue(value);
    }

    public static CborUnsigned intOf(long value) {
        return unsignedValue(value);
    }

    public static CborUnsigned intValue(long value) {
        return unsignedValue(value);
    }

    public static CborUnsigned integer(Long value) {
        // A null Long throws NullPointerException on unboxing, before the check runs.
        return unsignedValue(value);
    }

    public static TextValue textOf(String text) {
        return textValue(text);
    }

    public static TextValue linkValue(String text) {
        return textValue(text);
    }

    public static Bytes bytesOf(byte[] bytes) {
        return bytesValue(bytes);
    }

    // Bytes and digests.
    public static byte[] bytesOf(String text) {
        return utf8(text);
    }

    public static byte[] toBytes(String text) {
        return utf8(text);
    }

    public static byte[] encodeUtf8(String text) {
        return utf8(text);
    }

    public static byte[] encodeLabel(String text) {
        return utf8(text);
    }

    public static byte[] concat(byte[]... parts) {
        // Writes the parts in order into a ByteArrayOutputStream. No parts gives an empty array,
        // and a null part throws NullPointerException.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    public static byte[] concatArrays(byte[]... parts) {
        return concat(parts);
    }

    public static byte[] concatBytes(byte[]... parts) {
        return concat(parts);
    }

    public static byte[] combine(byte[]... parts) {
        return concat(parts);
    }

    /** The SHA-256 of the parts, one after another. */
    public static byte[] hash(byte[]... parts) {
        return sha256Of(parts);
    }

    public static byte[] hashParts(byte[]... parts) {
        return sha256Of(parts);
    }

    public static byte[] digest(byte[]... parts) {
        return sha256Of(parts);
    }

    public static String sha256Hex(byte[] data) {
        return hexSha256(data);
    }

    public static ImmutableBytes fixedLength(int length, byte[] bytes) {
        return requireFixedBytes(length, bytes);
    }

    public static ImmutableBytes fixedBytes(int length, byte[] bytes) {
        return requireFixedBytes(length, bytes);
    }

    public static ImmutableBytes wrap(int length, byte[] bytes) {
        return requireFixedBytes(length, bytes);
    }

    public static void validateCounter(long value) {
        // Both names forward to requireUint32, which accepts 1 through 2^32 - 1.
        requireUint32(value);
    }

    public static void validateLong(long value) {
        requireUint32(value);
    }

    // Words in byte arrays.
    public static void putInt(byte[] out, int value, int offset) {
        // putInt and the three names after it write big-endian through writeInt32Be.
        writeInt32Be(out, value, offset);
    }

    public static void setNodeIndex(byte[] address, int value, int offset) {
        writeInt32Be(address, value, offset);
    }

    public static void writeIntBE(byte[] out, int value, int offset) {
        writeInt32Be(out, value, offset);
    }

    public static void intToBigEndian(byte[] out, int value, int offset) {
        writeInt32Be(out, value, offset);
    }

    public static int getInt(int offset, byte[] data) {
        return readInt32Be(offset, data);
    }

    public static int readIntBE(int offset, byte[] data) {
        return readInt32Be(offset, data);
    }

    public static long getLong(int offset, byte[] data) {
        // Reads eight big-endian bytes through readInt64Be.
        return readInt64Be(offset, data);
    }

    public static void writeLongBE(long value, int offset, byte[] out) {
        writeInt64Be(value, offset, out);
    }

    public static void writeLong(long value, int offset, byte[] out) {
        writeInt64Be(value, offset, out);
    }

    public static void putLongBigEndian(long value, int offset, byte[] out) {
        writeInt64Be(value, offset, out);
    }

    public static int littleEndianToInt(int offset, byte[] data) {
        return readInt32Le(offset, data);
    }

    public static int readLeInt(int offset, byte[] data) {
        return readInt32Le(offset, data);
    }

    public static void writeLeInt(byte[] out, int value, int offset) {
        writeInt32Le(out, value, offset);
    }

    public static void longToLittleEndian(long value, int offset, byte[] out) {
        writeInt64Le(value, offset, out);
    }

    // Bit interleaving of binary-field limbs.
    public static long unshuffle(long value) {
        // unshuffle and deinterleave forward to compactBits; the spreading names below forward to
        // spreadBits or spreadWords.
        return compactBits(value);
    }

    public static long deinterleave(long value) {
        return compactBits(value);
    }

    public static long spreadBit(int value) {
        return spreadBits(value);
    }

    public static void spreadLimbs(int count, long[] source, long[] target) {
        spreadWords(count, source, target);
    }

    public static void squareLimbs(int count, long[] source, long[] target) {
        spreadWords(count, source, target);
    }

    public static void expandBits(int count, long[] source, long[] target) {
        spreadWords(count, source, target);
    }

    // Capacities.
    public static int normalizeCapacity(int value) {
        // All three names use nextPowerOfTwo, so 0 and 1 give 1 and negative values are reported.
        return nextPowerOfTwo(value);
    }

    public static int roundCapacity(int value) {
        return nextPowerOfTwo(value);
    }

    public static int roundUpToPowerOfTwo(int value) {
        return nextPowerOfTwo(value);
    }

    public static int toInt(double value) {
        // Rounds with clamping, as roundToInt(double) does.
        return roundToInt(value);
    }

    // Hosts and certificates.
    public static byte[] parseHost(String host) {
        // The parse aliases return null for anything but a dotted-quad IPv4 literal.
        return parseIpv4(host);
    }

    public static byte[] parseAddress(String host) {
        return parseIpv4(host);
    }

    public static byte[] decodeAddress(String host) {
        return parseIpv4(host);
    }

    public static boolean matchesHost(X509Certificate certificate, String host) {
        // Host checks here match IPv4 addresses only, through matchesSanAddress.
        return matchesSanAddress(certificate, host);
    }

    public static boolean matchesHostname(X509Certificate certificate, String host) {
        return matchesSanAddress(certificate, host);
    }

    public static boolean verifyHostname(X509Certificate certificate, String host) {
        return matchesSanAddress(certificate, host);
    }

    // Gift contents.
    public static long parseLong(String text) {
        // Accepts only the canonical positive decimal form that parsePositiveLong requires.
        return parsePositiveLong(text);
    }

    public static void checkTitle(String title) {
        validateTitle(title);
    }

    public static void checkMedia(DocumentType kind, byte[] content, boolean strict) {
        validateContent(kind, content, strict);
    }

    public static void validate(String title, DocumentType kind, int size, String hash) {
        validateContentMeta(title, kind, size, hash);
    }

    public static String keyFor(String giftId) {
        // Gives the same name-based UUID for the same gift id.
        return retainedGiftId(giftId);
    }

    public static String fingerprint(String title, DocumentType kind, int size, String hash) {
        return contentDigest(title, kind, size, hash);
    }

    public static String encodeEntry(String title, DocumentType kind, int size, String hash) {
        return contentDigest(title, kind, size, hash);
    }

    public static String computeFingerprint(DocumentType kind, String title, int size, String hash) {
        // Takes kind before title but passes them to contentDigest in contentDigest's own order.
        return contentDigest(title, kind, size, hash);
    }

    public static Map metadataOf(ImageSource2 source) {
        return mediaFields(source);
    }

    public static HexDigest parseHexDigest(String hex) {
        return parseDigest(hex);
    }

    public static ImageView createScaledImage(Activity activity, int resourceId, int maxDp) {
        return scaledImage(activity, resourceId, maxDp);
    }

    /** A map of the entries in their order, each under its text or integer key. */
    public static Map toMap(CborEntry... entries) {
        LinkedHashMap map = new LinkedHashMap();
        for (CborEntry entry : entries) {
            // A null text key falls back to intKey, so text and integer keys can share one map.
            map.put(entry.key != null ? entry.key : entry.intKey, entry.value);
        }
        return map;
    }

    /** A false value fails the relay exchange with the given protocol error. */
    public static void require(boolean value, ProtocolError error) {
        // Unlike require(boolean, ErrorCode8), this routes through ProtocolFailures.fail with a
        // relay ProtocolError.
        if (!value) {
            ProtocolFailures.fail(error);
        }
    }

    /** An integer-keyed map of the (key, value) pairs, in their order. */
    public static LongKeyMap mapOf(ValuePair... pairs) {
        return buildMap(pairs);
    }

    public static SecretKeyPair parseSecretKeyPair(byte[] data) {
        // Both names read the map, capped at 512 bytes, through decodeKeyPair.
        return decodeKeyPair(data);
    }

    public static SecretKeyPair openKeyPair(byte[] data) {
        return decodeKeyPair(data);
    }

    public static void validateHeaders(EntryList headers, boolean expectRefusal, boolean rejectAll) {
        validateResponseHeaders(headers, expectRefusal, rejectAll);
    }

    public static RecoveryWriteGrantEntry parseWriteGrant(CborValue value) {
        // Takes the embedded-context form, not the byte-string form that parseConsent reads.
        return parseEmbeddedConsent(value);
    }

    public static DurableReliabilityState decodeDurableState(byte[] data) {
        return decodeSnapshot(data);
    }

    public static LongKeyMap encodeMap(ValuePair... pairs) {
        return buildMap(pairs);
    }

    public static CborUnsigned toIntValue(long value) {
        return unsignedValue(value);
    }

    /** The two 97-byte keys of a section, checked to form one pair. */
    public static SecretKeyPair decodeSection(byte[] first, byte[] second) {
        return pairKeys(first, second);
    }
    /**
     * Reads an in-person introduction and checks it against the exchange: an
     * integer-keyed map {0: version 1, 1: role, 2: account id, 3: encryption key, 4: signing key,
     * 5: signature}, signed under "introduction" by the peer's introduction key.
     */
    public static IntroducedPeer parseIntroduction(byte[] introduction, RelayAccount account, int peerRole, PeerIdentity peerRoute,
            PeerKeys peerKeys) {
        LongKeyMap map = decodeMap(4096, introduction);
        // The introduction is at most 4096 bytes, with keys 0 to 5 exactly.
        requireKeys(map, 5);
        byte[] accountId = getBytes(map, 2, new IntInterval(16, 16, 1));
        byte[] encryptionKey = getBytes(map, 3, new IntInterval(32, 32, 1));
        // The id and the encryption key are compared with MessageDigest.isEqual; any mismatch,
        // wrong version or wrong role throws ProtocolException3 with INVALID_BINDING.
        require(getLong(map, 0) == 1L && getLong(map, 1) == peerRole
                && java.security.MessageDigest.isEqual(accountId, account.accountId())
                && java.security.MessageDigest.isEqual(encryptionKey, peerRoute.encryptionKey));
        // The 64-byte signature at key 5 must verify under the peer's signing key over the map
        // encoded without key 5.
        verifyWithLabel(peerKeys.signingKey, "introduction", signedPrefix(map, 5), getBytes(map, 5, new IntInterval(64, 64, 1)));
        // Key 4, the signing key, must be exactly 32 bytes. The original introduction array is
        // passed along as given.
        return new IntroducedPeer(peerRole, accountId, encryptionKey, getBytes(map, 4, new IntInterval(32, 32, 1)), introduction);
    }

    /**
     * Reads a meeting introduction in the form MeetingIntroduction.toBytes writes: a 4-byte
     * version, then the descriptor, device certificate, key, binding, proof and extra bytes, each
     * with a 4-byte big-endian length. Its version and binding are checked by MeetingInvitation.verify.
     */
    public static MeetingIntroduction parseIntroduction(byte[] data, MeetingInvitation header, int role, Route inviter, BootstrapIdentity peer) {
        java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(data);
        try {
            int version = in.getInt();
            byte[][] parts = new byte[6][];
            for (int i = 0; i < parts.length; i++) {
                // A length larger than what remains throws BufferUnderflowException. A negative
                // length passes that test and then fails at array creation with
                // NegativeArraySizeException. The catch below turns both into
                // IllegalArgumentException.
                int partLength = in.getInt();
                if (partLength > in.remaining()) {
                    throw new java.nio.BufferUnderflowException();
                }
                parts[i] = new byte[partLength];
                in.get(parts[i]);
            }
            // Trailing bytes after the sixth part fail require with INVALID_BINDING.
            require(!in.hasRemaining());
            RecoveryAccountDescriptor descriptor = IdentityRecoveryCodec.parseAccountDescriptor(parts[0]);
            // The device certificate is parsed with the descriptor, so the descriptor must be
            // parsed first.
            RecoveryDeviceEpochCertificate contact = IdentityRecoveryCodec.parseDeviceEpochCertificate(parts[1], descriptor);
            // The binding bytes (parts[3]) go to the constructor last, after the proof and extra
            // parts.
            return new MeetingIntroduction(version, descriptor, contact, CborCodec.parse(parts[2]), parts[4], parts[5], parts[3]);
        } catch (java.nio.BufferUnderflowException | NegativeArraySizeException e) {
            throw new IllegalArgumentException("Malformed introduction", e);
        }
    }

    /** Checks an Ed25519 signature over the label's UTF-8 bytes followed by the message. */
    public static void verifyWithLabel(byte[] publicKey, String label, byte[] message, byte[] signature) {
        boolean valid = false;
        // A key or signature of the wrong length leaves valid false, so it fails as
        // INVALID_SIGNATURE instead of throwing from key parsing.
        if (publicKey.length == 32 && signature.length == 64) {
            org.bouncycastle.crypto.signers.Ed25519Signer verifier = new org.bouncycastle.crypto.signers.Ed25519Signer();
            verifier.init(false, new org.bouncycastle.crypto.params.Ed25519PublicKeyParameters(publicKey, 0));
            byte[] labelled = concat(utf8(label), message);
            verifier.update(labelled, 0, labelled.length);
            valid = verifier.verifySignature(signature);
        }
        require(valid, ErrorCode8.INVALID_SIGNATURE);
    }
}
