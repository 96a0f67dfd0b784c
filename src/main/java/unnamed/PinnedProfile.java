package unnamed;

/** A profile the vault opens only against its pins: its alias and the key and store ids pinned. */
public final class PinnedProfile {
    public final String alias;
    public final ProfilePins pins;

    public PinnedProfile(String alias, ProfilePins pins) {
        this.alias = alias;
        this.pins = pins;
    }
}
