package unnamed;

/**
 * Secret key material that is wiped when closed and never printed.
 */
public interface Secret {
}
