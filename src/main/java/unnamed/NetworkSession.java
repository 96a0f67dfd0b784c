package unnamed;

import android.net.Network;

/**
 * What the scheduler knows about the current default network, under its own monitor. generation
 * advances with every new registration; events from an older one are ignored. The flags describe
 * the network last reported and are cleared when another network takes its place.
 */
public final class NetworkSession {
    public long generation;
    public boolean started;
    public Network network;
    public Object linkProps;
    public Object linkProperties;
    public Object capabilities;
    public boolean available;
    public boolean validated;
    public boolean metered;
    public boolean suspended;
    public boolean roaming;
    public boolean captive;
    public boolean blocked;
    public boolean lost;
    public boolean unavailable;

    public final boolean matches(long id) {
        return started && generation == id;
    }

    public final boolean matchesGeneration(long id) {
        return matches(id);
    }

    /** Forgets the network; the generation stays, so older events stay stale. */
    public final void reset() {
        started = false;
        network = null;
        linkProps = null;
        linkProperties = null;
        capabilities = null;
        available = false;
        validated = false;
        metered = false;
        suspended = false;
        roaming = false;
        captive = false;
        blocked = false;
        lost = false;
        unavailable = false;
    }
}
