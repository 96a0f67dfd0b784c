package unnamed;

import org.bouncycastle.crypto.engines.ChaCha7539Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The ChaCha20 stream cipher of RFC 8439 (256-bit key, 96-bit nonce), handing on to the library's
 * engine. A re-init without a key keeps the current key and takes the new nonce.
 */
public final class ChaChaEngine implements KeyedCipher {
    private final ChaCha7539Engine engine = new ChaCha7539Engine();

    public final void init(IvParameters parameters, boolean forEncryption) {
        KeyParameter key = parameters.parameters == null ? null : new KeyParameter(parameters.parameters.data);
        this.engine.init(forEncryption, new ParametersWithIV(key, parameters.iv));
    }

    /** Encrypts or decrypts [length] bytes of [in] from [inOffset] into [out] at [outOffset]. */
    public final int processBytes(int inOffset, int length, int outOffset, byte[] in, byte[] out) {
        return this.engine.processBytes(in, inOffset, length, out, outOffset);
    }

    public final void reset() {
        this.engine.reset();
    }
}
