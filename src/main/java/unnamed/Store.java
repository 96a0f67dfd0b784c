package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A key-value store kept in an encrypted store: each key is one record whose payload is the value.
 * Reads hand out copies; every write is one commit, and a commit the store refuses fails with
 * STORAGE.
 */
public final class Store implements AutoCloseable {
    /** The record type of the values kept here. */
    public static final String VALUE_TYPE = "value";

    public final EncryptedStore backing;

    public Store(EncryptedStore backing) {
        this.backing = backing;
    }

    private List records() {
        synchronized (this.backing.lock) {
            return new ArrayList(this.backing.entries);
        }
    }

    private StoredRecord find(String key) {
        for (Object item : this.records()) {
            if (((StoredRecord) item).name.equals(key)) {
                return (StoredRecord) item;
            }
        }
        return null;
    }

    public boolean contains(String key) {
        return this.find(key) != null;
    }

    /** A copy of the value stored under key, or null when there is none. */
    public byte[] read(String key) {
        StoredRecord record = this.find(key);
        return record != null ? record.getPayload() : null;
    }

    public byte[] get(String key) {
        return this.read(key);
    }

    public byte[] readEntry(String key) {
        return this.read(key);
    }

    /** A copy of a secret kept under key; the caller wipes it after use. */
    public byte[] readSecret(String key) {
        return this.read(key);
    }

    /** Whether a marker record is stored under key. */
    public boolean hasFlag(String key) {
        return this.contains(key);
    }

    /** Every key starting with prefix, with a copy of its value, as ValuePair(key, bytes), in store order. */
    public ArrayList listKeys(String prefix) {
        ArrayList found = new ArrayList();
        for (Object item : this.records()) {
            StoredRecord record = (StoredRecord) item;
            if (record.name.startsWith(prefix)) {
                found.add(new ValuePair(record.name, record.getPayload()));
            }
        }
        return found;
    }

    public ArrayList listByPrefix(String prefix) {
        return this.listKeys(prefix);
    }

    public ArrayList listWithPrefix(String prefix) {
        return this.listKeys(prefix);
    }

    public void put(String key, byte[] value) {
        this.writeBatch(Collections.emptySet(), Collections.singletonList(new ValuePair(key, value)), new MonotonicClock2(8));
    }

    /**
     * Records a request about to go out on a route: its body is kept as the route's last request.
     * The auth header is a secret and is not kept.
     */
    public void record(RelayRoute route, byte[] body, byte[] auth) {
        this.put("request-".concat(route.name()), body);
    }

    public void storeBytes(String key, byte[] value) {
        this.put(key, value);
    }

    /** Writes one value in its own commit, which goes through only while check holds. */
    public void writeEntry(String key, byte[] value, Task check) {
        this.writeBatch(Collections.emptySet(), Collections.singletonList(new ValuePair(key, value)), check);
    }

    /**
     * Removes the keys in deletes (each must be present) and writes each ValuePair(key, bytes) of
     * writes, replacing a value already stored under that key, in one commit that goes through only
     * while check holds.
     */
    public void writeBatch(Set deletes, List writes, Task check) {
        LinkedHashSet removed = new LinkedHashSet(deletes);
        ArrayList replacements = new ArrayList();
        for (Object item : writes) {
            ValuePair write = (ValuePair) item;
            String key = (String) write.first;
            if (this.contains(key)) {
                removed.add(key);
            }
            replacements.add(new StoredRecord(key, VALUE_TYPE, Collections.emptyMap(), (byte[]) write.second));
        }
        CommitOutcome outcome = this.backing.open(removed, replacements, check);
        if (outcome != CommitOutcome.COMMITTED && outcome != CommitOutcome.ALREADY_COMMITTED) {
            throw new CborException(ErrorCode2.STORAGE);
        }
    }

    public void update(Set deletes, List writes, Task check) {
        this.writeBatch(deletes, writes, check);
    }

    @Override
    public void close() {
        this.backing.close();
    }
}
