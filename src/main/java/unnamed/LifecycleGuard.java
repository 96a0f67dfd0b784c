package unnamed;

import java.util.HashMap;

/**
 * Keeps the trust store opened for the current account's key ("label:expiresAt"). A call with
 * another key closes the store of the previous key and opens the one of the new key; calls with
 * the same key reuse the open store. Calls run one at a time.
 */
public final class LifecycleGuard implements AutoCloseable {
    // The revision of each key's bytes: every write advances it.
    private final HashMap<String, Long> revisions = new HashMap<>();
    private String currentKey;
    private TrustStore store;

    /** Runs [block] on the trust store of [request]'s account, opened for [key]. */
    public synchronized Object submit(RelayRequest request, String key, Transform block) {
        if (!request.isCurrent()) {
            // The account moved on since the request was made.
            throw new RelayServiceException(ErrorKind2.CLOSED);
        }
        return runOnce(request, key, block);
    }

    /** Runs [block] once on the trust store opened for [key], opening it first if needed. */
    public synchronized Object runOnce(RelayRequest request, String key, Transform block) {
        if (store == null || store.closed || !key.equals(currentKey)) {
            close();
            store = new TrustStore(new KeyedStorage(key, request.vault), new NoopSupplier(16));
            currentKey = key;
        }
        return block.invoke(store);
    }

    @Override
    public synchronized void close() {
        if (store != null) {
            store.close();
        }
        store = null;
        currentKey = null;
    }

    @Override
    public String toString() {
        return "LifecycleGuard(REDACTED)";
    }

    /** The trust bytes of one key: the relay configuration kept in the account's vault. */
    private final class KeyedStorage implements RelaySetup {
        private final String key;
        private final SecureVault vault;

        KeyedStorage(String key, SecureVault vault) {
            this.key = key;
            this.vault = vault;
        }

        @Override
        public byte[] readBytes() {
            synchronized (LifecycleGuard.this) {
                vault.store.ensureLoaded(null);
                AccountRecord record = vault.store.state;
                byte[] bytes = record == null ? null : record.relayConfiguration;
                return bytes == null || bytes.length == 0 ? null : bytes.clone();
            }
        }

        @Override
        public void writeBytes(byte[] bytes) {
            synchronized (LifecycleGuard.this) {
                vault.replaceContent(readBytes(), bytes, null);
                revisions.put(key, revisions.getOrDefault(key, 0L) + 1L);
            }
        }

        /** The revision a writer reads now; a plan made on it may replace the bytes only while it holds. */
        @Override
        public WriterRevision createWriter() {
            synchronized (LifecycleGuard.this) {
                return new WriterRevision(revisions.getOrDefault(key, 0L));
            }
        }

        @Override
        public void replaceWith(byte[] bytes, WriterRevision revision) {
            synchronized (LifecycleGuard.this) {
                if (!createWriter().equals(revision)) {
                    throw new RelayServiceException(ErrorKind2.CONFLICT);
                }
                writeBytes(bytes);
            }
        }
    }
}
