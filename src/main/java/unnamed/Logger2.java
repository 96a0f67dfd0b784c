package unnamed;

// SKELETON-0405 (being filled)
public interface Logger2 {
}
