package unnamed;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * HMAC over a digest.
 */
public final class DigestHmac extends HMac {
    public DigestHmac(Digest digest) {
        super(digest);
    }

    /** Initialises the MAC with the key. */
    public void b(KeyParameter key) {
        init(key);
    }
}
