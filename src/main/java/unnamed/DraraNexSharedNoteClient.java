/*
 * Runs note requests to a relay over connections handed out by a DraraNexRelayClient. Every
 * exchange is gated on a liveness check: the client must be open and the supplied revocation task
 * must answer true. encryptRequest builds request bytes, exchange sends them and parses the reply,
 * and requestToken and createSession check the parsed route type and leases. createSession opens
 * the sealed note and registers the resulting ReceivedNote in sessionHandles, and with its
 * connection in attachments. close tears down attachments, then the relay client, then the notes,
 * and buffers holding keys, requests and responses are zeroed once used.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DraraNexSharedNoteClient implements AutoCloseable {
    /**
     * Called by isAllowed on each check; it must yield a Boolean or a ResultFailureValue, which
     * counts as false.
     */
    public final ResourceCallTask revocationCheck;
    /**
     * Built with a supplier bound to current(); createSession asks it for one connection per call
     * through fetchNote with the record's slot.
     */
    public final DraraNexRelayClient sessions;
    /**
     * Always true, so createSession always registers the new note in attachments and hands the
     * connection over.
     */
    public final boolean allowsNewSessions = true;
    /**
     * Holds the ReceivedNote objects made by createSession; the size check there caps it at 16
     * entries, and close closes and clears them.
     */
    public final ConcurrentHashMap.KeySetView sessionHandles = ConcurrentHashMap.newKeySet();
    /**
     * Maps each ReceivedNote to the AsyncResourceSession that owns its connection; createSession
     * refuses a record that any of these canServe.
     */
    public final ConcurrentHashMap attachments = new ConcurrentHashMap();
    /**
     * Cleared only by close; once false, isAllowed answers false without calling the revocation
     * task.
     */
    public final AtomicBoolean open = new AtomicBoolean(true);

    public DraraNexSharedNoteClient(RelaySession2 relaySession2, ResourceCallTask resourceCallTask) {
        relaySession2.getClass();
        this.revocationCheck = resourceCallTask;
        this.sessions = new DraraNexRelayClient(relaySession2, new SwitchSupplier(0, this, DraraNexSharedNoteClient.class, "current", "current()Z", 0), 0);
    }

    /**
     * defaults is a bitmask that swaps arguments for defaults: bit 4 drops noteCustody, 8 drops
     * noteLease, 16 drops noteLease2, and 32 replaces extra with 32 zero bytes. The callers in
     * this class pass 60 (4+8+16+32), so for them the key comes from copySecret, the lease key is
     * 16 zero bytes and extra is 32 zero bytes.
     */
    public static byte[] encryptRequest(DraraNexSharedNoteClient client, int type, CustodyRecord custodyRecord, NoteCustody noteCustody, NoteLease noteLease, NoteLease noteLease2, byte[] extra, int defaults) {
        if ((defaults & 4) != 0) {
            noteCustody = null;
        }
        if ((defaults & 8) != 0) {
            noteLease = null;
        }
        if ((defaults & 16) != 0) {
            noteLease2 = null;
        }
        if ((defaults & 32) != 0) {
            extra = new byte[32];
        }
        client.getClass();
        // key and secret are zeroed after building on both the success and the failure path, so
        // the caller receives only the built bytes.
        byte[] key = noteCustody != null ? noteCustody.custodyKey() : custodyRecord.copySecret();
        byte[] secret = custodyRecord.copySecret();
        try {
            byte[] keyId = custodyRecord.keyId();
            // noteLease wins over noteLease2; when neither is given, 16 zero bytes stand in as the
            // lease key.
            NoteLease activeLease = noteLease == null ? noteLease2 : noteLease;
            byte[] leaseKey = activeLease != null ? activeLease.copyKey() : new byte[16];
            // Only type 1 carries a SHA-256 of the secret; other types send 32 zero bytes in that
            // place.
            byte[] digest = type == 1 ? RelayProtocol2.sha256(secret) : new byte[32];
            byte[] noteBytes = TableProtocol.buildNoteBytes(type, keyId, key, leaseKey, digest, noteLease, noteLease2, null, extra, 128);
            Arrays.fill(key, 0, key.length, (byte) 0);
            Arrays.fill(secret, 0, secret.length, (byte) 0);
            return noteBytes;
        } catch (Throwable error) {
            Arrays.fill(key, 0, key.length, (byte) 0);
            Arrays.fill(secret, 0, secret.length, (byte) 0);
            throw error;
        }
    }

    /**
     * Accepts only a frame whose route type equals code and whose primary lease serializes to the
     * same bytes as noteLease. Any other frame ends in failWith(PROTOCOL) followed by throw null,
     * so control never passes a failed check.
     */
    public static void verifyAck(CertificateBase certificateBase, int code, NoteLease noteLease) {
        ParsedRecord ackFrame = (ParsedRecord) certificateBase.frame;
        if (ackFrame.routeType != code) {
            RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
            throw null;
        }
        NoteLease lease = ackFrame.primary;
        if (lease != null && Arrays.equals(lease.toBytes(), noteLease.toBytes())) {
            return;
        }
        RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
        throw null;
    }

    /**
     * Sends a type 5 request and returns the reply's lease with how long it is still valid, or
     * null when the reply carries no primary lease.
     */
    public final NoteAvailability requestToken(RelayConnection relayConnection, CustodyRecord custodyRecord, NoteLease noteLease) {
        long startNanos = System.nanoTime();
        byte[] request = encryptRequest(this, 5, custodyRecord, null, null, null, null, 60);
        CertificateBase response = exchange(relayConnection, request, null);
        byte[] responseBytes = (byte[]) response.bytes;
        try {
            ParsedRecord ackFrame = (ParsedRecord) response.frame;
            // Only route types 4 and 6 are accepted; type 6 also needs a matching secondary lease
            // when noteLease is given.
            if (!ByteArrays.setOf(new Integer[]{4, 6}).contains(Integer.valueOf(ackFrame.routeType))) {
                RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                throw null;
            }
            int code = ackFrame.routeType;
            boolean confirmable = true;
            if (code == 6 && noteLease != null) {
                NoteLease confirmLease = ackFrame.secondary;
                if (confirmLease == null || !Arrays.equals(confirmLease.toBytes(), noteLease.toBytes())) {
                    RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                    throw null;
                }
            }
            NoteLease lease = ackFrame.primary;
            if (lease == null) {
                return null;
            }
            // Validity is the lifetime the relay reports minus the local round-trip time, in
            // milliseconds. Example: expiresAt 90000 and sequence 30000 give 60000; after 250 ms
            // have elapsed, validity is 59750, inside the accepted range of 1 to 7200000. A lease
            // that is used up, or longer than that range, fails with TIMEOUT.
            long remaining = lease.expiresAt - ackFrame.sequence;
            long elapsedMillis = (System.nanoTime() - startNanos) / 1000000;
            long validity = remaining - elapsedMillis;
            if (1 > validity || validity >= 7200001) {
                RelayProtocol2.failWith(ConnectionErrorCode.TIMEOUT);
                throw null;
            }
            // confirmable ends up true only for route type 6.
            NoteAvailability noteAvailability = new NoteAvailability(lease, validity, code != 6 ? false : confirmable);
            if (responseBytes != null) {
                Arrays.fill(responseBytes, 0, responseBytes.length, (byte) 0);
            }
            return noteAvailability;
        } finally {
            if (responseBytes != null) {
                Arrays.fill(responseBytes, 0, responseBytes.length, (byte) 0);
            }
        }
    }

    @Override
    public final void close() {
        this.open.set(false);
        ConcurrentHashMap concurrentHashMap = this.attachments;
        Collection collection = concurrentHashMap.values();
        collection.getClass();
        for (Object session : ListUtil.toList(collection)) {
            ((AsyncResourceSession) session).close();
        }
        concurrentHashMap.clear();
        this.sessions.close();
        Collection handles = this.sessionHandles;
        handles.getClass();
        for (Object receivedNote : ListUtil.toList(handles)) {
            ((ReceivedNote) receivedNote).close();
        }
        handles.clear();
    }

    public final void requireAllowed() {
        if (!isAllowed()) {
            RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
            throw null;
        }
    }

    /**
     * open is checked first, so a closed client never calls the revocation task. A result that is
     * neither Boolean nor ResultFailureValue fails the cast with ClassCastException.
     */
    public final boolean isAllowed() {
        Object result;
        if (this.open.get()) {
            try {
                // A revocation check that throws or yields ResultFailureValue counts as not allowed.
                result = this.revocationCheck.call();
            } catch (Throwable error) {
                result = new ResultFailureValue(error);
            }
            if (result instanceof ResultFailureValue) {
                result = Boolean.FALSE;
            }
            if (((Boolean) result).booleanValue()) {
                return true;
            }
        }
        return false;
    }

    /** The liveness check its tasks bind to: the same as isAllowed. */
    public final boolean current() {
        return isAllowed();
    }

    public final String toString() {
        return "DraraNexSharedNoteClient(REDACTED)";
    }

    /**
     * Liveness is checked before the send and again after it, so a revocation during the round
     * trip discards the reply. The request is zeroed whether the send succeeds or throws. The raw
     * frame in reply.first is wiped once parsed. The body in reply.second is wiped here only on
     * failure; on success it goes to the caller inside the returned CertificateBase, and the
     * callers in this class zero it after use.
     */
    public final CertificateBase exchange(RelayConnection relayConnection, byte[] request, byte[] payload) {
        requireAllowed();
        ValuePair reply;
        try {
            reply = relayConnection.send(request, payload);
        } catch (Throwable error) {
            ByteArrays.wipe(request);
            throw error;
        }
        Arrays.fill(request, 0, request.length, (byte) 0);
        try {
            requireAllowed();
            return new CertificateBase(TableProtocol.parseRecord((byte[]) reply.first), (byte[]) reply.second, 17);
        } catch (Exception e) {
            byte[] body = (byte[]) reply.second;
            if (body != null) {
                Arrays.fill(body, 0, body.length, (byte) 0);
            }
            throw e;
        } finally {
            ByteArrays.wipe((byte[]) reply.first);
        }
    }

    /**
     * synchronized, so that among concurrent calls the capacity and duplicate checks and the
     * registration that follows run as one step. Before any network traffic it checks, in order:
     * the record is enabled, the client is allowed, there are fewer than 16 notes, no attachment
     * already serves the record, the slots match, and the key id equals the context secret.
     * Returns null when the relay answers with route type 4.
     */
    public final synchronized ReceivedNote createSession(CustodyRecord custodyRecord, NoteContext noteContext, IdentityKeyPair identityKeyPair) {
        if (!custodyRecord.enabled) {
            RelayProtocol2.failWith(ConnectionErrorCode.CONFIG);
            throw null;
        }
        requireAllowed();
        if (this.sessionHandles.size() >= 16) {
            RelayProtocol2.failWith(ConnectionErrorCode.CAPACITY);
            throw null;
        }
        Collection collection = this.attachments.values();
        collection.getClass();
        if (!collection.isEmpty()) {
            Iterator it = collection.iterator();
            while (it.hasNext()) {
                if (((AsyncResourceSession) it.next()).canServe(custodyRecord)) {
                    RelayProtocol2.failWith(ConnectionErrorCode.CAPACITY);
                    throw null;
                }
            }
        }
        if (custodyRecord.slot != noteContext.slot) {
            RelayProtocol2.failWith(ConnectionErrorCode.CONFIG);
            throw null;
        }
        byte[] keyId = custodyRecord.keyId();
        byte[] secret = noteContext.secret;
        // The comparison is made against a copy of the secret, so the context's array is only
        // read.
        if (!Arrays.equals(keyId, Arrays.copyOf(secret, secret.length))) {
            RelayProtocol2.failWith(ConnectionErrorCode.CONFIG);
            throw null;
        }
        // The connection is closed on every exit unless handedOver is set, including the route
        // type 4 case that returns null.
        RelayConnection connection = this.sessions.fetchNote(custodyRecord.slot);
        // Once registered as an attachment, the connection is owned by it and must stay open.
        boolean handedOver = false;
        ReceivedNote receivedNote;
        try {
            long startNanos = System.nanoTime();
            byte[] request = encryptRequest(this, 3, custodyRecord, null, null, null, null, 60);
            CertificateBase response = exchange(connection, request, null);
            try {
                ParsedRecord ackFrame = (ParsedRecord) response.frame;
                int code = ackFrame.routeType;
                if (code == 4) {
                    receivedNote = null;
                } else {
                    if (code != 3) {
                        RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                        throw null;
                    }
                    NoteLease lease = ackFrame.primary;
                    if (lease == null) {
                        RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                        throw null;
                    }
                    NoteLease confirmLease = ackFrame.secondary;
                    if (confirmLease == null) {
                        RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                        throw null;
                    }
                    byte[] bytes = (byte[]) response.bytes;
                    if (bytes == null) {
                        RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                        throw null;
                    }
                    // The body must be exactly 265216 bytes: a 2048-byte header followed by 263168
                    // sealed bytes, which are split apart below.
                    if (bytes.length != 265216) {
                        RelayProtocol2.failWith(ConnectionErrorCode.PROTOCOL);
                        throw null;
                    }
                    // The lifetime in milliseconds is scaled to nanoseconds and added to the local
                    // start time. Example: expiresAt minus sequence of 30000 gives a deadline
                    // 30000000000 ns after startNanos. The check subtracts before comparing, which
                    // stays correct even when nanoTime wraps.
                    long deadline = (lease.expiresAt - ackFrame.sequence) * 1000000L + startNanos;
                    if (System.nanoTime() - deadline >= 0L) {
                        RelayProtocol2.failWith(ConnectionErrorCode.TIMEOUT);
                        throw null;
                    }
                    byte[] sealed = ByteArrays.copyOfRange(bytes, 2048, bytes.length);
                    byte[] header = ByteArrays.copyOfRange(bytes, 0, 2048);
                    SecretBundle noteBundle;
                    try {
                        SecureRandom secureRandom = NoteCrypto2.RANDOM;
                        // The task passed to openNote is bound to current(), so liveness can be
                        // queried while the note is being opened.
                        noteBundle = NoteCrypto2.openNote(sealed, header, noteContext, confirmLease, lease, identityKeyPair, ackFrame.sequence, new ResourceCallTask(0, this, DraraNexSharedNoteClient.class, "current", "current()Z", 28));
                    } catch (Throwable error) {
                        Arrays.fill(sealed, 0, sealed.length, (byte) 0);
                        Arrays.fill(header, 0, header.length, (byte) 0);
                        throw error;
                    }
                    Arrays.fill(sealed, 0, sealed.length, (byte) 0);
                    Arrays.fill(header, 0, header.length, (byte) 0);
                    // The note gets the same deadline, plus another task bound to current().
                    receivedNote = new ReceivedNote(noteBundle, deadline, new ResourceCallTask(0, this, DraraNexSharedNoteClient.class, "current", "current()Z", 29), new ClientAction(16, this));
                    try {
                        // Registering hands the connection to the new AsyncResourceSession, whose
                        // tasks call the note's allowed and close.
                        if (this.allowsNewSessions) {
                            this.attachments.put(receivedNote, new AsyncResourceSession(custodyRecord, lease, connection, new ResourceCallTask(0, receivedNote, ReceivedNote.class, "allowed", "allowed()Z", 26), new ResourceCallTask(0, receivedNote, ReceivedNote.class, "close", "close()V", 27), new ActionTask(this, custodyRecord, 25), new StepDispatcher(this, confirmLease, 7)));
                            handedOver = true;
                        }
                        // Once added, the note counts toward the limit of 16; if it is not valid,
                        // it is closed and the failure propagates.
                        this.sessionHandles.add(receivedNote);
                        if (!receivedNote.isValid()) {
                            RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
                            throw null;
                        }
                    } catch (Exception e) {
                        receivedNote.close();
                        throw e;
                    }
                }
            } catch (Throwable error) {
                byte[] body = (byte[]) response.bytes;
                if (body != null) {
                    Arrays.fill(body, 0, body.length, (byte) 0);
                }
                throw error;
            }
            byte[] body = (byte[]) response.bytes;
            if (body != null) {
                Arrays.fill(body, 0, body.length, (byte) 0);
            }
        } catch (Throwable error) {
            if (!handedOver) {
                connection.close();
            }
            throw error;
        }
        if (!handedOver) {
            connection.close();
        }
        return receivedNote;
    }
}
