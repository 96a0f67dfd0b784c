package unnamed;

/** A failure raised while an event passes through a channel pipeline. */
public class PipelineException extends Exception {
    public PipelineException(String message, Throwable cause) {
        super(message, cause);
    }
}
