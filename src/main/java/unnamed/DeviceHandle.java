package unnamed;

import java.util.Set;

/**
 * A device's handle in the relay roster: the device name and the peer names it accepts. The
 * listed peers match, and a handle that lists none allows any peer.
 */
public final class DeviceHandle {
    public final String name;
    public final Set accepted;

    public DeviceHandle(String name, Set accepted) {
        this.name = name;
        this.accepted = accepted;
    }

    public final boolean matches(String candidate) {
        return this.accepted.contains(candidate);
    }

    public final boolean allowsAny() {
        return this.accepted.isEmpty();
    }

    /** Whether the peer may use this device: it is listed, or any peer is allowed. */
    public final boolean accepts(String peer) {
        return matches(peer) || allowsAny();
    }
}
