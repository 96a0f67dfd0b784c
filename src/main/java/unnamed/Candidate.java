package unnamed;

/**
 * A return-route proof kept for a retired inbox, as the sync pass hands it to retireInboxes: the
 * contact's sender key, the signer key, the route fingerprint and the return route's binding
 * digest (all hex), with the check (the holder's executor) that tells whether it is still current.
 */
public final class Candidate extends ExecutorHolder {
    public final String itemId;
    public final String subject;
    public final String content;
    public final String metadata;

    public Candidate(String itemId, String subject, String content, String metadata, ObjectClickHandler currentCheck) {
        super(currentCheck);
        this.itemId = itemId;
        this.subject = subject;
        this.content = content;
        this.metadata = metadata;
    }

    public final boolean isCurrent() {
        return (Boolean) ((ObjectClickHandler) this.executor).invoke();
    }
}
