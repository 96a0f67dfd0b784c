package unnamed;

/**
 * Seven event kinds; the constants carry no data of their own.
 */
public enum EventKind {
    INGRESS,
    DELIVERY,
    NOTE,
    NOTIFY,
    MEETING,
    PROVISION,
    RECOVERY,
}
