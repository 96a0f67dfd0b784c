package unnamed;

/**
 * Receives a state loaded for a table screen on the main thread (a one-argument function: the
 * loaded value, or null when there is none).
 */
public interface StateListener extends Transform {
}
