package unnamed;

/**
 * Parameters handed to an engine, signer or key agreement at init.
 */
public interface ParameterSet2 extends CipherParameters {
}
