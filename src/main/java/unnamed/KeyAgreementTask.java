/*
 * Runs one side of an ephemeral key agreement: finite-field Diffie-Hellman when mode is 0, and
 * elliptic-curve Diffie-Hellman for any other mode. getKeyBytes generates the local key pair,
 * stores it in keyPair and returns the encoded public value. setKeyBytes parses the peer's
 * encoding into peerKey. open, or its alias result, combines keyPair and peerKey into a Result3
 * holding the secret. keyPair and peerKey start unset, so both getKeyBytes and setKeyBytes must
 * run before open.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class KeyAgreementTask implements SecretStorage {
    /**
     * The peer public value set by setKeyBytes: a DhPublicValue in mode 0 and an EcPublicPoint
     * otherwise.
     */
    public Object peerKey;
    /**
     * The local key pair produced by getKeyBytes; open reads its key field as the private key.
     */
    public CertificateBase keyPair;
    public final int mode;
    /**
     * In mode 0 this is a MultiModeCodec whose primary is the DigestParent and whose secondary is
     * the DhGroupParams. In other modes it is a CertificateBase whose key holds DomainParameters
     * and whose randomSource holds the DigestParent.
     */
    public final Object context;

    @Override
    public final byte[] getKeyBytes() {
        int mode = this.mode;
        Object context = this.context;
        switch (mode) {
            case 0: {
                MultiModeCodec codec = (MultiModeCodec) context;
                DhKeyPairGenerator actionRunner = new DhKeyPairGenerator();
                SecureRandom secureRandom = ((DigestParent) codec.primary).random;
                DhGroupParams groupParams = (DhGroupParams) codec.secondary;
                BigInteger prime = groupParams.value;
                if (groupParams.flags == 0) {
                    prime.bitLength();
                }
                // The generator's target carries the caller's SecureRandom and the group
                // parameters that the key pair is drawn from.
                CertificateBase certificateBase = new CertificateBase(12);
                ParamSet paramSet = Providers.defaultParams;
                certificateBase.randomSource = secureRandom;
                certificateBase.key = groupParams;
                actionRunner.target = certificateBase;
                ListFactory.checkValue(prime);
                Object targetKey = ((CertificateBase) actionRunner.target).key;
                ((ServiceConstraints) Providers.constraints.get()).getClass();
                // The finished pair keeps its public value in randomSource, which is cast to
                // DhPublicValue here.
                BigInteger publicValue = ((DhPublicValue) (keyPair = actionRunner.finish()).randomSource).value;
                // The public value is left-padded to the prime's byte length, (bits + 7) / 8, so a
                // 2048-bit prime always yields 256 bytes; setKeyBytes enforces the same length
                // when forEncryption is set.
                return BigIntegers.asUnsignedByteArray((groupParams.value.bitLength() + 7) / 8, publicValue);
            }
            default: {
                CertificateBase holder = (CertificateBase) context;
                DomainParameters domainParameters = (DomainParameters) holder.key;
                SecureRandom secureRandom = ((DigestParent) holder.randomSource).random;
                BigInteger order = domainParameters.order;
                order.bitLength();
                ParamSet paramSet = Providers.defaultParams;
                ListFactory.checkParams(domainParameters.curve);
                ((ServiceConstraints) Providers.constraints.get()).getClass();
                // Rejection sampling: random values of the order's bit length are redrawn until 1
                // <= d < order and Objects2.bitLengthOf(d) is at least bitLength / 4. For a
                // 256-bit order that means at least 64.
                int bitLength = order.bitLength();
                int minWeight = bitLength >>> 2;
                BigInteger privateValue;
                do {
                    privateValue = BigIntegers.createRandomBigInteger(bitLength, secureRandom);
                } while (privateValue.compareTo(BigIntConstants.ONE) < 0 || privateValue.compareTo(order) >= 0 || Objects2.bitLengthOf(privateValue) < minWeight);
                // The public point is the curve base point multiplied by the private scalar.
                CodeBlock point = new WindowedMultiplier(0).multiply(domainParameters.base, privateValue);
                EcPublicPoint publicKey = new EcPublicPoint(point, domainParameters);
                PrivateKeyParams privateKey = new PrivateKeyParams(privateValue, domainParameters);
                keyPair = new CertificateBase(publicKey, privateKey, 2);
                // The point is encoded with the compression flag off.
                return publicKey.point.getEncoded(false);
            }
        }
    }

    /** The agreed secret, under the name the key exchanges read it by. */
    public final Result3 result() {
        return open();
    }

    @Override
    public final Result3 open() {
        switch (this.mode) {
            case 0: {
                MultiModeCodec codec = (MultiModeCodec) this.context;
                DhPrivateKey privateKey = (DhPrivateKey) keyPair.key;
                DhPublicValue publicKey = (DhPublicValue) this.peerKey;
                DigestParent crypto = (DigestParent) codec.primary;
                // When forEncryption is set, the secret is padded to the prime's byte length;
                // otherwise it uses minimal unsigned bytes.
                boolean padded = codec.forEncryption;
                DhAgreementContext randomContext = new DhAgreementContext();
                // A fresh random source is supplied for randomizeExponent below.
                randomContext.random = Providers.newRandom();
                boolean isPrivateKey = privateKey instanceof DhPrivateKey;
                Result3 result = null;
                if (isPrivateKey) {
                    randomContext.privateKey = privateKey;
                    randomContext.params = privateKey.key;
                    ListFactory.checkValue(randomContext.params.value);
                    ((ServiceConstraints) Providers.constraints.get()).getClass();
                    String message;
                    // The peer's group must equal the local group, or the agreement is refused.
                    if (publicKey.key.equals(randomContext.params)) {
                        BigInteger prime = randomContext.params.value;
                        BigInteger one = DhAgreementContext.ONE;
                        BigInteger primeMinusOne = prime.subtract(one);
                        BigInteger peerValue = publicKey.value;
                        // Only 1 < y < p - 1 is accepted, which rejects 0, 1, p - 1 and
                        // out-of-range values; for p = 23 the accepted values are 2 through 21.
                        if (peerValue != null && peerValue.compareTo(one) > 0 && peerValue.compareTo(primeMinusOne) < 0) {
                            DhPrivateKey ownKey = randomContext.privateKey;
                            BigInteger ownValue = ownKey.value;
                            if (!ownKey.destroyed && ownValue != null) {
                                // The private exponent goes through randomizeExponent with p - 1
                                // and the fresh random before the modPow.
                                BigInteger shared = peerValue.modPow(BigIntegers.randomizeExponent(ownValue, primeMinusOne, randomContext.random), prime);
                                // A shared value of 1 is rejected. Every failure path reports
                                // through ErrorReporter or LogUtil and returns null instead of a
                                // Result3.
                                if (!shared.equals(one)) {
                                    DhGroupParams groupParams = privateKey.key;
                                    // Example: with a 2048-bit prime, a shared value whose top
                                    // byte is zero comes out as 256 bytes when padded and 255
                                    // bytes when not.
                                    byte[] secret = padded ? BigIntegers.asUnsignedByteArray((groupParams.value.bitLength() + 7) / 8, shared) : BigIntegers.toUnsignedBytes(shared);
                                    return new Result3(crypto, secret);
                                }
                                ErrorReporter.reportError("Shared key can't be 1");
                                return result;
                            }
                            LogUtil.warn("key destroyed");
                            return result;
                        }
                        message = "Diffie-Hellman public key is weak";
                    } else {
                        message = "Diffie-Hellman public key has wrong parameters.";
                    }
                    ErrorReporter.reportError(message);
                } else {
                    ErrorReporter.reportError("DHEngine expects DHPrivateKeyParameters");
                }
                return result;
            }
            default: {
                CertificateBase holder = (CertificateBase) this.context;
                PrivateKeyParams privateKey = (PrivateKeyParams) keyPair.key;
                EcPublicPoint publicKey = (EcPublicPoint) this.peerKey;
                DigestParent crypto = (DigestParent) holder.randomSource;
                EcdhBasicAgreement actionRunner = new EcdhBasicAgreement();
                actionRunner.load(privateKey);
                // The output buffer is sized by the agreement itself, and calculate fills it from
                // offset 0.
                byte[] secret = new byte[actionRunner.size()];
                actionRunner.calculate(publicKey, secret, 0);
                return new Result3(crypto, secret);
            }
        }
    }

    @Override
    public final void setKeyBytes(byte[] byArray) {
        try {
            int mode = this.mode;
            Object context = this.context;
            switch (mode) {
                case 0: {
                    MultiModeCodec codec = (MultiModeCodec) context;
                    DhGroupParams groupParams = (DhGroupParams) codec.secondary;
                    DhPublicValue publicKey;
                    try {
                        // A peer encoding whose length differs from the prime's byte length raises
                        // TlsAlertException with 47.
                        if (codec.forEncryption && (groupParams.value.bitLength() + 7) / 8 != byArray.length) {
                            throw new TlsAlertException((short) 47, null, null);
                        }
                        // The bytes are read as an unsigned magnitude, so a leading 0x80 byte
                        // still gives a positive value.
                        BigInteger peerValue = new BigInteger(1, byArray);
                        publicKey = new DhPublicValue(peerValue, groupParams);
                    } catch (RuntimeException e) {
                        ErrorReporter.reportCode(40, e, null);
                        return;
                    }
                    peerKey = publicKey;
                    return;
                }
                default: {
                    DomainParameters domainParameters = (DomainParameters) ((CertificateBase) context).key;
                    EcPublicPoint publicKey;
                    try {
                        CodeBlock point = domainParameters.curve.decode(byArray);
                        publicKey = new EcPublicPoint(point, domainParameters);
                    } catch (RuntimeException e) {
                        // EC decoding failures are reported with code 47 instead, and peerKey also
                        // stays unchanged.
                        ErrorReporter.reportCode(47, e, null);
                        return;
                    }
                    peerKey = publicKey;
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Anything thrown, including checked exceptions raised by the reporters, leaves this
            // method unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as is; the return
        // type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    public KeyAgreementTask(int mode, Object context) {
        this.mode = mode;
        this.context = context;
    }
}
