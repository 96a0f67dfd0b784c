/*
 * Relay config sink that rejects all input: both accept overloads throw IllegalArgumentException
 * without reading the bytes.
 */
package unnamed;

public final class UnsupportedRelayConfig implements RelayConfigSink {
    public UnsupportedRelayConfig() {
    }

    @Override
    public final void accept(byte[] data) {
        throw new IllegalArgumentException("Relay configuration unsupported");
    }

    @Override
    public final void accept(byte[] first, byte[] second) {
        throw new IllegalArgumentException("Relay configuration unsupported");
    }
}
