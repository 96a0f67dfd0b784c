package unnamed;

public final class ManagedResource implements AutoCloseable {
    public final CloseableResource resource;
    public final boolean ownsResource;
    public final ResourceCallTask listener;

    public ManagedResource(CloseableResource resource, boolean ownsResource, ResourceCallTask listener) {
        this.resource = resource;
        this.ownsResource = ownsResource;
        this.listener = listener;
    }

    /** Whether the resource may still be used, as its listener answers; without one it may. */
    public final boolean isUsable() {
        return this.listener == null || ((Boolean) this.listener.invoke()).booleanValue();
    }

    /**
     * Always closes the resource, whatever ownsResource says; the listener is not called.
     */
    @Override // java.lang.AutoCloseable
    public final void close() throws Exception {
        this.resource.close();
    }
}
