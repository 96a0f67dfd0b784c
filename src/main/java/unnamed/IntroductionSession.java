package unnamed;

/**
 * The step that adopts an introduced account as a contact: the contact store it saves into, the
 * local owner whose label the contact is filed under, and the options the contact is saved with.
 */
public final class IntroductionSession {
    public final ContactStore store;
    public final IntroductionOwner owner;
    public final Object options;

    public IntroductionSession(ContactStore store, IntroductionOwner owner, Object options) {
        this.store = store;
        this.owner = owner;
        this.options = options;
    }

    /** The digest the saved contact keeps of its introduction: SHA-256 over both encoded sides. */
    public final byte[] contactDigest(ContactIntroduction introduction) {
        return ProtocolCodecs.sha256Of(IntroductionCodec.encodeSender(introduction.sender),
                IntroductionCodec.encodeRecipient(introduction.recipient));
    }
}
