package unnamed;

/**
 * An introduction of one account to another: the account that introduces (sender) and the one it
 * is introduced to (recipient), each named by its signing key.
 */
public final class ContactIntroduction {
    public final IntroductionParty sender;
    public final IntroductionParty recipient;

    public ContactIntroduction(IntroductionParty sender, IntroductionParty recipient) {
        this.sender = sender;
        this.recipient = recipient;
    }
}
