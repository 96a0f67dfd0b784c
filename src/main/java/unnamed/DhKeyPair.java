/*
 * Holds one side of a Diffie-Hellman exchange in one of two sizes: 32-byte keys handled by
 * ProtocolCodec, or 56-byte X448 keys handled by Bouncy Castle. getKeyBytes generates a fresh
 * private key and returns the matching public value. setKeyBytes stores the peer's public key
 * after a length check. open computes the shared secret into a Result3. Calls go in that order.
 * open zeroes both the private and peer arrays whatever its outcome, so one pair serves a single
 * agreement.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Arrays;
import org.bouncycastle.math.ec.rfc7748.X448;

public final class DhKeyPair implements SecretStorage {
    /** 0 selects the 32-byte key variant, any other value the 56-byte one. */
    public final int variant;
    public final byte[] peerKey;
    public final byte[] privateKey;
    public final DigestParent owner;

    public DhKeyPair(DigestParent owner, int variant) {
        this.variant = variant;
        // Only variant 1 allocates 56-byte arrays; every other value allocates 32-byte arrays.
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
        byte[] key = this.privateKey;
        switch (this.variant) {
            case 0:
                {
                    // ProtocolCodec fills the private key from the owner's random source, then
                    // derives the 32-byte value that is returned from it.
                    ProtocolCodec.generateKey(this.owner.random, key);
                    byte[] bArr = new byte[32];
                    ProtocolCodec.deriveSharedSecret(key, bArr);
                    return bArr;
                }
            default:
                {
                    SecureRandom random = this.owner.random;
                    // The X448 path reports an error through the helpers for a null random source
                    // or a key array that is not 56 bytes.
                    if (random != null) {
                        if (key.length == 56) {
                            random.nextBytes(key);
                            if (key != null) {
                                if (key.length == 56) {
                                    // Clamping: clearing the two low bits of byte 0 makes the
                                    // scalar a multiple of 4, and setting the top bit of byte 55
                                    // fixes its highest bit, as X448 requires.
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
                    // The public key is the X448 base point multiplied by the clamped key.
                    X448.scalarMultBase(key, 0, publicKey, 0);
                    return publicKey;
                }
        }
    }

    @Override
    public Result3 open() throws CodedException2 {
        switch (this.variant) {
            case 0:
                try {
                    byte[] bArr = new byte[32];
                    // calculateAgreement writes the secret into bArr and returns false on failure;
                    // a failure becomes CodedException2 with code 40.
                    if (ProtocolCodec.calculateAgreement(0, this.privateKey, this.peerKey, bArr)) {
                        return new Result3(this.owner, bArr);
                    }
                    throw new CodedException2((short) 40, null, null);
                } finally {
                    // The finally block wipes both keys whether the agreement succeeded or threw.
                    Arrays.fill(this.privateKey, (byte) 0);
                    Arrays.fill(this.peerKey, (byte) 0);
                }
            default:
                try {
                    byte[] bArr = new byte[56];
                    if (X448.calculateAgreement(this.privateKey, 0, this.peerKey, 0, bArr, 0)) {
                        return new Result3(this.owner, bArr);
                    }
                    throw new CodedException2((short) 40, null, null);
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
                    // A null or wrong-length peer key raises AlertException code 47 before any
                    // byte is copied, so peerKey keeps its earlier contents.
                    if (bArr == null || bArr.length != 32) {
                        throw new AlertException((short) 47, null, null);
                    }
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
            // rethrow passes the exception on unchanged, so AlertException leaves this method even
            // though the signature does not declare it.
            throw rethrow(thrown);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
