/*
 * Runs data through a codec built from a digest, an inner DsaSigner variant chosen by mode, and
 * the key held by the KeyHolder base. The codec is initialised with the key and the source's
 * SecureRandom before any data is fed in. A rejected algorithm or a failure yields null rather
 * than an exception.
 */
package unnamed;

public final class CipherTransform extends KeyHolder {
    public final int mode;

    public CipherTransform(CryptoSource source, KeyParam key, int mode) {
        super(source, key);
        this.mode = mode;
    }

    @Override
    public final byte[] transform(SignatureAndHashAlgorithm algorithm, byte[] data) {
        int expectedAlg;
        switch (mode) {
            case 0:
                expectedAlg = 2;
                break;
            default:
                expectedAlg = 3;
                break;
        }
        // Mode 0 accepts only signature value 2 and every other mode only 3. A mismatch is logged
        // and returns null, while a null algorithm skips the check and uses hash index 2.
        if (algorithm != null && algorithm.signature != expectedAlg) {
            Log.report(algorithm, "Invalid algorithm: ");
            return null;
        }
        int hashId = algorithm != null ? ExceptionUtil.hashIndex(algorithm.hash) : 2;
        Object source = this.root;
        DsaSigner innerCipher;
        switch (mode) {
            case 0:
                RecoveryStore2 digest1 = new RecoveryStore2(DigestParent.digestFor(hashId));
                innerCipher = new DsaSigner(digest1, 7);
                break;
            default:
                RecoveryStore2 digest2 = new RecoveryStore2(DigestParent.digestFor(hashId));
                innerCipher = new DsaSigner(digest2, 10);
                break;
        }
        BufferingDigest stateHolder = new BufferingDigest();
        MultiModeCodec cipher = new MultiModeCodec(innerCipher, stateHolder, 5);
        cipher.setState(new ParametersWithRandom((KeyParam) this.body, ((CryptoSource) source).getSecureRandom()), true);
        if (algorithm == null) {
            // With no algorithm, only the 20 bytes at offset 16 are fed, so data must hold at
            // least 36 bytes; a 36-byte input contributes bytes 16 to 35.
            cipher.update(data, 16, 20);
        } else {
            cipher.update(data, 0, data.length);
        }
        try {
            return cipher.finish();
        } catch (InvalidPublicValue e) {
            ErrorReporter.report(80, e, null);
            return null;
        }
    }
}
