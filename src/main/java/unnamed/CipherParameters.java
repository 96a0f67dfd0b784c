package unnamed;

/**
 * Parameters handed to a cipher at init.
 */
public interface CipherParameters extends CryptoParameters {
}
