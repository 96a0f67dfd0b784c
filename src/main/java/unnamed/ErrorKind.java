package unnamed;

/**
 * Why a recovery crypto step failed: the object was already closed, authentication of a
 * ciphertext failed, the context did not match, or the 12 words are not a valid mnemonic.
 */
public enum ErrorKind {
    CLOSED,
    AUTHENTICATION_FAILED,
    CONTEXT,
    INVALID_MNEMONIC
}
