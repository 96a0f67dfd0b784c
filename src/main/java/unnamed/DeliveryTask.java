/*
 * Builds and sends one delivery request on call, keyed by the connection's pending-queue key. A
 * supplied async provider takes the request when there is one. Otherwise the relay client sends it
 * with a contact-status probe made from the session and contact.
 */
package unnamed;

public final class DeliveryTask
implements Task {
    public final AsyncProvider source;
    public final int retryCount;
    public final PeerConnection context;
    public final DraraNexRelayClient service;
    public final AppSession handler;
    public final SocialKnownContact sink;

    public DeliveryTask(AsyncProvider asyncProvider, int n, PeerConnection peerConnection, DraraNexRelayClient draraNexRelayClient, AppSession appSession, SocialKnownContact socialKnownContact) {
        this.source = asyncProvider;
        this.retryCount = n;
        this.context = peerConnection;
        this.service = draraNexRelayClient;
        this.handler = appSession;
        this.sink = socialKnownContact;
    }

    @Override
    public final Object call() {
        SessionKeyHolder key = this.context.pendingQueue;
        AsyncProvider asyncProvider = this.source;
        int n = this.retryCount;
        // A non-null provider wins, and the session, contact and relay client are then never
        // touched.
        if (asyncProvider != null) {
            return asyncProvider.request(n, key);
        }
        ContactStatusProbe probe = new ContactStatusProbe(this.handler, this.sink, 1);
        DraraNexRelayClient client = this.service;
        // getClass() on the pool throws NullPointerException if the client has none, before the
        // request goes out.
        client.pool.getClass();
        // The relay route gets the same retry count and key as the provider route.
        return DraraNexRelayClient.sendRequest$default(client, n, "draranex-delivery/3", probe, key, 16);
    }
}
