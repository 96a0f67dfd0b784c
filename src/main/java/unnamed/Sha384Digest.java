/*
 * Computes SHA-384 on top of DigestBase2's 64-bit words h0 to h7. reset loads the starting words,
 * and doFinal calls finish, then writes h0 to h5 as 48 bytes from the given offset with
 * ProtocolCodecs.writeLong, and resets for reuse.
 */
package unnamed;

public final class Sha384Digest extends DigestBase2 {
    private static final int DIGEST_LENGTH = 48;

    public Sha384Digest() {
        Errors.openSession(this);
        MlKemConstants.ensureInitialized();
        reset();
    }

    @Override
    public LinkedNode copy() {
        return new Sha384Digest(this);
    }

    @Override
    public int doFinal(int offset, byte[] out) {
        finish();
        ProtocolCodecs.writeLong(h0, offset, out);
        ProtocolCodecs.writeLong(h1, offset + 8, out);
        ProtocolCodecs.writeLong(h2, offset + 16, out);
        ProtocolCodecs.writeLong(h3, offset + 24, out);
        ProtocolCodecs.writeLong(h4, offset + 32, out);
        ProtocolCodecs.writeLong(h5, offset + 40, out);
        reset();
        return DIGEST_LENGTH;
    }

    @Override
    public String getAlgorithmName() {
        return "SHA-384";
    }

    @Override
    public int getDigestLength() {
        return DIGEST_LENGTH;
    }

    @Override
    public void reset() {
        super.reset();

        h0 = -3766243637369397544L;
        h1 = 7105036623409894663L;
        h2 = -7973340178411365097L;
        h3 = 1526699215303891257L;
        h4 = 7436329637833083697L;
        h5 = -8163818279084223215L;
        h6 = -2662702644619276377L;
        h7 = 5167115440072839076L;
    }

    /**
     * Copy constructor behind copy(): it takes its state from super(t) and does not call reset, so
     * a partial hash carries over.
     */
    public Sha384Digest(Sha384Digest t) {
        super(t);
        Errors.openSession(this);
        MlKemConstants.ensureInitialized();
    }

    @Override
    public void copyState(LinkedNode other) {
        // Throws ClassCastException unless other is a Sha384Digest.
        copyIn((Sha384Digest) other);
    }
}
