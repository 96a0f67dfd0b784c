package unnamed;

/** The encoding side of an HTTP/2 connection handler: the connection it writes for, and its close. */
public interface StreamSink {
    NodeStore node();

    void close();
}
