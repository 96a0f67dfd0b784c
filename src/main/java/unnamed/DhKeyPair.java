package unnamed;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Single use: open() zeroes both key arrays, so a new pair is needed for each agreement.
 */
public final class DhKeyPair implements SecretStorage {
    /** 0 selects the 32-byte key variant, any other value the 56-byte one. */
    public final int variant;
    public final byte[] peerKey;
    public final byte[] privateKey;
    public final DigestParent owner;

    /**
     * Buffer size follows this switch: only 1 gets 56-byte arrays, every other value gets 32.
     */
    public DhKeyPair(DigestParent owner, int variant) {
        this.variant = variant;
        switch (variant) {
            case 1:
                this.privateKey = new byte[56];
                this.peerKey = new byte[56];
                this.owner = owner;
                return;
            default:
                this.privateKey = new byte[32];
                this.peerKey = new byte[32];
                this.owner = owner;
                return;
        }
    }

    @Override
    public byte[] getKeyBytes() {
        // Each call writes a fresh random private key into privateKey, replacing any earlier one,
        // and returns only the public half.
        byte[] key = this.privateKey;
        switch (this.variant) {
            case 0:
                {
                    ProtocolCodec.generateKey(this.owner.random, key);
                    byte[] bArr = new byte[32];
                    ProtocolCodec.deriveSharedSecret(key, bArr);
                    return bArr;
                }
            default:
                {
                    SecureRandom random = this.owner.random;
                    if (random != null) {
                        // The 56-byte path needs 56-byte buffers, so a variant built with 32-byte
                        // arrays is reported as an illegal argument here.
                        if (key.length == 56) {
                            random.nextBytes(key);
                            if (key != null) {
                                if (key.length == 56) {
                                    // Clears the two lowest bits of the first byte and sets the
                                    // top bit of the last byte.
                                    key[0] &= 0xfc;
                                    key[55] |= 0x80;
                                } else {
                                    ErrorReporter.illegalArgument("k");
                                }
                            } else {
                                Checks.nullArgument("'k' cannot be null");
                            }
                        } else {
                            ErrorReporter.illegalArgument("k");
                        }
                    } else {
                        Checks.nullArgument("'random' cannot be null");
                    }
                    byte[] publicKey = new byte[56];
                    Support.checkBytes(key, 0, 56);
                    Support.checkBytes(publicKey, 0, 56);
                    int[] x = new int[16];
                    int[] y = new int[16];
                    Support.checkBytes(key, 0, 56);
                    // The pruned scalar takes one byte more than the 56-byte key.
                    byte[] scalar = new byte[57];
                    Support.pruneScalar(key, scalar);
                    ProjectivePoint point = new ProjectivePoint(1);
                    Support.scalarMultBase(scalar, point);
                    int[] check = new int[16];
                    int[] xx = new int[16];
                    int[] yy = new int[16];
                    int[] zz = new int[16];
                    int[] pointX = point.x;
                    ListFactory.sqr(pointX, xx);
                    int[] pointY = point.y;
                    ListFactory.sqr(pointY, yy);
                    ListFactory.sqr(point.z, zz);
                    // validate the computed point before encoding it
                    ListFactory.mul(xx, yy, check);
                    ListFactory.add(xx, yy, xx);
                    ListFactory.mul(xx, zz, xx);
                    ListFactory.sqr(zz, zz);
                    ListFactory.mulInt(39081, check, check);
                    ListFactory.sub(check, zz, check);
                    ListFactory.add(check, xx, check);
                    ListFactory.reduce(1, check);
                    ListFactory.reduce(-1, check);
                    ListFactory.reduce(1, yy);
                    ListFactory.reduce(-1, yy);
                    ListFactory.reduce(1, zz);
                    ListFactory.reduce(-1, zz);
                    // Uses & rather than && so all three tests are evaluated, and it also rejects
                    // Y or Z equal to zero.
                    if ((ListFactory.isZero(check) & ~ListFactory.isZero(yy) & ~ListFactory.isZero(zz)) != 0) {
                        ListFactory.copy(0, 0, pointX, x);
                        ListFactory.copy(0, 0, pointY, y);
                        // Computes (Y/X)². Z cancels in the ratio, so no inversion of Z is needed.
                        ListFactory.inv(x, x);
                        ListFactory.mul(x, y, x);
                        ListFactory.sqr(x, x);
                        ListFactory.reduce(1, x);
                        ListFactory.reduce(-1, x);
                        ListFactory.encode(0, publicKey, x);
                    } else {
                        Checks.illegalState();
                    }
                    return publicKey;
                }
        }
    }

    /**
     * Both arrays are zeroed in finally whether the agreement succeeds, fails with alert 40, or
     * throws.
     */
    @Override
    public Channel4 open() throws AlertException {
        switch (this.variant) {
            case 0:
                try {
                    byte[] bArr = new byte[32];
                    if (ProtocolCodec.calculateAgreement(0, this.privateKey, this.peerKey, bArr)) {
                        return new Channel4(this.owner, bArr);
                    }
                    throw new AlertException((short) 40, null, null);
                } finally {
                    Arrays.fill(this.privateKey, (byte) 0);
                    Arrays.fill(this.peerKey, (byte) 0);
                }
            default:
                try {
                    byte[] bArr = new byte[56];
                    if (RelayProtocol2.calculateAgreement(0, this.privateKey, this.peerKey, bArr)) {
                        return new Channel4(this.owner, bArr);
                    }
                    throw new AlertException((short) 40, null, null);
                } finally {
                    Arrays.fill(this.privateKey, (byte) 0);
                    Arrays.fill(this.peerKey, (byte) 0);
                }
        }
    }

    @Override
    public void setKeyBytes(byte[] bArr) {
        try {
            switch (this.variant) {
                case 0:
                    // The peer key must be exactly 32 bytes here and 56 bytes on the other path,
                    // or alert 47 is raised.
                    if (bArr == null || bArr.length != 32) {
                        throw new AlertException((short) 47, null, null);
                    }
                    // Copied, so later changes to the caller's array do not reach the stored peer
                    // key.
                    System.arraycopy(bArr, 0, this.peerKey, 0, 32);
                    return;
                default:
                    if (bArr == null || bArr.length != 56) {
                        throw new AlertException((short) 47, null, null);
                    }
                    System.arraycopy(bArr, 0, this.peerKey, 0, 56);
                    return;
            }
        } catch (Throwable thrown) {
            // Lets the checked AlertException leave a method that declares no throws clause.
            throw rethrow(thrown);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
