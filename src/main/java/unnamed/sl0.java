package unnamed;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * HMAC over a digest.
 */
public final class sl0 extends HMac {
    public sl0(Digest digest) {
        super(digest);
    }

    /** Initialises the MAC with the key. */
    public void b(KeyParameter key) {
        init(key);
    }
}
