package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * One relation's control journal entry: the journal revision it was written at and, for each
 * control digest the peer must receive, whether the peer acknowledged it.
 */
public final class ControlEntry {
    public final long revision;
    /** The revision, under the names the coordinators read. */
    public final long version;
    public final long generation;
    public final Map controls;
    /** The same digest map under the names other readers use: flags by digest, members by id. */
    public final Map flags;
    public final Map members;

    public ControlEntry(long revision, Map controls) {
        controls.getClass();
        this.revision = this.version = this.generation = revision;
        this.controls = this.flags = this.members = Collections.unmodifiableMap(controls);
    }

    /** The same revision with another control map. */
    public static ControlEntry withControls(ControlEntry entry, Map controls) {
        return new ControlEntry(entry.revision, controls);
    }

    /** Every control digest the peer must have received. */
    public final Set requirements() {
        return new LinkedHashSet(controls.keySet());
    }

    public final Set controlKeys() {
        return requirements();
    }

    /** The digests not acknowledged yet. */
    public final Set pending() {
        LinkedHashSet pending = new LinkedHashSet();
        for (Object entry : controls.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            if (!Boolean.TRUE.equals(e.getValue())) {
                pending.add(e.getKey());
            }
        }
        return pending;
    }

    public final Set pendingKeys() {
        return pending();
    }

    /** Every control digest the entry still holds. */
    public final Set items() {
        return requirements();
    }

    public final int count() {
        return controls.size();
    }

    /** How far the journal got for this relation: the number of controls written. */
    public final int cursor() {
        return count();
    }

    /**
     * The control demand journal at one revision, as it is stored: the profile, the revision, then
     * each relation in sorted order with its entry revision and its control digests, also sorted,
     * each followed by its acknowledged flag.
     */
    public static byte[] encodeJournal(long revision, Map<String, ControlEntry> entries) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeUTF("DRARANEX-CONTROL-DEMAND-JOURNAL/1");
            out.writeLong(revision);
            out.writeShort(entries.size());
            for (Map.Entry<String, ControlEntry> relation : new TreeMap<>(entries).entrySet()) {
                ControlEntry entry = relation.getValue();
                out.writeUTF(relation.getKey());
                out.writeLong(entry.revision);
                out.writeShort(entry.controls.size());
                for (Object control : new TreeMap(entry.controls).entrySet()) {
                    Map.Entry digest = (Map.Entry) control;
                    out.writeUTF((String) digest.getKey());
                    out.writeBoolean(Boolean.TRUE.equals(digest.getValue()));
                }
            }
            out.flush();
            return buffer.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads what encodeJournal wrote: ValuePair(revision, the entries by relation). */
    public static ValuePair readJournal(byte[] encoded) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(encoded));
            if (encoded.length > 4194304 || !in.readUTF().equals("DRARANEX-CONTROL-DEMAND-JOURNAL/1")) {
                throw new IllegalStateException("Check failed.");
            }
            long revision = in.readLong();
            int count = in.readUnsignedShort();
            if (revision <= 0L || count > 256) {
                throw new IllegalStateException("Check failed.");
            }
            LinkedHashMap entries = new LinkedHashMap();
            for (int i = 0; i < count; i++) {
                String relation = in.readUTF();
                long entryRevision = in.readLong();
                int controlCount = in.readUnsignedShort();
                if (controlCount > 4096) {
                    throw new IllegalStateException("Check failed.");
                }
                LinkedHashMap controls = new LinkedHashMap();
                for (int j = 0; j < controlCount; j++) {
                    String digest = in.readUTF();
                    if (controls.put(digest, in.readBoolean()) != null) {
                        throw new IllegalStateException("Check failed.");
                    }
                }
                if (entries.put(relation, new ControlEntry(entryRevision, controls)) != null) {
                    throw new IllegalStateException("Check failed.");
                }
            }
            // Nothing may follow the last relation.
            if (in.read() != -1) {
                throw new IllegalStateException("Check failed.");
            }
            return new ValuePair(revision, entries);
        } catch (IOException e) {
            throw new IllegalStateException("Check failed.", e);
        }
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof ControlEntry && revision == ((ControlEntry) other).revision && controls.equals(((ControlEntry) other).controls);
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(revision) * 31 + controls.hashCode();
    }

    @Override
    public final String toString() {
        return "ControlEntry(revision=" + revision + ", controls=" + controls.size() + ")";
    }
}
