/*
 * Closeable provider that reports availability and answers requests asynchronously; extras default
 * to Empty2.INSTANCE and fallback to null.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

public interface AsyncProvider extends AutoCloseable {
    boolean available();

    CompletableFuture request(int callMode, SessionKeyHolder sessionKeyHolder);

    default Map extras() {
        return Empty2.INSTANCE;
    }

    default SecretPair fallback() {
        return null;
    }
}
