package unnamed;

/**
 * One meeting service the account may use: the alias it is selected by (null for the local
 * service), the service itself, and the key id and route of its recovery slot, if any.
 */
public final class ServiceEntry {
    public final String alias;
    public final MeetingService service;
    public final String keyId;
    public final byte[] route;

    public ServiceEntry(String alias, MeetingService service, String keyId, byte[] route) {
        this.alias = alias;
        this.service = service;
        this.keyId = keyId;
        this.route = route;
    }
}
