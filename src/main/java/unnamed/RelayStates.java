/*
 * Groups five PeerState3 values into ACTIVE_STATES, which ByteArrays.toSet builds once at class
 * load.
 */
package unnamed;

import java.util.Set;

public abstract class RelayStates {
    public static final Set ACTIVE_STATES;

    static {
        ACTIVE_STATES = ByteArrays.toSet(new PeerState3[] { PeerState3.NEEDS_RETURN_ROUTE, PeerState3.NOTICE_READY, PeerState3.WAITING_PEER, PeerState3.VERIFYING, PeerState3.FINALIZING });
    }
}
