package unnamed;

import java.util.Map;

/**
 * The way into a relay service: the ingress endpoint to dial, and the endpoints reached through it,
 * by the name (key) the ingress routes them by.
 */
public final class IngressRoute {
    public final NotificationReceiveEndpoint ingress;
    public final Map byKey;

    public IngressRoute(NotificationReceiveEndpoint ingress, Map byKey) {
        this.ingress = ingress;
        this.byKey = byKey;
    }
}
