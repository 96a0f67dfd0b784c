package unnamed;

/**
 * Marks a crypto service purpose. The signers refuse key parameters that carry this marker in
 * place of a key; no key parameter type of the app implements it.
 */
public interface PurposeMarker {
}
