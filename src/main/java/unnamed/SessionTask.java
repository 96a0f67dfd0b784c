package unnamed;

import org.draranex.app.DraraNexApplication;

/**
 * Opens the relay lease of one relay request (DraraNexApplication.startRelayRequest): checks that
 * the request still belongs to the application's generation and to the account authority it was
 * made under, then takes the lease of [serviceId] on the trust store the lifecycle guard keeps
 * open for the account's "label:expiresAt" key (DispatchAction mode 8).
 */
public final class SessionTask {
    public final SecureVault vault;
    public final SessionMode mode;
    public final String token;
    public final long expiry;
    public final DraraNexApplication app;
    public final String serviceId;
    public final long generation;

    public SessionTask(SecureVault vault, SessionMode mode, String token, long expiry, DraraNexApplication app, String serviceId, long generation) {
        this.vault = vault;
        this.mode = mode;
        this.token = token;
        this.expiry = expiry;
        this.app = app;
        this.serviceId = serviceId;
        this.generation = generation;
    }

    public final Object compute() {
        // A request made before the application last reset its relay state is stale.
        if (app.generation != generation) {
            throw new RelayServiceException(ErrorKind2.CLOSED);
        }
        AccountSnapshot snapshot = vault.openDefaultStore(null);
        if (mode == SessionMode.FOREGROUND) {
            new Challenge2(expiry, token).bind(snapshot);
        } else if (snapshot.expiresAt == null || snapshot.expiresAt.longValue() != expiry) {
            // A recovery request is made from the vault's own snapshot, so only the expiry it was
            // made under is checked.
            throw new RelaySetupChangedException();
        }
        String label = snapshot.label;
        if (label == null) {
            ThrowHelpers.throwIllegalState("Required value was null.");
            return null;
        }
        final String key = label + ":" + expiry;
        final RelayAccountBridge bridge = app.relayBridge;
        return app.lifecycleGuard.runOnce(new RelayRequest(vault, label, expiry), key,
                new TaggedCallback(new DispatchAction(bridge, key, serviceId, 8), null, 0L, 15));
    }
}
