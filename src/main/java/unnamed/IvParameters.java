package unnamed;

import java.util.Arrays;

/** A cipher key (null to keep the current one) with the IV or nonce to use with it. */
public final class IvParameters implements CipherParameters {
    public final ByteArraySlice parameters;
    public final byte[] iv;

    public IvParameters(ByteArraySlice parameters, byte[] iv, int offset, int length) {
        this.parameters = parameters;
        this.iv = Arrays.copyOfRange(iv, offset, offset + length);
    }
}
