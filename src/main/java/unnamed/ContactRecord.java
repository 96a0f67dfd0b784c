package unnamed;

/**
 * A saved contact: its id (the hex of the introduced account's signing key), both encoded sides of
 * the introduction, its source, label and options, the introduction's digest, and the generation
 * of its latest renewal.
 */
public final class ContactRecord {
    public final String id;
    public final byte[] sender;
    public final byte[] recipient;
    public final Object source;
    public final String label;
    public final Object options;
    public final byte[] digest;
    public final long generation;

    public ContactRecord(String id, byte[] sender, byte[] recipient, Object source, String label, Object options, byte[] digest, long generation) {
        this.id = id;
        this.sender = sender;
        this.recipient = recipient;
        this.source = source;
        this.label = label;
        this.options = options;
        this.digest = digest;
        this.generation = generation;
    }

    public final ContactRecord renewed(long generation) {
        return new ContactRecord(id, sender, recipient, source, label, options, digest, generation);
    }
}
