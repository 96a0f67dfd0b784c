package unnamed;

/**
 * One stored revision of a table as the live-table checks read it: the revision itself, its
 * address (table id and relay owner), its scope (table id and revision, as SocialState keys it)
 * and the relay it runs on.
 */
public final class RecordEntry {
    public final Controller controller;
    public final Address address;
    public final String scope;
    public final String relayId;

    public RecordEntry(Controller controller) {
        this.controller = controller;
        this.address = new Address(controller.header.circle, controller.relayOwner);
        this.scope = SocialState.keyOf(controller);
        this.relayId = controller.relayOwner;
    }
}
