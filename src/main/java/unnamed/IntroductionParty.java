package unnamed;

/** One side of an introduction: the account's signing key and its label, as its profile. */
public final class IntroductionParty {
    public final SignaturePublicKey profile;

    public IntroductionParty(SignaturePublicKey profile) {
        this.profile = profile;
    }
}
