package unnamed;

/**
 * Whether a contact's control session is being watched for input: its peer connection is ready
 * and the app session's open live table is this contact's. While it is, a silent stream fails.
 */
public final class PeerWatchCheck implements Task {
    public final PeerConnection connection;
    public final AppSession context;
    public final SocialKnownContact contact;
    public final Entry peer;

    public PeerWatchCheck(PeerConnection connection, AppSession context, SocialKnownContact contact, Entry peer) {
        this.connection = connection;
        this.context = context;
        this.contact = contact;
        this.peer = peer;
    }

    @Override
    public Object get() {
        LiveTableHandle table = this.context.liveTable;
        return this.connection.isReady() && table != null && table.isOpen()
                && Objects2.areEqual(table.backend.relayOwner, this.contact.serviceId);
    }
}
