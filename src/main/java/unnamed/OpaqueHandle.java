package unnamed;

/**
 * An opaque token that carries nothing but its identity: a supervisor keys a pending session or
 * permit by it and hands it out as the caller's reference.
 */
public interface OpaqueHandle {
}
