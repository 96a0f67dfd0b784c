package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * The relay roster as an index: roster entries by member name and device handles by device name,
 * together with the basis the roster was read from. The maps are read-only views.
 */
public final class RosterIndex {
    public final Basis basis;
    public final Map entries;
    public final Map handles;

    public RosterIndex(Basis basis, Map entries, Map handles) {
        basis.getClass();
        this.basis = basis;
        this.entries = Collections.unmodifiableMap(entries);
        this.handles = Collections.unmodifiableMap(handles);
    }

    public final RosterEntry find(String name) {
        return (RosterEntry) entries.get(name);
    }

    public final boolean contains(String name) {
        return entries.containsKey(name);
    }

    public final DeviceHandle lookup(String deviceName) {
        return (DeviceHandle) handles.get(deviceName);
    }

    @Override
    public final String toString() {
        return "RosterIndex(entries=" + entries.size() + ", handles=" + handles.size() + ")";
    }
}
