package unnamed;

/**
 * Marks a crypto-service purpose object, which may not be passed where key parameters are
 * expected.
 */
public interface CryptoPurpose {
}
