/*
 * Kind 0 reads the blocked-contacts value as a table membership. Any other kind follows the
 * registry to the key's lane, its pairing coordinator and the stream state for the key, and takes
 * the resource from the lease it finds there.
 */
package unnamed;

/**
 * Resolves a contact's table status (kind 0), or hands over the resource of a granted lease of
 * the contact's active stream.
 */
public final class StatusResolver implements Task {
    public final int kind;
    public final AppSession model;
    public final Key5 target;

    public StatusResolver(AppSession appModel, Key5 key5, int i) {
        this.kind = i;
        this.model = appModel;
        this.target = key5;
    }

    @Override
    public final Object run() {
        switch (this.kind) {
            case 0: {
                AppSession appModel = this.model;
                Key5 key5 = this.target;
                StateHolder blockedContacts = appModel.blockedContacts;
                String id = key5.id;
                TableMembership membership = (TableMembership) blockedContacts.value;
                // Current is checked before pending, so an id in both sets reports CURRENT_TABLE;
                // an id in neither set is a plain CONTACT.
                return membership.current.contains(id) ? ContactState.CURRENT_TABLE
                        : membership.pending.contains(id) ? ContactState.PENDING : ContactState.CONTACT;
            }
            default: {
                AppSession appModel2 = this.model;
                Key5 key52 = this.target;
                NotifyRouter registry3 = appModel2.registry;
                AsyncProvider resource = null;
                if (registry3 != null) {
                    Lane outboundQueue = (Lane) registry3.originSessions.get(key52.id);
                    if (outboundQueue != null) {
                        PairCoordinator queue = outboundQueue.pairing;
                        if (queue != null) {
                            StreamState streamState = (StreamState) queue.activeSessions.get(key52);
                            if (streamState != null) {
                                // The stream state's monitor is taken before the lease's, and both
                                // are held while the lease changes.
                                synchronized (streamState) {
                                    // A lease is handed over only while the stream is closing and
                                    // the coordinator still reports the key as active.
                                    if (streamState.closing && queue.isActive(key52)) {
                                        OfferLease lease = streamState.window;
                                        if (lease != null) {
                                            synchronized (lease) {
                                                // The state moves from GRANTED to TRANSFERRED under
                                                // the lease lock, so running this path again for the
                                                // same lease returns null rather than the resource a
                                                // second time.
                                                if (lease.state == TransferState.GRANTED && !lease.isExpired()) {
                                                    lease.state = TransferState.TRANSFERRED;
                                                    lease.recordState("TRANSFERRED");
                                                    resource = lease.resource;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Null means a link in the chain was missing, or the lease was not granted or had
                // expired.
                return resource;
            }
        }
    }
}
