package unnamed;

/** The keys a relay account runtime currently holds, looked up by key id. */
public interface KeyRegistry {
    boolean hasKey(String keyId);
}
