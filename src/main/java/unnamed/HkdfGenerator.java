package unnamed;

import org.bouncycastle.crypto.Digest;

/**
 * HKDF (RFC 5869) over a digest, with its state open to the callers that drive the steps:
 * extract (extractKey) gives the pseudorandom key; the caller keys mac with it and sets the info
 * and a fresh output block; then expand (generate) writes the output keying material.
 *
 * The two spellings of the steps keep their own fields: expand reads the info from salt and its
 * block from info; generate reads info and currentBlock.
 */
public final class HkdfGenerator {
    public final Blake mac;
    public final int digestSize;
    public final int hashLength;
    public byte[] salt;
    public byte[] info;
    public byte[] currentBlock;
    public int generated;
    public int generatedBytes;

    public HkdfGenerator(Digest digest) {
        this.mac = new Blake(digest);
        this.digestSize = digest.getDigestSize();
        this.hashLength = digestSize;
    }

    /** HKDF-Extract: HMAC(salt, ikm); a null salt is a block of zeros. */
    public byte[] extract(byte[] salt, byte[] ikm) {
        mac.init(salt != null ? salt : new byte[digestSize]);
        mac.update(ikm, 0, ikm.length);
        byte[] prk = new byte[digestSize];
        mac.doFinal(prk, 0);
        return prk;
    }

    public byte[] extractKey(byte[] salt, byte[] ikm) {
        return extract(salt, ikm);
    }

    /** HKDF-Expand with salt as info and info as the output block. */
    public int expand(int length, byte[] out) {
        generated = expandInto(length, out, salt, info, generated);
        return length;
    }

    /** HKDF-Expand with info as info and currentBlock as the output block. */
    public int generate(int length, byte[] out) {
        generatedBytes = expandInto(length, out, info, currentBlock, generatedBytes);
        return length;
    }

    private int expandInto(int length, byte[] out, byte[] infoBytes, byte[] block, int done) {
        if (done + length > 255 * digestSize) {
            throw new IllegalArgumentException("HKDF may only be used for 255 * HashLen bytes of output");
        }
        int written = 0;
        while (written < length) {
            int pos = done % digestSize;
            if (pos == 0) {
                int n = done / digestSize + 1;
                if (n > 1) {
                    mac.update(block, 0, digestSize);
                }
                if (infoBytes != null) {
                    mac.update(infoBytes, 0, infoBytes.length);
                }
                mac.update((byte) n);
                mac.doFinal(block, 0);
            }
            int take = Math.min(digestSize - pos, length - written);
            System.arraycopy(block, pos, out, written, take);
            written += take;
            done += take;
        }
        return done;
    }
}
