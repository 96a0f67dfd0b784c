package unnamed;

/**
 * Key parameters, as handed to an engine's init.
 */
public interface EngineParameters extends ParameterSet2 {
}
