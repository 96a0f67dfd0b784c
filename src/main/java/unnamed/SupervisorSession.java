package unnamed;

/**
 * A proof session a RecoverySupervisor has opened: the handle it is registered under, the challenge
 * bytes to hand to the peer, and the two recovery contexts the challenge was built for.
 */
public final class SupervisorSession {
    public final Handle handle;
    public final byte[] challenge;
    public final RecoveryContext context;
    public final RecoveryContext responseContext;

    public SupervisorSession(Handle handle, byte[] challenge, RecoveryContext context, RecoveryContext responseContext) {
        this.handle = handle;
        this.challenge = challenge;
        this.context = context;
        this.responseContext = responseContext;
    }

    @Override
    public final String toString() {
        return "SupervisorSession(REDACTED)";
    }
}
