package unnamed;

/**
 * A relay reply on a shared-note channel: the parsed record as frame (the form verifyAck reads)
 * and, as second, its kind with the note's lease and the lease the relay issued.
 */
public final class SharedExchange extends CertificateBase {
    public final SharedReply second;

    public SharedExchange(ParsedRecord record) {
        super(record, null, 17);
        this.second = new SharedReply(record.routeType, record.primary, record.secondary);
    }
}
