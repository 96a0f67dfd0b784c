/*
 * Lists relay endpoint paths, each with whether it needs a session and a body limit.
 */
package unnamed;

public enum RelayRoute {
    /**
     * CHALLENGE is the only route that can be used without a session.
     */
    CHALLENGE("/relay/v2/admission/challenge", false),
    CREATE("/relay/v2/session/create", true),
    RENEW("/relay/v2/session/renew", true),
    PUT("/relay/v2/envelope/put", true),
    /**
     * POLL alone overrides the default limit of 4096, using 40 * 1024 = 40960.
     */
    POLL("/relay/v2/envelope/poll", true, 40 * 1024),
    DELETE("/relay/v2/session/delete", true);

    public final String path;
    public final boolean requiresSession;
    public final int bodyLimit;

    RelayRoute(String path, boolean requiresSession) {
        this(path, requiresSession, 4096);
    }

    RelayRoute(String path, boolean requiresSession, int bodyLimit) {
        this.path = path;
        this.requiresSession = requiresSession;
        this.bodyLimit = bodyLimit;
    }
}
