package unnamed;

/** A listener a meeting connection may hold besides its set of page listeners. */
public interface ConnectionListener {
}
