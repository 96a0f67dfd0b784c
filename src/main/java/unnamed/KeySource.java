package unnamed;

/**
 * Where a meeting connection takes its keys and display names from. The pairing side holds one
 * and hands it to the meeting channel and to the contact row loader.
 */
public interface KeySource {
}
