package unnamed;

/**
 * HKDF (RFC 5869) over an HMAC. extract gives the pseudorandom key; for expand the caller keys mac
 * with it, sets salt to the info, generated to 0 and info to an empty block of digestSize bytes.
 */
public final class TierSpec {
    public final MacEngine mac;
    public final int digestSize;
    /** The info that every block of the expansion takes in. */
    public byte[] salt;
    /** The last block T(n) of the expansion. */
    public byte[] info;
    /** How many bytes the expansion has given so far. */
    public int generated;

    public TierSpec(BlockSizedDigest digest) {
        this.mac = new Blake(digest);
        this.digestSize = digest.digestSize();
    }

    /** The pseudorandom key HMAC(salt, ikm); an empty salt is digestSize zero bytes. */
    public byte[] extract(byte[] salt, byte[] ikm) {
        this.mac.init(salt == null || salt.length == 0 ? new byte[this.digestSize] : salt);
        this.mac.update(ikm, 0, ikm.length);
        byte[] prk = new byte[this.digestSize];
        this.mac.doFinal(prk, 0);
        return prk;
    }

    /** Writes the next length bytes of the expansion into out. */
    public int expand(int length, byte[] out) {
        if (this.generated + length > 255 * this.digestSize) {
            throw new IllegalArgumentException("HKDF may only be used for 255 * HashLen bytes of output");
        }
        int done = 0;
        while (done < length) {
            int offset = this.generated % this.digestSize;
            if (offset == 0) {
                // T(n) = HMAC(PRK, T(n-1) | info | n), with T(0) empty.
                int n = this.generated / this.digestSize + 1;
                if (this.generated != 0) {
                    this.mac.update(this.info, 0, this.digestSize);
                }
                this.mac.update(this.salt, 0, this.salt.length);
                this.mac.update(new byte[]{(byte) n}, 0, 1);
                this.mac.doFinal(this.info, 0);
            }
            int take = Math.min(this.digestSize - offset, length - done);
            System.arraycopy(this.info, offset, out, done, take);
            done += take;
            this.generated += take;
        }
        return length;
    }
}
