package unnamed;

public interface ValueProvider {
    /**
     * Implementations return a value obtained from the given context.
     */
    Object get(ProviderContext context);
}
