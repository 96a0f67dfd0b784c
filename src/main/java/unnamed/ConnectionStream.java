package unnamed;

/** A stream of an HTTP/2 connection, as the frame codec finds it by id (NodeStore.find). */
public interface ConnectionStream {
}
