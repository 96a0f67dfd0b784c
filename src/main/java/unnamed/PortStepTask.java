package unnamed;

/**
 * A timed step of a wire session command, picked by mode. Mode 8 encodes the session the port is
 * given; mode 9 encodes the session the port returned (the publish candidate); mode 10 restates
 * the status of the session restored from the published bytes, which must equal the status the
 * port reported.
 */
public final class PortStepTask implements Task {
    public final SecureWireSession wire;
    public final BootstrapReducer session;
    public final PortTransition invocation;
    public final int mode;

    public PortStepTask(SecureWireSession wire, BootstrapReducer session, int mode) {
        this.wire = wire;
        this.session = session;
        this.invocation = null;
        this.mode = mode;
    }

    public PortStepTask(SecureWireSession wire, PortTransition invocation, int mode) {
        this.wire = wire;
        this.session = invocation.next;
        this.invocation = invocation;
        this.mode = mode;
    }

    public PortStepTask(BootstrapReducer durableSession, SecureWireSession wire, PortTransition invocation) {
        this.wire = wire;
        this.session = durableSession;
        this.invocation = invocation;
        this.mode = 10;
    }

    /** The durable encoding of a session of this wire: its role, display name and stored state. */
    public static byte[] encode(SecureWireSession wire, BootstrapReducer session) {
        return ExceptionUtil.encodeComposite(new PortCompositeKey(wire.role, wire.displayName, session.toStoredState()));
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 8:
            case 9:
                return encode(this.wire, this.session);
            case 10: {
                PortStatus status = this.session.describeState();
                if (!status.equals(this.invocation.result.status)) {
                    throw new ContextStateException("PERSISTENCE_INVARIANT", "Published B1 state differs from the port result");
                }
                return status;
            }
            default:
                throw new IllegalStateException("No port step for mode " + this.mode);
        }
    }
}
