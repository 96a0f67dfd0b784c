package unnamed;

/**
 * Every endpoint of a relay service record, ready to dial: the ingress route and the live (table
 * session), note and notify endpoints, which carry their own ports.
 */
public final class EndpointSet {
    public final IngressRoute route;
    public final NotificationReceiveEndpoint live;
    public final NotificationReceiveEndpoint note;
    public final NotificationReceiveEndpoint notify;

    public EndpointSet(IngressRoute route, NotificationReceiveEndpoint live, NotificationReceiveEndpoint note,
                       NotificationReceiveEndpoint notify) {
        this.route = route;
        this.live = live;
        this.note = note;
        this.notify = notify;
    }
}
