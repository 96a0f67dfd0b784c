/*
 * Key byte store contract: get, set, and open, which may throw CodedException2.
 */
package unnamed;

public interface SecretStorage {

    byte[] getKeyBytes();

    Result3 open() throws CodedException2;

    void setKeyBytes(byte[] keyBytes);
}
