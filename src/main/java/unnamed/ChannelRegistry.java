package unnamed;

import org.draranex.app.DraraNexApplication;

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
     * The meeting service carries the lease's device credential, which this device's meeting
     * introductions present. The options (the account binding's bootstrap grant) are not read.
     */
    public static RecoveryRelayTarget resolve(RelayAccountRuntimeLease lease, Object options) {
        RecoveryRelayTarget target = resolve(lease.getConnection());
        RelayPrincipalCertificate credential = lease.getCredentials();
        MeetingService s = target.primary;
        return credential == null ? target : new RecoveryRelayTarget(new MeetingService(s.domain, s.serviceName, s.instanceName, s.priority,
                s.sessionKey, s.credentials, s.port, s.alias, s.authenticator, s.codec, (FallbackTask) s.fallback, s.publicKey,
                credential.encoded), target.secondary);
    }

    /** The meeting service and recovery slot of a stored relay account, as a lease resolves it. */
    public static RecoveryRelayTarget resolve(AccountRecord2 record) {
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
                new RecoveryStore2(record.id, seed, write, read == null ? null : new SessionKeyHolder(12, read)));
    }

    /**
     * The services the account may meet through, for the meeting and recovery screens: one
     * origin per usable stored relay (its id, its meeting service and recovery slot as a lease
     * resolves them, and its ingress name), and those relay ids as the keys that may select one.
     * A relay whose record cannot be resolved is left out. Without an account, or while the
     * account has no relay authority, the plan is empty; no local service is offered.
     */
    public static DualHolder buildPair(DraraNexApplication app, boolean hasAccount) {
        java.util.ArrayList origins = new java.util.ArrayList();
        java.util.LinkedHashSet ids = new java.util.LinkedHashSet();
        if (hasAccount) {
            ActionHandler load = new LookupRequest(origins, ids, 3);
            try {
                // The relay authority exists only for an account that SwitchTask2 mode 12 admits;
                // for any other the plan stays empty rather than failing the screen.
                AccountSnapshot snapshot = ((SecureVault) app.submitTask(new MultiFunction2(17)).get()).openDefaultStore(null);
                if (!snapshot.needsKit && (snapshot.status == KitState.READY || snapshot.status == KitState.DORMANT)
                        && snapshot.label != null && snapshot.expiresAt != null) {
                    app.submitTask(new SwitchTask2(app, load, 12)).get();
                }
            } catch (java.util.concurrent.ExecutionException e) {
                throw new IllegalStateException(e.getCause());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        return new DualHolder(origins, null, ids, null);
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
