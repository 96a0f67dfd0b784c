/*
 * Bundles size-checked cryptographic helpers. They cover AES-GCM encryption and decryption with a
 * 32-byte key, a 12-byte nonce and a 128-bit tag, a keyed hash, a 64-byte signature check, a
 * 32-byte key derivation, and checks on 32-byte public keys and field-element encodings. Each
 * entry point first bounds its inputs with CborCodec.require, then calls a JCA cipher or the
 * helper classes. Decryption turns any GeneralSecurityException into an authentication failure.
 * The other methods pass throwables on unchanged through sneakyThrow.
 */
package unnamed;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Curve25519Utils {
    /**
     * This is 2^255 − 19, the Curve25519 field prime. isValidEncoding rejects any encoding whose
     * value is at or above it.
     */
    public static final BigInteger FIELD_PRIME = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19L));
    /** The same prime, under the name the identity checks read. */
    public static final BigInteger MODULUS = FIELD_PRIME;

    public static final byte[] aesGcmDecrypt(byte[] key, byte[] iv, byte[] ad, byte[] data) {
        // The key is 32 bytes (AES-256), the nonce is 12 bytes and the associated data is at most
        // 65536 bytes.
        CborCodec.require(key.length == 32 && iv.length == 12 && ad.length <= 65536);
        // The input must hold at least the 16-byte tag. The bound 4194321 is 4194304 plaintext
        // bytes plus 16 tag bytes plus one, which matches the encryption limit.
        CborCodec.require(16 <= data.length && data.length < 4194321);
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 2 is Cipher.DECRYPT_MODE, and 128 is the tag length in bits.
            cipher.init(2, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            cipher.updateAAD(ad);
            // doFinal checks the tag and throws AEADBadTagException, a GeneralSecurityException,
            // if the key, nonce, associated data or ciphertext does not match. No plaintext is
            // returned in that case.
            byte[] decrypted = cipher.doFinal(data);
            decrypted.getClass();
            return decrypted;
        } catch (GeneralSecurityException e) {
            // Any GeneralSecurityException, including an unavailable algorithm, is reported as the
            // same authentication error.
            throw new RecoveryCryptoException(ErrorKind.AUTHENTICATION_FAILED);
        }
    }

    public static final byte[] aesGcmEncrypt(byte[] key, byte[] iv, byte[] ad, byte[] plain) {
        try {
            CborCodec.require(key.length == 32 && iv.length == 12 && ad.length <= 65536);
            CborCodec.require(plain.length <= 4194304);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 1 is Cipher.ENCRYPT_MODE. The output is the ciphertext followed by the 16-byte
            // tag.
            cipher.init(1, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            cipher.updateAAD(ad);
            byte[] encrypted = cipher.doFinal(plain);
            encrypted.getClass();
            return encrypted;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static final byte[] clampScalar(byte[] sk) {
        CborCodec.require(sk.length == 32);
        // The method works on a copy, so the caller's array is never passed to BinaryReader.
        byte[] copy = Arrays.copyOf(sk, 32);
        byte[] out = new byte[32];
        synchronized (copy) {
            BinaryReader.encode(BinaryReader.decode(copy), out);
        }
        return out;
    }

    public static final byte[] hashWithKey(byte[] key, byte[] plain) {
        try {
            // The key must be 32 bytes and the input at most 4194304 bytes.
            CborCodec.require(key.length == 32 && plain.length <= 4194304);
            SizedOutputBuffer sizedOutputBuffer = new SizedOutputBuffer(4);
            SeedHolder seedHolder = new SeedHolder(key);
            // A key holder of type KeyUsage2 is refused through ErrorReporter.fail, and null is
            // returned after that call.
            if (!((Object) seedHolder instanceof KeyUsage2)) {
                Providers.check();
                // The buffer is reset before writing so that the MAC covers only this input.
                sizedOutputBuffer.reset();
                sizedOutputBuffer.write(plain, 0, plain.length);
                return sizedOutputBuffer.computeMac(seedHolder);
            }
            ErrorReporter.fail("params should not be CryptoServicePurpose");
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static final boolean verifySignature(byte[] key, byte[] plain, byte[] signature) {
        try {
            // A wrong key or signature length, or an input over 4194304 bytes, returns false
            // rather than throwing.
            if (key.length == 32 && signature.length == 64 && plain.length <= 4194304) {
                try {
                    SizedOutputBuffer sizedOutputBuffer = new SizedOutputBuffer(4);
                    Ed25519PublicKey ed25519PublicKey = new Ed25519PublicKey(key);
                    if (!((Object) ed25519PublicKey instanceof KeyUsage2)) {
                        Providers.check();
                        sizedOutputBuffer.reset();
                        sizedOutputBuffer.write(plain, 0, plain.length);
                        return sizedOutputBuffer.verifyTag(ed25519PublicKey, signature);
                    }
                    throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }
            return false;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static final byte[] deriveKey(byte[] ikm, byte[] salt, byte[] additionalIkm) {
        salt.getClass();
        // The input key material must be 1 to 4096 bytes, and the salt and the additional material
        // at most 1024 bytes each.
        CborCodec.require(1 <= ikm.length && ikm.length < 4097 && salt.length <= 1024 && additionalIkm.length <= 1024);
        byte[] out = new byte[32];
        HkdfGenerator hkdfGenerator = new HkdfGenerator(new HashDigest());
        byte[] ikmCopy = Objects2.copy(ikm);
        // An empty salt is passed on as null.
        byte[] saltCopy = salt.length == 0 ? null : Objects2.copy(salt);
        byte[] additionalCopy = Objects2.copy(additionalIkm);
        // The extract step derives a key from the salt and the input key material. All arrays are
        // passed as fresh copies.
        byte[] extracted = hkdfGenerator.extract(Objects2.copy(saltCopy), Objects2.copy(ikmCopy));
        ((Blake) hkdfGenerator.mac).init(new ByteArraySlice(extracted, 0, extracted.length));
        hkdfGenerator.salt = Objects2.copy(additionalCopy);
        hkdfGenerator.generated = 0;
        // Before 32 bytes are expanded, the extracted key seeds the MAC, the additional material
        // goes into the generator's salt field, and the counter and info buffer are reset.
        hkdfGenerator.info = new byte[hkdfGenerator.digestSize];
        hkdfGenerator.expand(32, out);
        return out;
    }

    public static final boolean isValidPublicKey(byte[] publicKey) {
        // The length is checked first, so BinaryReader.isValid only sees 32-byte input.
        return publicKey.length == 32 && BinaryReader.isValid(publicKey);
    }

    public static final boolean isValidEncoding(byte[] encoded) {
        byte[] reversed;
        encoded.getClass();
        // The method rejects a wrong length and any value whose last byte, the most significant
        // one in little-endian order, has its top bit set.
        if (encoded.length != 32 || (encoded[31] & 128) != 0) {
            return false;
        }
        // Little-endian to big-endian for the range check against the field prime.
        if (encoded.length == 0) {
            reversed = encoded;
        } else {
            reversed = new byte[encoded.length];
            int last = encoded.length - 1;
            if (last >= 0) {
                int index = 0;
                while (true) {
                    reversed[last - index] = encoded[index];
                    if (index == last) {
                        break;
                    }
                    index++;
                }
            }
        }
        // Values at or above the prime are non-canonical and are rejected.
        if (new BigInteger(1, reversed).compareTo(FIELD_PRIME) >= 0) {
            return false;
        }
        // A fixed non-zero scalar is multiplied with the point. The result of scalarMult decides
        // validity, and an IllegalArgumentException counts as invalid.
        byte[] scalar = new byte[32];
        for (int i = 0; i < 32; i++) {
            scalar[i] = (byte) 66;
        }
        byte[] out = new byte[32];
        try {
            return ProtocolCodec.scalarMult(0, scalar, encoded, out);
        } catch (IllegalArgumentException e) {
            return false;
        } finally {
            // Both temporary buffers are zeroed on every return path.
            Arrays.fill(scalar, 0, 32, (byte) 0);
            Arrays.fill(out, 0, 32, (byte) 0);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so callers can write throw
        // sneakyThrow(t) while the original throwable propagates.
        throw (T) thrown;
    }
}
