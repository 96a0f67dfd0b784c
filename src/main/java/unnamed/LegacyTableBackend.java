package unnamed;

/**
 * The legacy live table backend: the secure coordinator bundle, whose channel is the live group
 * endpoint and which is also the table's legacy DATA coordinator. Closing it closes the bundle.
 */
public final class LegacyTableBackend implements ResourceSource {
    public final SecureSessionBundle bundle;

    public LegacyTableBackend(SecureSessionBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public final Dispatcher getSource() {
        return (Dispatcher) this.bundle.payload;
    }

    @Override
    public final SecureSessionBundle getExtensions() {
        return this.bundle;
    }

    @Override
    public final void close() {
        this.bundle.close();
    }

    @Override
    public final String toString() {
        return "LegacyTableBackend(REDACTED)";
    }
}
