package unnamed;

/** The work run inside a relay account scope; its result is the scope's result. */
public interface ScopeCallback {
    Object invoke(RelayScope scope) throws Exception;
}
