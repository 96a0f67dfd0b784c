package unnamed;

import java.util.HashSet;

/**
 * A relation lease held by a RelationCoordinator: the ticket it was opened for, its control
 * session and the peer instance (the lease digest), with the control bodies already sent, the
 * recovery grant last applied, and the expiry and round (the demand's version) it was last
 * renewed with.
 */
public final class Lease {
    public final Key5 key;
    public final ControlSession session;
    public final String instance;
    public final HashSet sentBodies = new HashSet();
    public String appliedGrant;
    public Long expiry;
    public long round;
    // The quiet request waiting to be acknowledged and the demand whose release is pending.
    public ControlMessage quietRequest;
    public ControlDemand pendingRelease;
    // The ticket is the key; the instance also names the lease's owner and stream.
    public final Key5 ticket;
    public final String owner;
    public final String streamId;
    /** The session as the port its acknowledgements arrive on. */
    public final MessagePort port;

    public Lease(Key5 key, ControlSession session, String instance) {
        this.key = this.ticket = key;
        this.session = session;
        this.port = new MessagePort(session);
        this.instance = this.owner = this.streamId = instance;
    }
}
