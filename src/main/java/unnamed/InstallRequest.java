package unnamed;

/** A request for this installation's identity within one account namespace. */
public final class InstallRequest {
    public final String namespace;

    public InstallRequest(String namespace) {
        this.namespace = namespace;
    }
}
