/*
 * Declares a signature engine: setState picks parameters and mode, update methods feed input, then
 * finish or verify ends.
 */
package unnamed;

import java.io.IOException;

public interface Signer {
    void setState(ParameterSet2 parameters, boolean forSigning);

    void updateByte(byte input) throws IOException;

    boolean verify(byte[] signature);

    byte[] finish() throws InvalidPublicValue;

    void update(byte[] input, int offset, int length);
}
