package unnamed;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Keyed HMAC that protects TLS 1.3 records: keyed once from the traffic secret, then reset,
 * fed and finished once per record.
 */
public final class TrafficMac {
    public final Blake digest;

    public TrafficMac(Blake digest) {
        this.digest = digest;
    }

    public void setKey(byte[] key, int offset, int length) {
        digest.init(new KeyParameter(key, offset, length));
    }

    public void reset() {
        digest.reset();
    }

    public void update(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    /** The tag over everything fed since the last reset; the MAC is reset afterwards. */
    public byte[] finish() {
        byte[] tag = new byte[digest.digestLength];
        digest.doFinal(tag, 0);
        return tag;
    }
}
