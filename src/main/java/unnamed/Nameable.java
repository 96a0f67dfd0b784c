package unnamed;

/**
 * Implemented by types that report their name as a ShareState.
 */
public interface Nameable {
    ShareState getName();
}
