package org.draranex.app;

import android.security.keystore.KeyGenParameterSpec;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore.LoadStoreParameter;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test stand-in for the device's "AndroidKeyStore" provider, which Robolectric lacks: keys are made
 * and kept here by alias, never exported (getEncoded() is null, as on a phone), and used only through
 * this provider's AES/GCM cipher and HMAC-SHA256. Keys live as long as the test's process.
 */
final class DeviceKeyStore extends Provider {
    static final Map<String, DeviceKey> KEYS = new ConcurrentHashMap<>();

    private DeviceKeyStore() {
        super("AndroidKeyStore", "1.0", "Test stand-in for the device key store");
        put("KeyStore.AndroidKeyStore", Spi.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
        put("KeyGenerator.HmacSHA256", HmacGenerator.class.getName());
        put("Cipher.AES/GCM/NoPadding", GcmCipher.class.getName());
        put("Cipher.AES/GCM/NoPadding SupportedKeyClasses", DeviceKey.class.getName());
        put("Mac.HmacSHA256", Hmac.class.getName());
        put("Mac.HmacSHA256 SupportedKeyClasses", DeviceKey.class.getName());
    }

    /** Puts a fresh, empty key store in place for this test. */
    static void install() {
        Security.removeProvider("AndroidKeyStore");
        KEYS.clear();
        Security.addProvider(new DeviceKeyStore());
    }

    /** A key held by the store: usable through this provider, never exported. */
    static final class DeviceKey implements SecretKey {
        final String algorithm;
        final byte[] material;
        final Date created = new Date();
        final boolean randomized;

        DeviceKey(String algorithm, byte[] material, boolean randomized) {
            this.algorithm = algorithm;
            this.material = material;
            this.randomized = randomized;
        }

        @Override
        public String getAlgorithm() {
            return algorithm;
        }

        @Override
        public String getFormat() {
            return null;
        }

        @Override
        public byte[] getEncoded() {
            return null;
        }
    }

    public static final class Spi extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            DeviceKey key = KEYS.get(alias);
            return key == null ? null : new Date(key.created.getTime());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("Keys are made by the key store's generators");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("Keys are made by the key store's generators");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("No certificates here");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(LoadStoreParameter param) {
        }
    }

    abstract static class Generator extends KeyGeneratorSpi {
        private final String algorithm;
        private KeyGenParameterSpec spec;

        Generator(String algorithm) {
            this.algorithm = algorithm;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is needed");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            int size = spec.getKeySize() > 0 ? spec.getKeySize() : 256;
            byte[] material = new byte[size / 8];
            new SecureRandom().nextBytes(material);
            DeviceKey key = new DeviceKey(algorithm, material, spec.isRandomizedEncryptionRequired());
            KEYS.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }

    public static final class AesGenerator extends Generator {
        public AesGenerator() {
            super("AES");
        }
    }

    public static final class HmacGenerator extends Generator {
        public HmacGenerator() {
            super("HmacSHA256");
        }
    }

    static DeviceKey own(Key key) throws InvalidKeyException {
        if (!(key instanceof DeviceKey)) {
            throw new InvalidKeyException("Not a key of this key store");
        }
        return (DeviceKey) key;
    }

    /** AES/GCM/NoPadding under a stored key; with randomized encryption the IV is always made here. */
    public static final class GcmCipher extends CipherSpi {
        private Cipher inner;

        private Cipher start(int mode, Key key, AlgorithmParameterSpec spec, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            DeviceKey own = own(key);
            if (spec != null && own.randomized && mode == Cipher.ENCRYPT_MODE) {
                throw new InvalidAlgorithmParameterException("Caller-provided IV not permitted");
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", "SunJCE");
                SecretKeySpec raw = new SecretKeySpec(own.material, "AES");
                if (spec == null) {
                    cipher.init(mode, raw, random == null ? new SecureRandom() : random);
                } else {
                    cipher.init(mode, raw, spec, random == null ? new SecureRandom() : random);
                }
                return cipher;
            } catch (java.security.GeneralSecurityException e) {
                if (e instanceof InvalidAlgorithmParameterException) throw (InvalidAlgorithmParameterException) e;
                throw new InvalidKeyException(e);
            }
        }

        @Override
        protected void engineSetMode(String mode) {
        }

        @Override
        protected void engineSetPadding(String padding) {
        }

        @Override
        protected int engineGetBlockSize() {
            return 16;
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return inner.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return inner == null ? null : inner.getIV();
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return inner == null ? null : inner.getParameters();
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            try {
                inner = start(opmode, key, null, random);
            } catch (InvalidAlgorithmParameterException e) {
                throw new InvalidKeyException(e);
            }
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            inner = start(opmode, key, params, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            try {
                inner = start(opmode, key, params == null ? null
                        : params.getParameterSpec(javax.crypto.spec.GCMParameterSpec.class), random);
            } catch (java.security.spec.InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
        }

        @Override
        protected void engineUpdateAAD(byte[] src, int offset, int len) {
            inner.updateAAD(src, offset, len);
        }

        @Override
        protected void engineUpdateAAD(ByteBuffer src) {
            inner.updateAAD(src);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
            return inner.update(input, inputOffset, inputLen);
        }

        @Override
        protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws javax.crypto.ShortBufferException {
            return inner.update(input, inputOffset, inputLen, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
                throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return inner.doFinal(input, inputOffset, inputLen);
        }

        @Override
        protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException,
                javax.crypto.BadPaddingException {
            return inner.doFinal(input, inputOffset, inputLen, output, outputOffset);
        }
    }

    /** HMAC-SHA256 under a stored key. */
    public static final class Hmac extends MacSpi {
        private Mac inner;

        @Override
        protected int engineGetMacLength() {
            return 32;
        }

        @Override
        protected void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException {
            try {
                inner = Mac.getInstance("HmacSHA256", "SunJCE");
                inner.init(new SecretKeySpec(own(key).material, "HmacSHA256"));
            } catch (java.security.GeneralSecurityException e) {
                if (e instanceof InvalidKeyException) throw (InvalidKeyException) e;
                throw new InvalidKeyException(e);
            }
        }

        @Override
        protected void engineUpdate(byte input) {
            inner.update(input);
        }

        @Override
        protected void engineUpdate(byte[] input, int offset, int len) {
            inner.update(input, offset, len);
        }

        @Override
        protected byte[] engineDoFinal() {
            return inner.doFinal();
        }

        @Override
        protected void engineReset() {
            inner.reset();
        }
    }
}
