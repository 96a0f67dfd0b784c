package unnamed;

/** Marks a buffer view that refuses writes. */
public interface ReadOnlyBuffer {
}
