package unnamed;

/**
 * A lazily iterated sequence of items (Kotlin's Sequence).
 */
public interface ItemSequence extends SourceIterable {
}
