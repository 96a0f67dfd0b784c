/*
 * Singleton whose get always returns the one TableProtocol created when the class is initialized.
 */
package unnamed;

public final class ProviderHolder implements ProtocolProvider, MessageSizeEstimator {
    public static final ProviderHolder INSTANCE = new ProviderHolder();
    public static final TableProtocol sharedTask = new TableProtocol();

    @Override
    public final IndexLookup get() {
        return sharedTask;
    }
}
