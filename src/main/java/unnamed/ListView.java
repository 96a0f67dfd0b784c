package unnamed;

/**
 * A marker of read-only collection views and their iterators (Kotlin's KMappedMarker).
 */
public interface ListView {
}
