package unnamed;

/** An owner's settings: the label it files new contacts under. */
public final class OwnerSettings {
    public final String label;

    public OwnerSettings(String label) {
        this.label = label;
    }
}
