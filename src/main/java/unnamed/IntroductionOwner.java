package unnamed;

/** The local owner of an introduction step, with the settings that name it. */
public final class IntroductionOwner {
    public final OwnerSettings settings;

    public IntroductionOwner(OwnerSettings settings) {
        this.settings = settings;
    }
}
