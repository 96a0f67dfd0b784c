package unnamed;

/** The step of setting up a connection that failed. */
public enum FailureStage {
    TCP_CONNECT,
    H2_CONNECT_WRITE,
    H2_STREAM_OPEN
}
