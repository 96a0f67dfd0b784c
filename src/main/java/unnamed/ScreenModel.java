package unnamed;

/** The state a screen binding shows. */
public interface ScreenModel {
}
