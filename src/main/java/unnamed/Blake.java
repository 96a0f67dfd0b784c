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

    /** HMAC over one of the project's digests. */
    public Blake(unnamed.Digest digest) {
        this(library(digest));
    }

    /** The digest as the library sees it; the HMAC block is 64 bytes, or 128 above 32-byte outputs. */
    static org.bouncycastle.crypto.ExtendedDigest library(unnamed.Digest digest) {
        return new LibraryDigest(digest);
    }

    /** One of the project's digests as the library's ExtendedDigest. */
    public static final class LibraryDigest implements org.bouncycastle.crypto.ExtendedDigest {
        public final unnamed.Digest digest;

        public LibraryDigest(unnamed.Digest digest) {
            this.digest = digest;
        }

        @Override
        public String getAlgorithmName() {
            return digest.algorithmName();
        }

        @Override
        public int getDigestSize() {
            return digest.digestSize();
        }

        @Override
        public void update(byte in) {
            digest.updateByte(in);
        }

        @Override
        public void update(byte[] in, int inOff, int len) {
            digest.update(in, inOff, len);
        }

        @Override
        public int doFinal(byte[] out, int outOff) {
            return digest.doFinal(outOff, out);
        }

        @Override
        public void reset() {
            digest.reset();
        }

        @Override
        public int getByteLength() {
            if (digest instanceof BlockSizedDigest) {
                return ((BlockSizedDigest) digest).blockSize();
            }
            return digest.digestSize() > 32 ? 128 : 64;
        }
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
