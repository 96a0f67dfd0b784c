package unnamed;

/**
 * Restores the wire session's bootstrap reducer from a persisted composite key. Kinds 0 (execute)
 * and 1 (observe) accept a missing key and then start a fresh bootstrap state; kind 2 (the
 * committed-evidence read and the durable re-read after publishing) always has a key.
 */
public final class SessionRestoreTask implements Task {
    public final int kind;
    public final PortCompositeKey stored;
    public final SecureWireSession wire;
    /** The clock value read once by the caller for this command; -1 when none was read. */
    public final long now;

    public SessionRestoreTask(PortCompositeKey stored, SecureWireSession wire, long now, int kind) {
        this.kind = kind;
        this.stored = stored;
        this.wire = wire;
        this.now = now;
    }

    public SessionRestoreTask(SecureWireSession wire, PortCompositeKey stored, long now) {
        this(stored, wire, now, 2);
    }

    public SessionRestoreTask(SecureWireSession wire, PortCompositeKey stored) {
        this(stored, wire, -1L, 2);
    }

    @Override
    public final Object get() {
        SecureWireSession session = this.wire;
        String deviceId = session.installation.deviceId;
        if (this.stored == null) {
            return TableProtocol.createBootstrapState(session.role, session.displayName, session.identityKeys, deviceId);
        }
        BootstrapReducer restored = TableProtocol.restoreBootstrapState(session.role, session.displayName,
                session.identityKeys, deviceId, this.stored.portState);
        // Restore answers null for a malformed record or another role.
        if (restored == null) {
            throw new ContextStateException("INVALID_DURABLE_STATE", "Persisted B1 session could not be restored");
        }
        return restored;
    }
}
