package unnamed;

/**
 * Sends one request of a gate service: the body goes to the route's path, with the capability as
 * its authorization when given. ClientAdapter is the HTTP client; a configuration may hand in its
 * own.
 */
public interface NetworkClient {
    HttpResponse execute(RelayRoute route, byte[] body, byte[] capability);
}
