package unnamed;

/**
 * Default parameter set of the key agreement; none is configured, so the group parameters given
 * with the key are used.
 */
public final class ParamSet {
}
