package unnamed;

/**
 * A gate over one shared resource: refresh re-reads it and answers the refreshed state, and
 * current holds the resource, or null when there is none. Callers synchronize on the gate to read
 * current together with the refresh that set it.
 */
public abstract class ResourceGate {
    public Object current;

    public abstract Object refresh();
}
