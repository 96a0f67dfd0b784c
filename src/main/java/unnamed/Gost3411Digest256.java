package unnamed;

import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.crypto.digests.GOST3411_2012_256Digest;
import org.bouncycastle.util.Memoable;

/**
 * GOST R 34.11-2012 (Streebog) with 256-bit output, as TLS names gostr3411_2012_256. The
 * compression function and its tables are BouncyCastle's; this class keeps the in-tree name and
 * the IV the 256-bit variant starts from (all bytes 1).
 */
public final class Gost3411Digest256 implements ExtendedDigest, Memoable {
    public static final byte[] IV = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    private GOST3411_2012_256Digest engine;

    /** A fresh digest; iv must be the 256-bit variant's IV, the only one this digest supports. */
    public Gost3411Digest256(byte[] iv) {
        if (!java.util.Arrays.equals(iv, IV)) {
            throw new IllegalArgumentException("GOST R 34.11-2012/256 starts from the all-ones IV");
        }
        this.engine = new GOST3411_2012_256Digest();
    }

    public Gost3411Digest256() {
        this(IV);
    }

    /** Takes over the running state of other, so both continue independently from here. */
    public void copyState(Gost3411Digest256 other) {
        this.engine = new GOST3411_2012_256Digest(other.engine);
    }

    @Override
    public Memoable copy() {
        Gost3411Digest256 copy = new Gost3411Digest256(IV);
        copy.copyState(this);
        return copy;
    }

    @Override
    public void reset(Memoable other) {
        copyState((Gost3411Digest256) other);
    }

    @Override
    public int doFinal(byte[] out, int outOff) {
        return engine.doFinal(out, outOff);
    }

    /** The same as doFinal(out, outOff), with the offset first. */
    public int doFinal(int outOff, byte[] out) {
        return engine.doFinal(out, outOff);
    }

    @Override
    public int getDigestSize() {
        return 32;
    }

    @Override
    public int getByteLength() {
        return 64;
    }

    @Override
    public String getAlgorithmName() {
        return "GOST3411-2012-256";
    }

    @Override
    public void update(byte in) {
        engine.update(in);
    }

    @Override
    public void update(byte[] in, int inOff, int len) {
        engine.update(in, inOff, len);
    }

    @Override
    public void reset() {
        engine.reset();
    }
}
