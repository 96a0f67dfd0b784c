package unnamed;

/** The view a screen binding draws into. */
public interface ScreenHost {
}
