package unnamed;

import org.draranex.app.DraraNexApplication;

/**
 * What the meeting screen does under the account's relay authority: load the services the account
 * may meet through, bind a relay lease to its meeting service, and reopen a stored meeting.
 */
public final class AuthorityOps {
    private AuthorityOps() {
    }

    /** The account's services (a Basis) as a successful result; empty without an account. */
    public static Result loadServices(DraraNexApplication app, boolean hasAccount) {
        return new Result(ChannelRegistry.buildPair(app, hasAccount).second);
    }

    /** The meeting service the lease's relay account stands for, as a successful result. */
    public static Result bindAccount(RelayAccountRuntimeLease lease, RelayBootstrapGrant grant) {
        return new Result(ChannelRegistry.resolve(lease, grant).primary);
    }

    /** The meeting's own encrypted store, named by a fixed prefix and 24 hex digits of the digest of its id. */
    public static Store sessionStore(DraraNexApplication app, String ref) {
        String storeId = "dpmses_".concat(StringUtils.take(24, Utils.toHex(ProtocolCodecs.digest(ProtocolCodecs.toBytes(ref)))));
        return new Store(new EncryptedStore(app, storeId, ref, null, 0, 0, false, 0xB8));
    }

    /**
     * Reopens the meeting the selection names: its stored start is confirmed in the account's
     * meeting index for the service, and the session opens on its own encrypted store (named,
     * like the index, by a fixed prefix and 24 hex digits of the digest of its id) as the side
     * that started it. A start that has a relay session resumes with it; otherwise the session
     * waits for the peer.
     */
    public static SyncSession2 openSession(DraraNexApplication app, SecureVault vault, MeetingService service,
            MeetingResumeSelection selection, TimingRecorder eventLog) {
        PendingMeeting start;
        IndexHost index = new IndexHost(app, vault, eventLog);
        try {
            start = index.confirmStart(service, selection);
        } finally {
            index.close();
        }
        Store store = sessionStore(app, start.ref);
        SyncSession2 session = new SyncSession2(start.ref, start.ref, 0, null, null,
                new SecureSession3(service, store, eventLog), null, vault, store, store, null, null);
        if (start.call != null) {
            synchronized (session) {
                session.resume(start.call);
            }
        }
        return session;
    }
}
