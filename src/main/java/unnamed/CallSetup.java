package unnamed;

import java.util.UUID;

/** A live call being set up: the random id both peers use for it. */
public final class CallSetup {
    public final UUID callId;

    public CallSetup(UUID callId) {
        this.callId = callId;
    }
}
