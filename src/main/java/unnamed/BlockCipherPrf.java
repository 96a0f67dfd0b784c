package unnamed;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.Xof;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SHAKEDigest;

/**
 * The keyed hash functions of XMSS and WOTS+ (RFC 8391): H(toByte(type, n) | key | input) cut to n
 * bytes, where type 0 is F, 1 is H, 2 is H_msg and 3 is PRF. The digest comes from its OID.
 */
public final class BlockCipherPrf {
    public final int outputLength;
    private final Digest digest;

    public BlockCipherPrf(ObjectIdentifier digestOid, int outputLength) {
        this.outputLength = outputLength;
        String name = DigestNames.nameOf(digestOid);
        switch (name) {
            case "SHA-256":
                this.digest = new SHA256Digest();
                break;
            case "SHA-512":
                this.digest = new SHA512Digest();
                break;
            case "SHAKE128":
                this.digest = new SHAKEDigest(128);
                break;
            default:
                this.digest = new SHAKEDigest(256);
                break;
        }
    }

    /** Writes outputLength bytes of the type's function of key and input into out at offset. */
    public synchronized void compute(int type, int offset, byte[] key, byte[] input, byte[] out) {
        int n = this.outputLength;
        byte[] prefix = new byte[n];
        for (int i = 0; i < 4 && i < n; i++) {
            prefix[n - 1 - i] = (byte) (type >>> (8 * i));
        }
        this.digest.update(prefix, 0, n);
        this.digest.update(key, 0, key.length);
        this.digest.update(input, 0, input.length);
        if (this.digest instanceof Xof) {
            ((Xof) this.digest).doFinal(out, offset, n);
        } else {
            byte[] full = new byte[this.digest.getDigestSize()];
            this.digest.doFinal(full, 0);
            System.arraycopy(full, 0, out, offset, n);
        }
    }

    public void derive(int type, int offset, byte[] key, byte[] input, byte[] out) {
        compute(type, offset, key, input, out);
    }
}
