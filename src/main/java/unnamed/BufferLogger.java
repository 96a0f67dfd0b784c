package unnamed;

/** Logger view of the platform and memory probes. */
public interface BufferLogger {
    boolean isDebugEnabled();

    void debug(String msg);
}
