package unnamed;

/**
 * The storage step a media scan request goes through before it reads: enqueue queues the request
 * and later calls back with Boolean.TRUE when the read may start, or Boolean.FALSE when it may not.
 */
public interface StorageGate {
    void enqueue(Transform callback);
}
