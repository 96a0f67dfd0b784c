package unnamed;

import java.util.UUID;

/** A request to start a live call: the remote peer's key, the call id and both member ids. */
public final class CallRequest {
    public final RemoteKey key;
    public final UUID callId;
    public final String localId;
    public final String remoteId;

    public CallRequest(RemoteKey key, UUID callId, String localId, String remoteId) {
        this.key = key;
        this.callId = callId;
        this.localId = localId;
        this.remoteId = remoteId;
    }
}
