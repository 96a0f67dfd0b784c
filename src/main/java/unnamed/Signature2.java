package unnamed;

/**
 * One tree signature of the hash-based (SPHINCS+) scheme: the one-time (WOTS+ or FORS) signature
 * value and the authentication path of sibling nodes up to the tree root.
 */
public final class Signature2 {
    public final byte[] value;
    /** The same signature value, under the name the hypertree code reads. */
    public final byte[] wotsSignature;
    public final byte[][] authPath;

    public Signature2(byte[] value, byte[][] authPath) {
        this.value = value;
        this.wotsSignature = value;
        this.authPath = authPath;
    }
}
