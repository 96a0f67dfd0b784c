/*
 * Base for hash-based signature parameter sets with logW fixed at 4. It derives Winternitz chain
 * counts from n, while subclasses supply the PRF, message hashing, tree signing, chaining and
 * secret-clearing primitives.
 */
package unnamed;

public abstract class SphincsParams {
    public final int n;

    public final int logW;

    public final int len1;

    public final int len2;

    public final int len;

    public final int layers;

    public final int treeHeight;

    public final int forsTrees;

    public final int forsHeight;

    public final int treeHeightPerLayer;

    public SphincsParams(int n, int layers, int treeHeight, int forsTrees, int forsHeight) {
        this.n = n;
        this.logW = 4;

        // One chain per 4-bit digit of an n-byte value: n = 16 gives 32 and n = 32 gives 64.
        this.len1 = n * 8 / 4;
        // Checksum digit count chosen by size: n = 16 and n = 32 both give 3, so len is 35 or 67.
        // Any n above 256 throws.
        if (n <= 8) {
            len2 = 2;
        } else if (n <= 136) {
            len2 = 3;
        } else if (n <= 256) {
            len2 = 4;
        } else {
            ErrorReporter.throwIllegalArgument("cannot precompute SPX_WOTS_LEN2 for n outside {2, .., 256}");
            throw null;
        }
        this.len = len1 + len2;
        this.layers = layers;
        this.treeHeight = treeHeight;
        this.forsTrees = forsTrees;
        this.forsHeight = forsHeight;
        // Integer division of forsHeight by layers, so any remainder is dropped.
        this.treeHeightPerLayer = forsHeight / layers;
    }

    public abstract byte[] prf(Cursor addrn, byte[] m, byte[] seedn);

    public abstract byte[] prfMsg(byte[] m, Cursor addrn, byte[] m3, byte[] m4);

    public abstract byte[] hashMessage(byte[] seedn, byte[] m, byte[] m2, byte[] m3);

    public abstract BitWriter treeSign(byte[] message, byte[] secret, byte[] secret2, byte[] seed, byte[] root);

    public abstract byte[] chainHash(Cursor signaddrn, byte[] seedn, byte[] m);

    public abstract byte[] thash(Cursor pathaddrn, byte[] m, byte[] m2);

    public abstract void clearSecret(byte[] secret);
}
