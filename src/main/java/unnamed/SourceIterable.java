package unnamed;

/**
 * The source that a mapped sequence draws its elements from: any sequence.
 */
public interface SourceIterable extends ElementSequence {
}
