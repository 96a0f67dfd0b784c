package unnamed;

/** U is the user event that a completed TLS close sends down each stream channel's pipeline. */
public final class SslCloseCompletion {
    public static final String U = "SslCloseCompletionEvent(SUCCESS)";
}
