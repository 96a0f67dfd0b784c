package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The session's record host: it binds each pairing to the controller it was made for, keeps the
 * state records written under that binding (PREPARED, SHARED_BODY...) with a copy of their bytes,
 * and keeps the note outbox entry of each table. Binding, checks and writes happen under
 * {@link #lock}, which callers also hold around their own check.
 */
public final class ConditionHost {
    public final Object lock = new Object();
    public final Object stateLock = lock;
    public final String id;
    public final Set waiters = ConcurrentHashMap.newKeySet();
    public final Set handlers = ConcurrentHashMap.newKeySet();
    public final ConcurrentHashMap sessions = new ConcurrentHashMap();
    private final AtomicLong generation = new AtomicLong();
    private final Map<PairHolder, Controller> bindings = new LinkedHashMap<>();
    private final Map<String, Record> records = new LinkedHashMap<>();
    private final Map<String, SocialNoteOutbox> outboxes = new LinkedHashMap<>();
    private volatile Object subject;
    private volatile ParameterSet2 parameters;
    private volatile Object flag;
    private volatile boolean closed;

    /** The table store the host reads revisions from (a VersionTable), once one is attached. */
    public volatile StoreRef store;
    /** The relays of the account, once attached; none counts as no lease. */
    public volatile RelayRegistry relays;
    /** Loads of a table's items run one at a time. */
    public final Limiter limiter = new Limiter(1);

    public ConditionHost(String id) {
        this.id = id;
    }

    /** One state record: the state, the controller and generation it was written under, its bytes. */
    public static final class Record {
        public final String state;
        public final Controller controller;
        public final Object generation;
        public final Object kind;
        public final Object label;
        public final byte[] bytes;

        Record(String state, Controller controller, Object generation, Object kind, Object label, byte[] bytes) {
            this.state = state;
            this.controller = controller;
            this.generation = generation;
            this.kind = kind;
            this.label = label;
            this.bytes = bytes;
        }
    }

    public final String localId() {
        return id;
    }

    public final String currentId() {
        return id + ":" + generation.get();
    }

    public final long currentGeneration() {
        return generation.get();
    }

    public final boolean isReady() {
        return !closed;
    }

    public final boolean evaluate() {
        return isReady();
    }

    /** True while the pairing is still bound to a controller of this host. */
    public final boolean evaluate(PairHolder pair) {
        synchronized (lock) {
            return isReady() && bindings.containsKey(pair);
        }
    }

    public final boolean contains(Controller controller) {
        synchronized (lock) {
            return bindings.containsValue(controller);
        }
    }

    public final boolean accepts(Controller controller) {
        return isReady() && contains(controller);
    }

    public final boolean accepts(RecordEntry record) {
        return record != null && accepts(record.controller);
    }

    /** A session is live while it is not closed and the host is ready. */
    public final boolean isLive(SessionEntry session) {
        return !session.closed && isReady();
    }

    /** Binds the pairing to the controller; a pairing already bound to another one is refused. */
    public final void bind(PairHolder pair, Controller controller) {
        synchronized (lock) {
            if (closed) {
                throw new IllegalStateException("Check failed.");
            }
            Controller bound = bindings.get(pair);
            if (bound != null && bound != controller) {
                throw new IllegalStateException("Pairing bound to another table");
            }
            if (bound == null) {
                bindings.put(pair, controller);
                generation.incrementAndGet();
            }
        }
    }

    public final void ensureBound(PairHolder pair, Controller controller) {
        bind(pair, controller);
    }

    public final void verifyPairing(PairHolder pair, Controller controller) {
        bind(pair, controller);
    }

    public final void unbind(PairHolder pair) {
        synchronized (lock) {
            if (bindings.remove(pair) != null) {
                generation.incrementAndGet();
            }
        }
    }

    /** Writes a state record when the check still holds; a copy of the bytes is kept. */
    public final void recordState(String state, Controller controller, Object generation, Object kind, Object label,
            byte[] bytes, Supplier check) {
        synchronized (lock) {
            if (!contains(controller) || !Boolean.TRUE.equals(check.get())) {
                throw new IllegalStateException("Check failed.");
            }
            Record previous = records.put(kind + "/" + label,
                    new Record(state, controller, generation, kind, label, Arrays.copyOf(bytes, bytes.length)));
            if (previous != null) {
                Arrays.fill(previous.bytes, (byte) 0);
            }
        }
    }

    public final void storeBlobState(String state, Controller controller, Object generation, Object kind, Object label,
            byte[] bytes, Supplier check) {
        recordState(state, controller, generation, kind, label, bytes, check);
    }

    public final void sendRecord(String state, Controller controller, Object generation, Object kind, Object label,
            byte[] bytes, Supplier check) {
        recordState(state, controller, generation, kind, label, bytes, check);
    }

    public final Record findRecord(Object kind, Object label) {
        synchronized (lock) {
            return records.get(kind + "/" + label);
        }
    }

    /**
     * Opens the custody record a blob carries for a pairing bound to the blob's recipient: its
     * wrapped bytes and tag are AES-GCM sealed, with salt as the nonce, under the secret that the
     * blob's PREPARED record ends with. The record is a 4-byte slot, a 1-byte enabled flag, the
     * 32-byte key id and the 32-byte secret.
     */
    public final CustodyRecord openRecord(EncryptedBlob blob, PairHolder pair) {
        byte[] key;
        synchronized (lock) {
            Record record = records.get(blob.kind + "/" + blob.label);
            if (bindings.get(pair) != blob.recipient || record == null || record.controller != blob.recipient
                    || record.bytes.length < 32) {
                throw new IllegalStateException("Check failed.");
            }
            key = Arrays.copyOfRange(record.bytes, record.bytes.length - 32, record.bytes.length);
        }
        byte[] plain = null;
        try {
            plain = NoteCrypto2.aesGcm(javax.crypto.Cipher.DECRYPT_MODE, key, blob.salt, ByteArrays.EMPTY,
                    ByteArrays.concat(blob.wrapped, blob.tag));
            if (plain.length != 69) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            byte[] keyId = Arrays.copyOfRange(plain, 5, 37);
            byte[] secret = Arrays.copyOfRange(plain, 37, 69);
            try {
                return new CustodyRecord(java.nio.ByteBuffer.wrap(plain).getInt(0), plain[4] != 0, keyId, secret);
            } finally {
                Arrays.fill(keyId, (byte) 0);
                Arrays.fill(secret, (byte) 0);
            }
        } finally {
            Arrays.fill(key, (byte) 0);
            if (plain != null) {
                Arrays.fill(plain, (byte) 0);
            }
        }
    }

    public final SocialNoteOutbox findOutbox(String tableId) {
        synchronized (lock) {
            return outboxes.get(tableId);
        }
    }

    public final void putOutbox(SocialNoteOutbox outbox) {
        synchronized (lock) {
            outboxes.put(outbox.tableId, outbox);
        }
    }

    /**
     * Clears the table's outbox entry for the note (any entry when noteId is null), but only while
     * the check still holds.
     */
    public final void updateOutbox(String tableId, String noteId, Supplier stillCurrent) {
        synchronized (lock) {
            if (!Boolean.TRUE.equals(stillCurrent.get())) {
                return;
            }
            SocialNoteOutbox current = outboxes.get(tableId);
            if (current != null && (noteId == null || noteId.equals(current.noteId))) {
                outboxes.remove(tableId);
            }
        }
    }

    public final void setSubject(Object subject, ParameterSet2 parameters) {
        this.subject = subject;
        this.parameters = parameters;
    }

    public final boolean matchesSubject(Object subject) {
        return subject != null && subject.equals(this.subject);
    }

    public final boolean matchesParameters(ParameterSet2 parameters) {
        return parameters != null && parameters.equals(this.parameters);
    }

    /** Sets the flag value conditions must carry, as setSubject sets the subject. */
    public final void setFlag(Object flag) {
        this.flag = flag;
    }

    public final boolean allowsFlag(Object value) {
        return value != null && value.equals(this.flag);
    }

    public final void close() {
        synchronized (lock) {
            closed = true;
            bindings.clear();
            for (Record record : records.values()) {
                Arrays.fill(record.bytes, (byte) 0);
            }
            records.clear();
            outboxes.clear();
        }
    }
}
