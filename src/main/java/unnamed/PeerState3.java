/*
 * Lists nine states a peer can be in; the enum carries no data or behaviour.
 */
package unnamed;

public enum PeerState3 {
    NEEDS_RETURN_ROUTE,
    NOTICE_READY,
    WAITING_PEER,
    UNREACHED,
    VERIFYING,
    CONSENT_REQUIRED,
    FINALIZING,
    CONNECTED,
    CONFLICT;

    private PeerState3() {
    }

}
