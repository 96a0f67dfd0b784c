package unnamed;

/** Where call requests go; submit answers with whatever the transport hands back for the request. */
public interface CallSink {
    Object submit(CallRequest request);
}
