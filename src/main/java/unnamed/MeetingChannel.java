package unnamed;

import org.draranex.app.DraraNexApplication;

/**
 * The channel of one meeting, opened by the pairing side for an endpoint: it keeps the envelopes
 * it receives in the contacts' store, under "envelope-" and the hex of the header, and counts as
 * connected once one has arrived. A header that was seen before, or that was already recorded as
 * expired under "seen-", is refused as expired. Labels written while it is open carry its session
 * tag. close ends it; a closed channel receives nothing.
 */
public final class MeetingChannel implements AutoCloseable {
    public final DraraNexApplication app;
    public final ContactStore contacts;
    public final MeetingLink link;
    public final int role;
    public final String endpoint;
    public final KeySource keys;
    public final Store store;
    public final String sessionTag;
    public PeerState state = PeerState.CONNECTING;
    public boolean closed;

    public MeetingChannel(DraraNexApplication app, ContactStore contacts, MeetingLink link, int role, String endpoint,
            KeySource keys, String sessionTag) {
        this.app = app;
        this.contacts = contacts;
        this.link = link;
        this.role = role;
        this.endpoint = endpoint;
        this.keys = keys;
        this.store = contacts.store;
        this.sessionTag = sessionTag;
    }

    public final synchronized void receive(byte[] header, byte[] body) {
        if (this.closed) {
            throw new IllegalStateException("Check failed.");
        }
        String hex = Utils.toHex(header);
        if (this.store.contains("seen-".concat(hex)) || this.store.contains("envelope-".concat(hex))) {
            throw new CborException(ErrorCode2.AUTHENTICATED_ENVELOPE_EXPIRED);
        }
        this.store.put("envelope-".concat(hex), body.clone());
        this.state = PeerState.CONNECTED;
    }

    /** The meeting as this channel sees it: its endpoint and connection state. */
    public final synchronized MeetingSnapshot status() {
        return new MeetingSnapshot(this.endpoint, this.closed ? PeerState.EXPIRED : this.state, null, null, false, false,
                null, false, 0L, false, this.closed, null, false);
    }

    @Override
    public final synchronized void close() {
        this.closed = true;
    }
}
