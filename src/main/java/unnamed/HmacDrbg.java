package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * HMAC used as the pseudo-random function of a PBKDF2-style key derivation: keyed once, then
 * fed and finished block after block. Hands on to BouncyCastle's HMac.
 */
public final class HmacDrbg {
    public final HMac mac;
    /** Output length of the MAC in bytes. */
    public final int macSize;

    public HmacDrbg() {
        this(new SHA256Digest());
    }

    public HmacDrbg(Digest digest) {
        this.mac = new HMac(digest);
        this.macSize = mac.getMacSize();
    }

    /**
     * Keys the MAC. Takes raw key bytes, a BouncyCastle KeyParameter, or any key holder exposing
     * its bytes as getKey() or a key/bytes field.
     */
    public void init(Object key) {
        mac.init(new KeyParameter(keyBytes(key)));
    }

    public void update(byte[] data, int offset, int length) {
        mac.update(data, offset, length);
    }

    public void update(byte b) {
        mac.update(b);
    }

    /** Writes the MAC at out[offset], resets for the next message, and returns its length. */
    public int finish(int offset, byte[] out) {
        return mac.doFinal(out, offset);
    }

    public void reset() {
        mac.reset();
    }

    static byte[] keyBytes(Object key) {
        if (key instanceof byte[]) {
            return (byte[]) key;
        }
        if (key instanceof KeyParameter) {
            return ((KeyParameter) key).getKey();
        }
        if (key != null) {
            try {
                Method getter = key.getClass().getMethod("getKey");
                Object value = getter.invoke(key);
                if (value instanceof byte[]) {
                    return (byte[]) value;
                }
            } catch (ReflectiveOperationException ignored) {
                // no getter; try fields below
            }
            for (String name : new String[]{"key", "bytes", "data"}) {
                try {
                    Field field = key.getClass().getField(name);
                    Object value = field.get(key);
                    if (value instanceof byte[]) {
                        return (byte[]) value;
                    }
                } catch (ReflectiveOperationException ignored) {
                    // not under this name
                }
            }
        }
        throw new IllegalArgumentException("HMAC key must be bytes");
    }
}
