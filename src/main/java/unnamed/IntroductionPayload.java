package unnamed;

/** What an introduction carries for the new contact: its source, read when the contact is saved. */
public final class IntroductionPayload {
    public final Supplier source;

    public IntroductionPayload(Supplier source) {
        this.source = source;
    }
}
