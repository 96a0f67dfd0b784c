/*
 * Ten key usage categories, with ANY as a catch-all value.
 */
package unnamed;

public enum KeyUsage2 { AGREEMENT, ENCRYPTION, DECRYPTION, KEYGEN, SIGNING, VERIFYING, AUTHENTICATION, VERIFICATION, PRF, ANY }
