/*
 * Shares one default SessionCloser, built with argument 0, across all implementations.
 */
package unnamed;

public interface RelayDefaults extends CompletionListener {
    public static final SessionCloser defaultValue = new SessionCloser(0);
}
