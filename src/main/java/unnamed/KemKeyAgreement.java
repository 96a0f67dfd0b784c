package unnamed;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Role depends on config.forEncryption. The encapsulating side takes the peer public key in
 * setKeyBytes and returns a ciphertext from getKeyBytes. The other side returns a fresh public key
 * from getKeyBytes and decapsulates in setKeyBytes. open() hands out the shared secret.
 */
public final class KemKeyAgreement
        implements SecretStorage {
    public MlKemKeyState encodedKey;
    public PendingKey pendingKeyPair;
    public Result3 sharedSecret;
    public final MultiModeCodec config;

    public KemKeyAgreement(MultiModeCodec keyPairGenerator) {
        this.config = keyPairGenerator;
    }


    @Override
    public final byte[] getKeyBytes() {
        MultiModeCodec kpGenerator = this.config;
        DigestParent primary = (DigestParent) kpGenerator.primary;
        if (kpGenerator.forEncryption) {
            byte[][] transcript = new byte[2][];
            PendingKey enc = this.pendingKeyPair;
            SecureRandom random = primary.random;
            Object holder = ThreadLocalHolder.HOLDER;
            byte[] noise = new byte[32];
            random.nextBytes(noise);
            MlKemEngine engine = MlKemEngine.forParams((MlKemPublicKeyParams) enc.params);
            byte[] publicKey = Objects2.concat(enc.tBytes, enc.rho);
            ActionRunner rand = engine.runner;
            byte[] input = new byte[64];
            byte[] transportKey = new byte[64];
            // The first 32 bytes of input are the fresh random bytes, and prepareInput fills the
            // rest from the public key.
            System.arraycopy(noise, 0, input, 0, 32);
            MlKemEngine.prepareInput(0, publicKey.length, 32, publicKey, input);
            MlKemEngine.deriveHash(input, transportKey);
            byte[] data = rand.compute(0, publicKey, input, transportKey);
            byte[] secret = transcript[0] = new byte[32];
            transcript[1] = data;
            // The shared secret is the first 32 bytes of the 64-byte derived value.
            System.arraycopy(transportKey, 0, secret, 0, 32);
            secret = transcript[0];
            byte[] cipherText = transcript[1];
            AtomicBoolean destroyed = new AtomicBoolean(false);
            // The peer key is consumed, so each setKeyBytes allows one encapsulation.
            this.pendingKeyPair = null;
            secret = Objects2.copy(secret);
            if (destroyed.get()) {
                StateErrors.report("data has been destroyed");
                return null;
            }
            this.sharedSecret = new Result3(primary, secret);
            cipherText = Objects2.copy(cipherText);
            if (destroyed.get()) {
                StateErrors.report("data has been destroyed");
                return null;
            }
            return cipherText;
        }
        SecureRandom random = primary.random;
        MlKemPublicKeyParams publicKeyParam = (MlKemPublicKeyParams) kpGenerator.secondary;
        Object holder = ThreadLocalHolder.HOLDER;
        MlKemEngine engine = MlKemEngine.forParams(publicKeyParam);
        byte[] seed = new byte[32];
        byte[] extraSeed = new byte[32];
        random.nextBytes(seed);
        random.nextBytes(extraSeed);
        byte[][] keyParts = engine.generate(seed, extraSeed);
        byte[] tBytes = keyParts[0];
        byte[] rho = keyParts[1];
        // PARAMS is indexed by level - 2, so level must be at least 2.
        MlKemEngine checker = MlKemEngine.PARAMS[publicKeyParam.level - 2];
        String error;
        // The public key must have the expected t length, a 32-byte rho and pass the modulus check
        // before the private state is kept. The caller gets copies.
        if (tBytes.length == checker.tLength) {
            if (rho.length == 32) {
                byte[] tCopy = Objects2.copy(tBytes);
                byte[] rhoCopy = Objects2.copy(rho);
                if (checker.checkModulus(tCopy)) {
                    this.encodedKey = new MlKemKeyState(publicKeyParam, keyParts[2], keyParts[3], keyParts[4], keyParts[0], keyParts[1], keyParts[5]);
                    return Objects2.concat(tCopy, rhoCopy);
                }
                error = "Modulus check failed for ML-KEM public key";
            } else {
                error = "'rho' has invalid length";
            }
        } else {
            error = "'t' has invalid length";
        }
        InputErrors.report(error);
        return null;
    }


    @Override
    public final Result3 open() {
        // Clears the field, so the secret is returned once and later calls return null.
        Result3 tmp = this.sharedSecret;
        this.sharedSecret = null;
        return tmp;
    }


    @Override
    public final void setKeyBytes(byte[] secret) {
        MultiModeCodec kpGenerator = this.config;
        if (kpGenerator.forEncryption) {
            this.pendingKeyPair = new PendingKey((MlKemPublicKeyParams) kpGenerator.secondary, secret);
            return;
        }
        MlKemKeyState key = this.encodedKey;
        Goose initiatorKey = new Goose(key);
        int length = secret.length;
        MlKemEngine engine = (MlKemEngine) initiatorKey.engine;
        int cipherLength = engine.cipherLength;
        ActionRunner actionRunner = engine.runner;
        byte[] shared;
        // Any ciphertext whose length is not cipherLength is reported, and a null secret is
        // stored.
        if (length == cipherLength) {
            MlKemKeyState keyState = (MlKemKeyState) initiatorKey.key;
            int secretKeyLength = engine.secretKeyLength;
            byte[] secretKeyBytes = keyState.getBytes();
            byte[] pre_k = new byte[64];
            MlKemEngine params = (MlKemEngine) actionRunner.data;
            int rank = params.rank;
            ActionRunner noise = new ActionRunner(rank);
            ActionRunner approx = new ActionRunner(rank);
            short[] tmp = new short[256];
            ActionRunner product = new ActionRunner(26, (byte) 0);
            short[] productCoeffs = (short[]) product.data;
            ActionRunner[] polys = (ActionRunner[]) noise.data;
            // Ranks other than 4 pack u at 10 bits, with four values in 5 bytes. Rank 4 packs 11
            // bits, with eight values in 11 bytes.
            if (polys.length != 4) {
                // Unpacks 10-bit coefficients.
                int j = 0;
                for (int i = 0; i < polys.length; i++) {
                    for (int k = 0; k < 64; k++) {
                        int byte0 = secret[j] & 0xFF;
                        int byte1 = secret[j + 1] & 0xFF;
                        int byte2 = secret[j + 2] & 0xFF;
                        int byte3 = secret[j + 3] & 0xFF;
                        short[] unpacked = new short[]{(short) (byte0 | (short) (byte1 << 8)),
                                (short) (byte1 >> 2 | (short) (byte2 << 6)),
                                (short) (byte2 >> 4 | (short) (byte3 << 4)),
                                (short) (byte3 >> 6 | (short) ((secret[j + 4] & 0xFF) << 2))};
                        j += 5;
                        for (int m = 0; m < 4; ++m) {
                            // This decompresses to round(x * 3329 / 1024). For example, x = 512
                            // gives (1704448 + 512) >> 10 = 1665.
                            short d = (short) ((unpacked[m] & 0x3ff) * 3329 + 512 >> 10);
                            ((short[]) polys[i].data)[k * 4 + m] = d;
                        }
                    }
                }
            } else {
                // Unpacks 11-bit coefficients.
                int j = 0;
                for (int i = 0; i < polys.length; i++) {
                    for (int k = 0; k < 32; k++) {
                        int byte0 = secret[j] & 0xFF;
                        int byte1 = secret[j + 1] & 0xFF;
                        int byte2 = secret[j + 2] & 0xFF;
                        int split3 = byte2 >> 6 | (short) (secret[j + 3] & 0xFF) << 2;
                        int byte4 = secret[j + 4] & 0xFF;
                        int byte5 = secret[j + 5] & 0xFF;
                        int byte6 = secret[j + 6] & 0xFF;
                        int split7 = byte6 >> 7 | (short) (secret[j + 7] & 0xFF) << 1;
                        int byte8 = secret[j + 8] & 0xFF;
                        int byte9 = secret[j + 9] & 0xFF;
                        short[] unpacked = new short[]{
                                (short) (byte0 | (short) byte1 << 8), (short) (byte1 >> 3 | (short) byte2 << 5),
                                (short) (split3 | (short) (byte4 << 10)), (short) (byte4 >> 1 | (short) byte5 << 7),
                                (short) (byte5 >> 4 | (short) byte6 << 4), (short) (split7 | (short) (byte8 << 9)),
                                (short) (byte8 >> 2 | (short) byte9 << 6),
                                (short) (byte9 >> 5 | (short) (secret[j + 10] & 0xFF) << 3)};
                        j += 11;
                        for (int m = 0; m < 8; ++m) {
                            // Same rounding at 11 bits. For example, x = 1024 gives (3408896 +
                            // 1024) >> 11 = 1665.
                            short d = (short) ((unpacked[m] & 0x7ff) * 3329 + 1024 >> 11);
                            ((short[]) polys[i].data)[k * 8 + m] = d;
                        }
                    }
                }
            }
            // The v part starts at compressOffset. Rank 4 uses 5 bits per value, and the other
            // ranks use 4 bits, two per byte.
            int offset = params.compressOffset;
            if (rank == 4) {
                // Unpacks 5-bit coefficients.
                for (int i = 0; i < 32; ++i) {
                    int byte0 = secret[offset] & 0xff;
                    int byte1 = secret[offset + 1] & 0xff;
                    int byte2 = secret[offset + 2] & 0xff;
                    int byte3 = secret[offset + 3] & 0xff;
                    int byte4 = secret[offset + 4] & 0xff;
                    byte[] comp = new byte[]{(byte) byte0, (byte) (byte0 >> 5 | byte1 << 3), (byte) (byte1 >> 2),
                            (byte) (byte1 >> 7 | byte2 << 1), (byte) (byte2 >> 4 | byte3 << 4), (byte) (byte3 >> 1),
                            (byte) (byte3 >> 6 | byte4 << 2), (byte) (byte4 >> 3)};
                    offset += 5;
                    for (int j = 0; j < 8; j++)
                        tmp[i * 8 + j] = (short) ((comp[j] & 0x1F) * 3329 + 16 >> 5);
                }

            }
            else {
                // Unpacks 4-bit coefficients.
                for (int i = 0; i < 128; i ++) {
                    int k = 2*i;
                    byte packed = secret[offset];
                    // For example, x = 8 gives (26632 + 8) >> 4 = 1665.
                    tmp[k] = (short) ((short) (packed & 0x0F) * 3329 + 8 >> 4);
                    tmp[k+1] = (short) ((short) ((packed & 0xFF) >> 4) * 3329 + 8 >> 4);
                    offset++;
                }}

            approx.loadBytes(0, secretKeyBytes);
            noise.ntt();
            ActionRunner.nttMul(product, approx, noise, params);
            product.invNtt();
            for (int i = 0; i < 256; ++i) {
                // Computes v minus the product of the secret key and u, coefficient by
                // coefficient.
                productCoeffs[i] = (short) (tmp[i] - productCoeffs[i]);
            }
            product.reduce();
            product.normalize();
            // Each message bit is set when its coefficient lies strictly between 832 and 2497.
            for (int i = 0; i < 32; ++i) {
                pre_k[i] = 0;
                for (int bit = 0; bit < 8; ++bit) {
                    short coefficient = productCoeffs[i * 8 + bit];
                    pre_k[i] = (byte) ((byte) ((coefficient - 2497 & 832 - coefficient) >>> 31 << bit) | pre_k[i]);
                }
            }
            // pre_k becomes the 32 decoded bytes followed by 32 bytes from the secret key, and it
            // hashes to the 64-byte kr.
            System.arraycopy(secretKeyBytes, secretKeyLength - 64, pre_k, 32, 32);
            byte[] kr = new byte[64];
            MlKemEngine.deriveHash(pre_k, kr);
            byte[] reencrypted = actionRunner.compute(engine.kdfMode, secretKeyBytes, pre_k, kr);
            // Constant-time comparison with the received ciphertext.
            int diff = reencrypted.length ^ secret.length;
            for (int i = 0; i != reencrypted.length; i++) {
                diff |= secret[i] ^ reencrypted[i];
            }
            // The fallback key comes from the last 32 bytes of the secret key and the ciphertext.
            // It is always computed, so both outcomes do the same work.
            byte[] rejectKey = new byte[32];
            ByteArrayBuffer digestBuffer = new ByteArrayBuffer(256);
            digestBuffer.update(secretKeyBytes, secretKeyLength - 32, 32);
            digestBuffer.update(secret, 0, cipherLength);
            digestBuffer.doFinal(rejectKey, 0, 32);
            // On mismatch the mask is all ones and the key is taken from the digest instead.
            int mask = 0 - (diff & 0xff) >> 24;
            for (int i = 0; i != 32; i++) {
                kr[i] = (byte) (rejectKey[i] & mask | kr[i] & ~mask);
            }
            shared = Objects2.copyOfRange(kr, 0, 32);
        }
        else {
            InputErrors.report("encapsulation wrong length");
            shared = null;
        }
        DigestParent primary = (DigestParent) kpGenerator.primary;
        this.sharedSecret = new Result3(primary, shared);
        // The private key state is dropped after a single decapsulation.
        this.encodedKey = null;
    }}
