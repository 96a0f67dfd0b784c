package unnamed;

/**
 * Key parameters, as handed to an engine's init.
 */
public interface ok extends ParameterSet2 {
}
