/*
 * Contract for an AutoCloseable holder of cipher key material that can be reset, given a key and
 * asked for its key info.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;

public interface CipherKeyHolder extends AutoCloseable {

    void reset();


    void setKey(byte[] tab) throws NoSuchAlgorithmException;


    default boolean supportsResume() {
        return false;
    }

    StreamChunk getKeyInfo();

    default byte[] getExtraBytes() { return null; }

}
