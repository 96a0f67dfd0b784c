package unnamed;

/**
 * How a timed or traced operation ended.
 */
public enum Outcome {
    SUCCESS,
    COMPLETE,
    FAILED
}
