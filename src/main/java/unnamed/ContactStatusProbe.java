/*
 * Answers one lookup about a contact each time get is called, reading the session's state afresh
 * with no caching. Kind 0 returns the session's status for the contact's service id. Kind 1
 * returns a ContactState from the blocked-contacts membership sets, keyed by the contact's codec
 * path. Any other kind returns a Boolean that is true unless a live table owned by this contact
 * has an open backend connection.
 */
package unnamed;

/** Looks up one fact about a contact; {@link #kind} selects which. */
public final class ContactStatusProbe implements Task {
    public final int kind;
    public final AppSession session;
    public final SocialKnownContact contact;

    public ContactStatusProbe(AppSession session, SocialKnownContact contact, int type) {
        this.kind = type;
        this.session = session;
        this.contact = contact;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                return session.contactStatus(contact.serviceId);
            case 1: {
                StateHolder blocked = session.blockedContacts;
                String pathOf = ProtocolCodec.pathOf(contact);
                TableMembership sets = (TableMembership) blocked.value;
                // The current set is checked first, so a path in both sets yields CURRENT_TABLE; a
                // path in neither set yields CONTACT.
                return sets.current.contains(pathOf) ? ContactState.CURRENT_TABLE : sets.pending.contains(pathOf) ? ContactState.PENDING : ContactState.CONTACT;
            }
            default: {
                // True unless the live table for this contact has an open backend connection.
                LiveTableHandle liveTable = session.liveTable;
                ResourceSource resourceSource;
                if (liveTable != null) {
                    // A live table whose backend relay owner differs from this contact's service
                    // id is ignored, which leaves the answer true.
                    if (!Objects2.areEqual(liveTable.backend.relayOwner, contact.serviceId)) {
                        liveTable = null;
                    }
                    if (liveTable != null) {
                        resourceSource = liveTable.resources;
                    } else {
                        resourceSource = null;
                    }
                } else {
                    resourceSource = null;
                }
                // Only a ControlSocialLiveBackend resource is inspected for a connection; a null
                // or differently typed resource keeps closed at true.
                ControlSocialLiveBackend handle = resourceSource instanceof ControlSocialLiveBackend ? (ControlSocialLiveBackend) resourceSource : null;
                boolean closed = true;
                if (handle != null) {
                    RoutedChannel routedChannel = handle.backendConnection;
                    // Any nonzero value of the open counter counts as open.
                    if (routedChannel != null && routedChannel.core.open.get() != 0) {
                        closed = false;
                    }
                }
                return closed;
            }
        }
    }
}
