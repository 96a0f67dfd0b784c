package unnamed;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * HKDF (RFC 5869) over a digest. c(salt, ikm) is the extract step; after e is keyed with the
 * pseudorandom key and c, b and d are set to the info, 0 and a fresh block, d(len, out) expands.
 * a is the hash length, e the HMAC.
 */
public final class Hkdf {
    public final int a;
    public int b;
    public byte[] c;
    public byte[] d;
    public final Object e;

    public Hkdf(Digest digest) {
        this.e = new DigestHmac(digest);
        this.a = digest.getDigestSize();
        this.d = new byte[a];
    }

    /** HKDF-Extract: HMAC(salt, ikm); a null salt is a block of zeros. */
    public byte[] c(byte[] salt, byte[] ikm) {
        DigestHmac mac = (DigestHmac) e;
        mac.b(new KeyParameter(salt != null ? salt : new byte[a]));
        mac.update(ikm, 0, ikm.length);
        byte[] prk = new byte[a];
        mac.doFinal(prk, 0);
        return prk;
    }

    /** HKDF-Expand: writes len bytes of output keying material to out. */
    public int d(int len, byte[] out) {
        if (b + len > 255 * a) {
            throw new IllegalArgumentException("HKDF may only be used for 255 * HashLen bytes of output");
        }
        DigestHmac mac = (DigestHmac) e;
        int written = 0;
        while (written < len) {
            int posInT = b % a;
            if (posInT == 0) {
                int n = b / a + 1;
                if (n > 1) {
                    mac.update(d, 0, a);
                }
                mac.update(c, 0, c.length);
                mac.update((byte) n);
                mac.doFinal(d, 0);
            }
            int take = Math.min(a - posInT, len - written);
            System.arraycopy(d, posInT, out, written, take);
            written += take;
            b += take;
        }
        return len;
    }
}
