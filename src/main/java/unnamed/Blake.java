package unnamed;

import java.lang.reflect.Field;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * HMAC over a digest. digestLength and macSize are the tag length.
 */
public final class Blake extends HMac implements MacEngine {
    public final int digestLength;
    public final int macSize;

    public Blake(Digest digest) {
        super(digest);
        this.digestLength = getMacSize();
        this.macSize = digestLength;
    }

    /** Keys the MAC with the bytes of any of the key holders. */
    @Override
    public void init(Object key) {
        init(new KeyParameter(keyBytes(key)));
    }

    /** Writes the tag at offset of out, and resets. */
    public int finishInto(int offset, byte[] out) {
        return doFinal(out, offset);
    }

    static byte[] keyBytes(Object key) {
        if (key instanceof byte[]) {
            return (byte[]) key;
        }
        if (key instanceof KeyParam) {
            return ((KeyParam) key).key;
        }
        if (key instanceof ByteArraySlice) {
            return ((ByteArraySlice) key).data;
        }
        if (key instanceof KeyParameter) {
            return ((KeyParameter) key).getKey();
        }
        for (Field field : key.getClass().getFields()) {
            if (field.getType() == byte[].class) {
                try {
                    return (byte[]) field.get(key);
                } catch (IllegalAccessException e) {
                    break;
                }
            }
        }
        throw new IllegalArgumentException("not a key: " + key.getClass().getName());
    }
}
