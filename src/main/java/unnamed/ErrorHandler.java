package unnamed;

/** Handles a relay service error of the given kind. */
public interface ErrorHandler {
    void report(ErrorKind2 kind);
}
