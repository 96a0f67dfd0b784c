package unnamed;

/** Why a cryptographic step of the app's own protocols failed. */
public enum CryptoError {
    INVALID_BINDING
}
