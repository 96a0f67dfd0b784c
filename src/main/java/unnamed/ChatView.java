package unnamed;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Recovery link states in which the phones are still exchanging messages, so the app should stay
 * open until they finish.
 */
public final class ChatView {
    public static final Set activeStates = Collections.unmodifiableSet(EnumSet.of(PeerState3.NEEDS_RETURN_ROUTE,
            PeerState3.NOTICE_READY, PeerState3.WAITING_PEER, PeerState3.VERIFYING, PeerState3.FINALIZING));

    private ChatView() {
    }
}
