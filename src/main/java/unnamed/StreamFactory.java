package unnamed;

/**
 * The shared codec configuration that relay install and owner-sync messages are read with.
 */
public interface StreamFactory {
}
