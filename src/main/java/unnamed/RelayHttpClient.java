package unnamed;

/**
 * The HTTPS client of a relay account runtime lease: a ClientAdapter for the relay's endpoint of
 * one kind (PROVISION for membership calls) that sends only while the lease still allows it and
 * its membership context is open.
 */
public final class RelayHttpClient extends ClientAdapter {
    public final RelayMembershipContext context;
    public final EventKind kind;
    public final Task allowed;
    public final Object extra;

    public RelayHttpClient(GateTransportConfig transport, RelayMembershipContext context, EventKind kind, Task allowed, Object extra) {
        super(transport);
        this.context = context;
        this.kind = kind;
        this.allowed = allowed;
        this.extra = extra;
    }

    @Override
    public void beforeSend() {
        super.beforeSend();
        if (!((Boolean) this.allowed.call()).booleanValue()) {
            throw new RelayServiceException(ErrorKind2.CLOSED);
        }
        this.context.ensureOpen();
    }

    @Override
    public String toString() {
        return "RelayHttpClient(REDACTED)";
    }
}
