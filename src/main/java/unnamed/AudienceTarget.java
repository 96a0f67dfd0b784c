package unnamed;

/**
 * Who may open a thing being put on the table, as chosen in the Tavolo chooser: the person putting
 * it there (personId), everyone seated or one seated recipient (audience), stamped with the table
 * and presence state it was chosen under so a choice made before a change can be refused.
 */
public final class AudienceTarget extends Participant {
    public final String personId;
    public final long tableVersion;
    public final long presenceVersion;
    public final Recipient audience;

    public AudienceTarget(String personId, long tableVersion, long presenceVersion, Recipient audience) {
        // As a Participant it is the chosen recipient (no id for everyone), seated when chosen.
        super(audience.recipientId, audience.recipientName, false, true);
        this.personId = personId;
        this.tableVersion = tableVersion;
        this.presenceVersion = presenceVersion;
        this.audience = audience;
    }

    /** The recipient: both null for everyone at the table, else one seated person. */
    public static final class Recipient {
        public final String recipientId;
        public final String recipientName;

        public Recipient(String recipientId, String recipientName) {
            this.recipientId = recipientId;
            this.recipientName = recipientName;
        }
    }
}
