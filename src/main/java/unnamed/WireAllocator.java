package unnamed;

// SKELETON-0405 (being filled)
public class WireAllocator {
}
