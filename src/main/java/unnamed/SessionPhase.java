/*
 * Eight ordered session phases, from EMPTY to ACTIVE, each with a code equal to its ordinal
 * position.
 */
package unnamed;

public enum SessionPhase {
    EMPTY(0),
    OFFER_ISSUED(1),
    REQUEST_AUTHENTICATED(2),
    RETURN_OBSERVED(3),
    REQUEST_COMMITTED(4),
    ACCEPT_COMMITTED(5),
    ACK_COMMITTED(6),
    ACTIVE(7);

    public static final ChannelRegistry byCode = new ChannelRegistry(5);
    public final int code;

    SessionPhase(int i) {
        this.code = i;
    }
}
