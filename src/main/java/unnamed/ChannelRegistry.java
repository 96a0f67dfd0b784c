package unnamed;

/**
 * A decompiled lambda chosen by mode; the modes its callers build are answered where their
 * consumers call them. Mode 26 measures the size of an outbound message: a buffer counts its
 * readable bytes and anything else the fixed unknown size of 8. The ParameterSet2 form holds the
 * parameter set of a limited reader.
 */
public final class ChannelRegistry implements IndexLookup, ValueProvider {
    /** The shared instance of mode 21. */
    public static final ChannelRegistry DEFAULT = new ChannelRegistry(21);

    public final int mode;
    public final ParameterSet2 parameters;

    public ChannelRegistry(int mode) {
        this.mode = mode;
        this.parameters = null;
    }

    public ChannelRegistry(ParameterSet2 parameters) {
        this.mode = -1;
        this.parameters = parameters;
    }

    /**
     * The recovery relay a lease stands for: its meeting service and its recovery slot. The slot
     * is the owner link's user id and 16-byte seed, with TLS configs for the RECOVERY (write) and
     * PROVISION (read) endpoints, pinned to the endpoints' key ids; the seed is the TLS nonce.
     * No caller passes options.
     */
    public static RecoveryRelayTarget resolve(RelayAccountRuntimeLease lease, Object options) {
        AccountRecord2 record = lease.getConnection();
        RelayLink link = record.ownerLink;
        byte[] seed = org.bouncycastle.util.encoders.Hex.decode(link.url);
        RecoveryRelayTlsConfig write = null;
        RecoveryRelayTlsConfig read = null;
        for (Object item : record.endpoints) {
            RelayServiceEndpoint endpoint = (RelayServiceEndpoint) item;
            if (endpoint.kind != EventKind.RECOVERY && endpoint.kind != EventKind.PROVISION) {
                continue;
            }
            java.util.ArrayList pins = new java.util.ArrayList();
            for (Object keyId : endpoint.keyIds) {
                pins.add(org.bouncycastle.util.encoders.Hex.decode((String) keyId));
            }
            RecoveryRelayTlsConfig config = Utils.createEndpoint(endpoint.port, endpoint.host, endpoint.sniHost, pins, seed);
            if (endpoint.kind == EventKind.RECOVERY) {
                write = config;
            } else {
                read = config;
            }
        }
        return new RecoveryRelayTarget(InvitationCodec.toEndpointConfig(record),
                new RecoveryStore2(link.code, seed, write, read == null ? null : new SessionKeyHolder(12, read)));
    }

    @Override
    public int indexOf(Object entry) {
        if (this.mode != 26) {
            throw new UnsupportedOperationException();
        }
        if (entry instanceof AbstractByteBuf) {
            return ((AbstractByteBuf) entry).readableBytes();
        }
        return 8;
    }

    /** Modes 19 and 6 make the pooled frame buffers and chunks that go back through handle. */
    @Override
    public Object resolve(ValueObserver handle) {
        switch (this.mode) {
            case 19:
                return new FrameBuffer(handle);
            case 6:
                return new PooledChunk(handle);
            default:
                throw new UnsupportedOperationException();
        }
    }
}
