package unnamed;

/** Which screen a binding belongs to. */
public enum ScreenScope {
    MEETING
}
