package unnamed;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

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
