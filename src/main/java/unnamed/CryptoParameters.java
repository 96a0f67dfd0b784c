package unnamed;

/**
 * Parameters handed to a cipher, digest or signer at init.
 */
public interface CryptoParameters {
}
