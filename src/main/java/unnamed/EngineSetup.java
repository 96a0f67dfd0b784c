package unnamed;

import org.bouncycastle.crypto.StreamCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.SICBlockCipher;

/** The AES counter-mode cipher of the AES-based parameter sets (FeatureFlags), built by the library. */
public final class EngineSetup {
    private EngineSetup() {
    }

    public static StreamCipher prepare() {
        return SICBlockCipher.newInstance(AESEngine.newInstance());
    }
}
