package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Fingerprints of durable bootstrap states that already passed every structural check, so a state
 * seen again is not validated twice. Shared by all reducers of the process.
 */
public final class ValidationCache {
    public static final ConcurrentHashMap VERIFIED = new ConcurrentHashMap();

    private ValidationCache() {
    }
}
