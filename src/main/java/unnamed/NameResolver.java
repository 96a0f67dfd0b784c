package unnamed;

/**
 * Turns a participant name or path into the name to show; a session without one shows names as
 * they are.
 */
public interface NameResolver {
    String resolve(String name);
}
