package unnamed;

/**
 * A state value that a {@link Transformer} maps to the next one.
 */
public interface Flags {
}
