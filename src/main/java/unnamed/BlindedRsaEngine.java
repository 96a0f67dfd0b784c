/*
 * RSA block engine built on rsaCore. init strips any supplied randomness from the parameters
 * before configuring the core. For private CRT keys with a known public exponent, processBlock
 * blinds each block so the private operation never runs on the caller's value directly. init must
 * come before processBlock, which raises an illegal-state error while no key is set.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class BlindedRsaEngine implements AsymmetricEngine {
    public final ImageSlot2 rsaCore = new ImageSlot2(4);
    public SecureRandom random;
    public RsaKeyParameters key;

    @Override
    public void init(ParameterSet2 params, boolean forEncryption) {
        SecureRandom suppliedRandom = null;
        if (params instanceof ParametersWithRandom) {
            ParametersWithRandom withRandom = (ParametersWithRandom) params;
            suppliedRandom = withRandom.random;
            params = withRandom.parameters;
        }

        this.rsaCore.init(params, forEncryption);
        this.key = (RsaKeyParameters) params;
        // Randomness is kept only for CRT private keys, because those are the only keys
        // processBlock blinds; when no source was supplied, a new SecureRandom from Providers is
        // used.
        this.random = this.key instanceof RsaPrivateCrtKey
                ? (suppliedRandom == null ? Providers.newSecureRandom() : suppliedRandom)
                : null;
    }

    @Override
    public byte[] processBlock(int in, byte[] bytes) throws MessageException {
        if (this.key == null) {
            ThrowHelpers.throwIllegalState("RSA engine not initialised");
            return null;
        }

        ImageSlot2 coder = this.rsaCore;
        BigInteger input = coder.convertInput(in, bytes);
        RsaKeyParameters rsaKey = this.key;

        BigInteger result;
        if (rsaKey instanceof RsaPrivateCrtKey) {
            RsaPrivateCrtKey crt = (RsaPrivateCrtKey) rsaKey;
            BigInteger e = crt.publicExponent;
            // Without the public exponent, z^e cannot be formed, so the block goes through
            // unblinded.
            if (e != null) {
                // Blind the input with a random z before the private-key operation, then unblind.
                BigInteger n = crt.modulus;
                BigInteger one = ONE;
                // z is drawn between 1 and n-1, so the blinding factor is never zero.
                BigInteger z = BigIntegers.createRandomInRange(one, n.subtract(one), this.random);
                BigInteger blindingFactor = z.modPow(e, n);
                result = BigIntegers.modInverse(n, z).multiply(coder.processInteger(blindingFactor.multiply(input).mod(n))).mod(n);
            } else {
                result = coder.processInteger(input);
            }
        } else {
            result = coder.processInteger(input);
        }

        return coder.convertOutput(result);
    }

    public static final BigInteger ONE = BigInteger.valueOf(1);
}
