package unnamed;

/** Whoever opened a registered connection; entries compare owners by identity. */
public interface ConnectionOwner {
}
