package unnamed;

/**
 * Listens to an account's service roster; a roster (Basis) keeps the one it was built with, to
 * tell it of the services it may meet through.
 */
public interface RosterListener {
}
