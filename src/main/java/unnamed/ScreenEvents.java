package unnamed;

/** Where a screen binding sends what the user does. */
public interface ScreenEvents {
}
