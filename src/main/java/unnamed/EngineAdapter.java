package unnamed;

/**
 * PKCS#1 v1.5 block formatting (RFC 8017) around an RSA engine: blocks of type 1 are padded with
 * 0xFF for signing with the private key and unpadded when checked with the public key.
 */
public final class EngineAdapter implements AsymmetricEngine {
    public final AsymmetricEngine engine;
    private boolean forEncryption;
    private int keyBytes;

    public EngineAdapter(AsymmetricEngine engine) {
        this.engine = engine;
    }

    @Override
    public void init(ParameterSet2 param, boolean forEncryption) {
        ParameterSet2 key = param;
        if (key instanceof SecureRandomSource) {
            key = ((SecureRandomSource) key).parameters;
        } else if (key instanceof ParametersWithRandom) {
            key = ((ParametersWithRandom) key).parameters;
        }
        this.keyBytes = (((RsaKeyParameters) key).modulus.bitLength() + 7) / 8;
        this.forEncryption = forEncryption;
        this.engine.init(param instanceof SecureRandomSource
                ? new ParametersWithRandom((RsaKeyParameters) key, ((SecureRandomSource) param).random) : param, forEncryption);
    }

    @Override
    public byte[] processBlock(int length, byte[] input) throws MessageException {
        if (this.forEncryption) {
            // 01 FF .. FF 00 data, one byte shorter than the modulus.
            int size = this.keyBytes - 1;
            if (length > size - 10) {
                throw new MessageException("input data too large");
            }
            byte[] block = new byte[size];
            block[0] = 1;
            for (int i = 1; i < size - length - 1; i++) {
                block[i] = (byte) 0xFF;
            }
            block[size - length - 1] = 0;
            System.arraycopy(input, 0, block, size - length, length);
            return this.engine.processBlock(block.length, block);
        }
        byte[] block = this.engine.processBlock(length, input);
        int start = block.length == this.keyBytes && block[0] == 0 ? 1 : 0;
        if (block.length - start != this.keyBytes - 1 || block[start] != 1) {
            throw new MessageException("invalid block type");
        }
        int i = start + 1;
        while (i < block.length && block[i] == (byte) 0xFF) {
            i++;
        }
        if (i >= block.length || block[i] != 0 || i - start - 1 < 8) {
            throw new MessageException("block padding incorrect");
        }
        return java.util.Arrays.copyOfRange(block, i + 1, block.length);
    }
}
