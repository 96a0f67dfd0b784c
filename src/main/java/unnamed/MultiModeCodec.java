/*
 * Provides a mode-switched codec whose behavior depends on the final mode field chosen by the
 * constructor. Mode 0 protects packets with ChaCha20 and Poly1305, and the other packet modes
 * delegate to a SessionCipher. The Signer methods run a DSA or ECDSA digest signer in mode 5 and a
 * digest plus asymmetric-engine signer otherwise. The remaining methods shrink and encode bitmaps
 * into JPEG or PNG bytes under size limits. The untyped primary and secondary fields hold
 * different objects per mode, and forEncryption doubles as a sticky failure flag for the image
 * methods. Callers set the key (processAad), then the nonce (initCipher), then call processPacket;
 * signers need setState before update, verify or finish.
 */
package unnamed;

import android.graphics.Bitmap;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

/**
 * Every Signer method and cipher method branches on mode and casts primary and secondary to the
 * types that branch expects, so calling a method in a mode it was not built for fails with a
 * ClassCastException.
 */
public final class MultiModeCodec implements Signer {
    /**
     * Fifteen bytes is the most zero fill Poly1305 ever needs, because len % 16 is at most 15;
     * processAad also uses the first 12 bytes of this array as a provisional nonce.
     */
    public static final byte[] PADDING = new byte[15];
    /**
     * Set only by the constructors: 0 for the ChaCha20-Poly1305 path, 3 for DH, 4 for ML-KEM, 8
     * and 9 fixed, and any value through the stage constructors.
     */
    public final int mode;
    /**
     * Its type depends on mode: ChaChaEngine, SessionCipher, DsaSigner, AsymmetricEngine,
     * KeyedCipher, TaskSupplier, a DigestParent, Challenge2 or Session.
     */
    public Object primary;
    public Object secondary;
    /**
     * Direction flag for the ciphers and signers, where true means encrypt or sign; handleEvent
     * reads it as "a key has been seen", and the image methods set it permanently once JPEG
     * encoding fails.
     */
    public boolean forEncryption;

    /**
     * Mode 0 starts with no key or nonce, so processAad and then initCipher must run before
     * processPacket.
     */
    public MultiModeCodec(boolean encryption) {
        mode = 0;
        primary = new ChaChaEngine();
        secondary = new Poly1305();
        forEncryption = encryption;
    }

    /**
     * Mode 0 authenticates the padded AAD, the padded ciphertext and a 16-byte length footer.
     * Encryption writes the ciphertext and then the 16-byte tag, returning inputLength + 16.
     * Decryption expects the tag in the last 16 input bytes: for inputLength 100, msgLen is 84 and
     * the tag sits at inputOffset + 84. It checks that tag before anything is decrypted and
     * returns msgLen. Other modes delegate to the SessionCipher.
     */
    public int processPacket(int inputOffset, int inputLength, int outputOffset, byte[] aad,
                             byte[] input, byte[] output) throws CodedException2 {
        switch (mode) {
            case 0:
                Poly1305 mac = (Poly1305) secondary;
                ChaChaEngine cipher = (ChaChaEngine) primary;
                // A null or empty aad feeds nothing to the MAC, yet the footer still records an
                // AAD length of 0.
                int aadLength = 0;
                if (!Objects2.isNullOrEmpty(aad)) {
                    aadLength = aad.length;
                    updatePadded(aad, 0, aad.length);
                }
                if (forEncryption) {
                    // Encrypt first, then MAC the ciphertext in output, so the tag covers what the
                    // receiver actually gets.
                    cipher.processBytes(inputOffset, inputLength, outputOffset, input, output);
                    updatePadded(output, outputOffset, inputLength);
                    byte[] footer = new byte[16];
                    // The mask turns the int length into an unsigned 32-bit value before writing
                    // it as 8 little-endian bytes; bytes 0–7 of the footer hold the AAD length and
                    // bytes 8–15 the message length.
                    ProtocolCodecs.longToLittleEndian(aadLength & 0xffffffffL, 0, footer);
                    ProtocolCodecs.longToLittleEndian(inputLength & 0xffffffffL, 8, footer);
                    mac.update(footer, 0, 16);
                    // The tag lands directly after the ciphertext, so output needs inputLength +
                    // 16 bytes starting at outputOffset.
                    mac.doFinal(outputOffset + inputLength, output);
                    return inputLength + 16;
                }
                // Decryption path: the MAC covers the received ciphertext, which is the input
                // without its trailing tag.
                int msgLen = inputLength - 16;
                updatePadded(input, inputOffset, msgLen);
                byte[] expectedTag = new byte[16];
                ProtocolCodecs.longToLittleEndian(aadLength & 0xffffffffL, 0, expectedTag);
                ProtocolCodecs.longToLittleEndian(msgLen & 0xffffffffL, 8, expectedTag);
                mac.update(expectedTag, 0, 16);
                // doFinal overwrites the footer buffer with the computed tag, so the same 16 bytes
                // serve first as MAC input and then as the expected tag.
                mac.doFinal(0, expectedTag);
                // The comparison runs in constant time, and a mismatch throws alert code 20 before
                // the cipher touches the data, so no plaintext is written for a forged packet.
                if (!ByteUtils.constantTimeEquals(16, inputOffset + msgLen, expectedTag, input)) {
                    throw new CodedException2((short)20, null, null);
                }
                cipher.processBytes(inputOffset, msgLen, outputOffset, input, output);
                return msgLen;
            default:
                // AEAD path for SessionCipher modes: the AAD goes in first, then the body, and
                // doFinal appends or checks the tag at outputOffset + read.
                SessionCipher sc = (SessionCipher) primary;
                if (!Objects2.isNullOrEmpty(aad)) {
                    sc.processAadBytes(aad.length, aad);
                }
                int read = sc.processBytes(inputOffset, inputLength, outputOffset, input, output);
                int total = 0;
                try {
                    total = read + sc.doFinal(outputOffset + read, output);
                } catch (Exception oe) {
                    // Only a MessageException from doFinal is turned into alert 20; any other
                    // exception propagates unchanged.
                    if (!(oe instanceof MessageException)) {
                        throw oe;
                    }
                    ErrorReporter.raiseAlert(20, (MessageException) oe, null);
                }
                return total;
        }
    }

    /**
     * Mode 4 maps the configured index to an ML-KEM parameter set. 512 and 583 select ML_KEM_512,
     * 513 and 584 select ML_KEM_768, and 514 and 585 select ML_KEM_1024. The flag of cfg becomes
     * forEncryption.
     */
    public MultiModeCodec(DigestParent sp, FlaggedIndex cfg) {
        mode = 4;
        primary = sp;
        MlKemPublicKeyParams out2 = null;
        switch (cfg.index) {
            case 512:
                out2 = MlKemPublicKeyParams.ML_KEM_512;
                break;
            case 583:
                out2 = MlKemPublicKeyParams.ML_KEM_512;
                break;
            case 513:
                out2 = MlKemPublicKeyParams.ML_KEM_768;
                break;
            case 584:
                out2 = MlKemPublicKeyParams.ML_KEM_768;
                break;
            case 585:
                out2 = MlKemPublicKeyParams.ML_KEM_1024;
                break;
            case 514:
                out2 = MlKemPublicKeyParams.ML_KEM_1024;
                break;
        }
        if (out2 == null) {
            ErrorReporter.throwIllegalArgument("No ML-KEM configuration provided");
            // throw null ends the constructor here even if the reporter call returns normally.
            throw null;
        }
        secondary = out2;
        forEncryption = cfg.flag;
    }

    /**
     * Mode 3 builds a Key4 from a DH group's p, g, q and l. A negative response.size means
     * response.elements already holds the DhGroup; sizes 256 to 260 pick a predefined group;
     * anything else is rejected.
     */
    public MultiModeCodec(DigestParent binding, ObjectList response) {
        mode = 3;
        primary = binding;
        DhGroup group = null;
        int choice = response.size;
            if(choice<0){
                group=(DhGroup)response.elements;
            }else {
                switch (choice) {
                    case (int) 256:
                        group = DhGroups.GROUP_ALT_224;
                        break;
                    case (int) 257:
                        group = DhGroups.GROUP_ALT_256;
                        break;
                    case (int) 258:
                        group = DhGroups.GROUP_ALT_304;
                        break;
                    case (int) 259:
                        group = DhGroups.GROUP_ALT_352;
                        break;
                    case (int) 260:
                        group = DhGroups.GROUP_ALT_400;
                        break;
                    }
            }
        if (group == null) {
            ErrorReporter.throwIllegalArgument("No DH configuration provided");
            throw null;
        }
        secondary = new Key4(group.p, group.g, group.q, group.l);
        forEncryption = response.copyOnWrite;
    }

    /**
     * forEncryption here marks whether a key was recorded. On the first event it stores the key
     * and the first option. A later event with a different key replaces the key and drops the
     * option. The same key again lets src.resolve refresh the stored option, which stays null if
     * it was null.
     */
    public void handleEvent(RelayCatalog src) {
        Challenge2 ch = src.key;
        if (!forEncryption) {
            forEncryption = true;
            primary = ch;
            secondary = ListUtil.firstOrNull(src.options);
        } else if (!Objects2.areEqual((Challenge2) primary, ch)) {
            primary = ch;
            secondary = null;
        } else {
            RelayOption existing = (RelayOption) secondary;
            secondary = (existing != null) ? src.resolve(existing) : null;
        }
    }

    /**
     * Feeds len bytes to Poly1305 and then zero-fills up to the next multiple of 16. For len 20,
     * 20 % 16 is 4, so 12 pad bytes follow and 32 bytes are absorbed; len 0 or 32 adds no padding.
     */
    public void updatePadded(byte[] buf, int off, int len) {
        Poly1305 mac = (Poly1305) secondary;
        mac.update(buf, off, len);
        int padding = len % 16;
        if (padding != 0) {
            mac.update(PADDING, 0, 16 - padding);
        }
    }

    /**
     * Leaves secondary null, so the caller must set it before any method that casts it.
     */
    public MultiModeCodec(Object kp, boolean escalate, int stage) {
        mode = stage;
        primary = kp;
        forEncryption = escalate;
    }

    /**
     * All object fields stay null and forEncryption false.
     */
    public MultiModeCodec() {
        mode = 8;
    }

    /**
     * forEncryption stays false until setState or another caller changes it.
     */
    public MultiModeCodec(Object ctx, Object neg, int stage) {
        mode = stage;
        primary = ctx;
        secondary = neg;
    }

    public MultiModeCodec(Session scheme, DualHolder hv) {
        mode = 9;
        primary = scheme;
        secondary = hv;
    }

    @Override
    public void updateByte(byte in) {
        // Mode 5 feeds the signer's digest; every other mode goes to the BufferingDigest.
        switch (mode) {
            case 5:
                Digest dg = (Digest) secondary;
                dg.updateByte(in);
                break;
            default:
                ((BufferingDigest) secondary).updateByte(in);
        }
    }

    /**
     * forEncryption must be false, meaning setState was called with enc false. Mode 5 hashes the
     * buffered data and decodes (r, s) against the signer's order before checking it. The other
     * modes run the signature through the asymmetric engine and compare the result with the hash.
     * Any exception while decoding or checking yields false rather than propagating.
     */
    @Override
    public boolean verify(byte[] signature) {
        boolean valid = false;
        switch (mode) {
            case 5:
                DsaSigner scheme = (DsaSigner) primary;
                Digest dev = (Digest) secondary;
                if (!forEncryption) {
                    byte[] hash = new byte[dev.getDigestSize()];
                    dev.doFinal(0, hash);
                    try {
                        BigInteger[] rs = TableProtocol.decodeSignature(scheme != null ? scheme.getOrder() : null, signature);
                        valid = scheme.verifySignature(rs[0], rs[1], hash);
                    } catch (Exception exc) {
                        // a malformed signature is treated as invalid
                    }
                } else {
                    ThrowHelpers.throwIllegalState("DSADigestSigner not initialised for verification");
                }
                break;
            default:
                BufferingDigest sp = (BufferingDigest) secondary;
                if (!forEncryption) {
                    // The stream size is used as a byte count for the hash buffer.
                    int bits = ((ResettableByteStream)sp.digest).size();
                    byte[] hash = new byte[bits];
                    sp.doFinal(0, hash);
                    try {
                        byte[] out = ((AsymmetricEngine) primary).processBlock(signature.length, signature);
                        // A recovered block shorter than the hash is left-padded with zeros. For
                        // example, with a 32-byte hash and 31 recovered bytes, the bytes are
                        // copied from offset 1, so leading zeros dropped by the engine still
                        // compare equal.
                        byte[] masked = (out.length < bits) ? new byte[bits] : out;
                        if (masked != out) {
                            System.arraycopy(out, 0, masked, bits - out.length, out.length);
                            out = masked;
                        }
                        valid = Objects2.constantTimeAreEqual(out, hash);
                    } catch (Exception exc) {
                        // a malformed signature is treated as invalid
                    }
                } else {
                    ThrowHelpers.throwIllegalState("GenericSigner not initialised for verification");
                }
        }
        return valid;
    }

    @Override
    public byte[] finish() throws MessageException {
        switch (mode) {
            case 5:
                DsaSigner scheme = (DsaSigner) primary;
                Digest dev = (Digest) secondary;
                if (!forEncryption) {
                    ThrowHelpers.throwIllegalState("DSADigestSigner not initialised for signature generation.");
                } else {
                    byte[] hash = new byte[dev.getDigestSize()];
                    dev.doFinal(0, hash);
                    byte[] buf = null;
                    BigInteger[] rs;
                // Variant 7 signs over a prime-order subgroup of integers mod p; every other
                // variant signs on an elliptic curve.
                switch (scheme.variant) {
                    case (byte)7: {
                        DsaGroupParams param = (DsaGroupParams)((KeyParametersBase) scheme.secondary).parameters;
                        BigInteger q = param.q;
                        // e comes from the hash via DsaSigner.calculateE and is then reduced into
                        // [0, q).
                        BigInteger input = DsaSigner.calculateE(q, hash).mod(q);
                        RosterKey cap= (RosterKey)(KeyParametersBase) scheme.secondary;
                        BigInteger x = cap.privateValue;
                        if (!((RosterKey)(KeyParametersBase) scheme.secondary).destroyed && x != null) {
                            ScalarGenerator cp = (ScalarGenerator)scheme.primary;
                            // A deterministic generator derives k from q, the private value and
                            // the hash; otherwise k is drawn from the random source that setState
                            // stored in scheme.tertiary.
                            if (cp.isDeterministic()) {
                                cp.initDeterministic(q, x, hash);
                            } else {
                                cp.initRandom(q, (SecureRandom)scheme.tertiary);
                            }
                            BigInteger k = ((ScalarGenerator)scheme.primary).nextK();
                            // r = (g^k mod p) mod q, where the exponent first passes through
                            // BigIntegers.randomizeExponent, using scheme.tertiary or the default
                            // SecureRandom when that is null.
                            BigInteger r = param.g
                                    .modPow(BigIntegers.randomizeExponent(k, q, (scheme.tertiary != null) ? (SecureRandom)scheme.tertiary : Providers.getSecureRandom()), param.p)
                                    .mod(q);
                            // s = k⁻¹ · (e + x·r) mod q, with every operation reduced mod q.
                            BigInteger s = BigIntegers.modMultiply(q, BigIntegers.modInverse(q, k), BigIntegers.modAdd(q, input, BigIntegers.modMultiply(q, x, r)));
                            rs = new BigInteger[] { r, s };
                        } else {
                            ThrowHelpers.throwIllegalState("key destroyed");
                            rs = null;
                        }
                        break;
                    }
                    default: {
                        DomainParameters ks = (DomainParameters)((KeyParametersBase) scheme.secondary).parameters;
                        BigInteger t = ks.order;
                        // Keeps only the leftmost bits of the hash that fit the order. With a
                        // 256-bit order and a 64-byte hash, maxIn is 512, so the value is shifted
                        // right by 256 before the final reduction mod the order.
                        int len = t.bitLength();
                        BigInteger input = new BigInteger(1, hash);
                        int maxIn = hash.length * 8;
                        if (len < maxIn) {
                            input = input.shiftRight(maxIn - len);
                        }
                        input = input.mod(t);
                        BigInteger x = ((PrivateKeyParams)(KeyParametersBase) scheme.secondary).getScalar();
                        ScalarGenerator cp = (ScalarGenerator)scheme.primary;
                        if (cp.isDeterministic()) {
                            cp.initDeterministic(t, x, hash);
                        } else {
                            cp.initRandom(t, (SecureRandom)scheme.tertiary);
                        }
                        WindowedMultiplier em = new WindowedMultiplier(0);
                        // retry with a fresh k until neither r nor s is zero
                        while (true) {
                            BigInteger k = cp.nextK();
                            // R = k·G is normalized to affine form, so its x coordinate can be
                            // read directly, and it is validated before use.
                            CodeBlock sc = em.multiply(ks.base, k).normalize();
                            Utils.validatePoint(sc);
                            // r is the affine x of R mod the order; a zero r or zero s discards k
                            // and draws another.
                            BigInteger cap = sc.x.toBigInteger().mod(t);
                            if (!cap.equals(BigIntConstants.ZERO)) {
                                BigInteger sye = BigIntegers.modMultiply(t, BigIntegers.modInverse(t, k), BigIntegers.modAdd(t, input, BigIntegers.modMultiply(t, x, cap)));
                                if (!sye.equals(BigIntConstants.ZERO)) {
                                    rs = new BigInteger[] { cap, sye };
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
                try {
                    // The pair is serialized against the signer's order; any encoding failure is
                    // rethrown wrapped with a message.
                    buf = TableProtocol.encodeSignature((scheme != null) ? scheme.getOrder() : null, rs[0], rs[1]);
                } catch (Exception exc) {
                    throw Utils.wrapException("unable to encode signature", exc);
                }
                return buf;
            }
                break;
            default:
                BufferingDigest sp = (BufferingDigest) secondary;
                if (!forEncryption) {
                    ThrowHelpers.throwIllegalState("GenericSigner not initialised for signature generation.");
                } else {
                    int bits = ((ResettableByteStream) sp.digest).size();
                    byte[] hash = new byte[bits];
                    sp.doFinal(0, hash);
                    // The engine output over the hash is returned as the signature, and verify
                    // reverses it with the same engine.
                    return ((AsymmetricEngine) primary).processBlock(bits, hash);
                }
        }
        return null;
    }

    /**
     * Mode 0 accepts only a 12-byte nonce and a 16-byte tag length and rejects anything else with
     * code 80. It re-initializes ChaCha20 with the new nonce, keeping the key set by processAad.
     * It encrypts one 64-byte zero block and uses its first 32 bytes as the one-time Poly1305 key.
     * The packet data then starts at the following keystream block. Other modes hand the nonce,
     * the stored key and the tag length to the SessionCipher.
     */
    public void initCipher(int macLen, byte[] nonce) throws CodedException2 {
        switch (mode) {
            case 0:
                ChaChaEngine cipher = (ChaChaEngine) primary;
                if (nonce.length != 12 || macLen != 16) {
                    throw new CodedException2((short)80, null, null);
                }
                IvParameters pp = new IvParameters(null, nonce, 0, nonce.length);
                cipher.init(pp, forEncryption);
                byte[] firstBlock = new byte[64];
                cipher.processBytes(0, 64, 0, firstBlock, firstBlock);
                Poly1305 mac = (Poly1305) secondary;
                ByteArraySlice params = new ByteArraySlice(firstBlock, 0, 32);
                byte[] key = params.data;
                // The check requires the slice's data to be exactly 32 bytes; on failure the MAC
                // keeps its previous state.
                if (key.length != 32) {
                    ErrorReporter.throwIllegalArgument("Poly1305 key must be 256 bits.");
                } else {
                    // clamp r into 26-bit limbs and keep s for the final addition
                    int t0 = ProtocolCodecs.littleEndianToInt(0, key);
                    int t1 = ProtocolCodecs.littleEndianToInt(4, key);
                    int t2 = ProtocolCodecs.littleEndianToInt(8, key);
                    int t3 = ProtocolCodecs.littleEndianToInt(12, key);
                    // r is split into five 26-bit limbs, and the masks also clear the bits that
                    // Poly1305 clamping requires to be zero.
                    mac.r0 = 0x3ffffff & t0;
                    mac.r1 = (t0 >>> 26 | t1 << 6) & 0x3ffff03;
                    mac.r2 = (t1 >>> 20 | t2 << 12) & 0x3ffc0ff;
                    mac.r3 = (t2 >>> 14 | t3 << 18) & 0x3f03fff;
                    mac.r4 = (t3 >>> 8) & 0x000fffff;
                    // s1 to s4 are r1 to r4 times 5, because 2^130 ≡ 5 mod 2^130 − 5; this folds
                    // limb-product overflow back in during multiplication.
                    mac.s1 = mac.r1 * 5;
                    mac.s2 = mac.r2 * 5;
                    mac.s3 = mac.r3 * 5;
                    mac.s4 = mac.r4 * 5;
                    // Bytes 16–31 of the key block become the pad, which is added to the
                    // accumulator at the end.
                    mac.pad0 = ProtocolCodecs.littleEndianToInt(16, key);
                    mac.pad1 = ProtocolCodecs.littleEndianToInt(20, key);
                    mac.pad2 = ProtocolCodecs.littleEndianToInt(24, key);
                    mac.pad3 = ProtocolCodecs.littleEndianToInt(28, key);
                    // The accumulator and partial-block buffer restart at zero, so each packet
                    // gets a fresh MAC.
                    mac.bufferPos = 0;
                    mac.h4 = 0;
                    mac.h3 = 0;
                    mac.h2 = 0;
                    mac.h1 = 0;
                    mac.h0 = 0;
                }
                // The keystream block holding the MAC key is wiped once its values are copied into
                // the MAC.
                Arrays.fill(firstBlock, (byte)0);
                break;
            default:
                SessionCipher scipher = (SessionCipher) primary;
                AeadParams rp = new AeadParams();
                // The nonce is copied, so later changes to the caller's array cannot alter the
                // cipher parameters.
                rp.nonce = Objects2.copyOf(nonce);
                // secondary must already hold the key slice set by processAad in a non-zero mode.
                rp.key = (ByteArraySlice) secondary;
                // macSize is in bits, so a 16-byte tag becomes 128.
                rp.macSize = macLen * 8;
                rp.associatedText = null;
                scipher.init(rp, forEncryption);
        }
    }

    public int getOutputSize(int len) {
        switch (mode) {
            case 0:
                // The 16-byte tag is added when encrypting and removed when decrypting: 100 bytes
                // of plaintext give 116, and 116 bytes of input give 100.
                return forEncryption ? (len + 16) : (len - 16);
            default:
                return ((SessionCipher) primary).getOutputSize(len);
        }
    }

    /**
     * Re-initializes the KeyedCipher with the key held in secondary and an IV taken from buf[off,
     * off + len).
     */
    public void processBytes(byte[] buf, int off, int len) {
        ((KeyedCipher) primary).init(new IvParameters((ByteArraySlice) secondary, buf, off, len), forEncryption);
    }

    /**
     * Installs a key. Mode 0 keys ChaCha20 immediately, using the first 12 bytes of PADDING as a
     * provisional nonce that initCipher later replaces. Other modes only store the slice in
     * secondary for initCipher to pick up.
     */
    public void processAad(byte[] buf, int off, int len) {
        switch (mode) {
            case 0:
                ByteArraySlice ivParam = new ByteArraySlice(buf, off, len);
                ChaChaEngine cipher = (ChaChaEngine) primary;
                cipher.init(new IvParameters(ivParam, PADDING, 0, 12), forEncryption);
                break;
            default:
                ByteArraySlice params = new ByteArraySlice(buf, off, len);
                secondary = params;
        }
    }

    @Override
    public void update(byte[] in, int off, int len) {
        switch (mode) {
            case 5:
                Digest dg = (Digest) secondary;
                dg.update(in, off, len);
                break;
            default:
                ((BufferingDigest) secondary).update(in, off, len);
        }
    }

    /**
     * Records the direction, then unwraps SecureRandomSource to reach the key parameters. Signing
     * requires a private key and verification a public key; the wrong kind is rejected as an
     * illegal argument. The digest is reset, so data from before the call is discarded.
     */
    @Override
    public void setState(ParameterSet2 p, boolean enc) {
        forEncryption = enc;
        switch (mode) {
            case 5:
                FlagOption ref;
                if (p instanceof SecureRandomSource) {
                    ref = (FlagOption) ((SecureRandomSource) p).parameters;
                } else {
                    ref = (FlagOption) p;
                }
                SecureRandom rnd2 = null;
                if (enc && !ref.isPrivate) {
                    ErrorReporter.throwIllegalArgument("Signing Requires Private Key.");

                    return;
                }
                if (!enc && ref.isPrivate) {
                    ErrorReporter.throwIllegalArgument("Verification Requires Public Key.");

                    return;
                }
                Digest dg = (Digest) secondary;
                dg.reset();
                DsaSigner scheme = (DsaSigner) primary;
                switch (scheme.variant) {
                    // Variant 7 expects RosterKey for signing and VerificationKey for verifying,
                    // and checks the group's p.
                    case (byte)7: {
                        if (enc) {
                            if (p instanceof SecureRandomSource) {
                                SecureRandomSource rParam = (SecureRandomSource) p;
                                scheme.secondary = (RosterKey) rParam.parameters;
                                rnd2 = rParam.random;
                            } else {
                                scheme.secondary = (RosterKey) p;
                            } 
                        } else {
                            scheme.secondary = (VerificationKey) p;
                        }
                        DsaGroupParams keyParam = (DsaGroupParams) ((KeyParametersBase)scheme.secondary).parameters;
                        ListFactory.checkValue(keyParam.p);
                        Providers.current.get();
                        if (enc) {
                            // A deterministic k generator needs no randomness, and verification
                            // never needs it, so scheme.tertiary is null in both cases. Otherwise
                            // it uses the supplied random, falling back to the default source.
                            rnd2 = (((ScalarGenerator) scheme.primary).isDeterministic()) ? null : ((rnd2 != null) ? rnd2 :  Providers.getSecureRandom());
                        } else {
                            rnd2 = null;
                        }
                        scheme.tertiary = rnd2;
                        return;
                    }
                    default: {
                        if (enc) {
                            if (p instanceof SecureRandomSource) {
                                SecureRandomSource rParam = (SecureRandomSource) p;
                                scheme.secondary = (PrivateKeyParams) rParam.parameters;
                                rnd2 = rParam.random;
                            } else {
                                scheme.secondary = (PrivateKeyParams) p;
                            } 
                        } else {
                            scheme.secondary = (PublicKeyParams) p;
                        }
                        // Elliptic-curve variants expect PrivateKeyParams or PublicKeyParams and
                        // check the curve before use.
                        DomainParameters keyParam = (DomainParameters) ((KeyParametersBase) scheme.secondary).parameters;
                        ListFactory.checkParams(keyParam.curve);
                        Providers.ensureDefaults();
                        if (enc) {
                            rnd2 = (((ScalarGenerator) scheme.primary).isDeterministic()) ? null : ((rnd2 != null) ? rnd2 : Providers.getSecureRandom());
                        } else {
                            rnd2 = null;
                        }
                        scheme.tertiary = rnd2;
                        return;
                    }
                }
            default:
                FlagOption ref2;
                if (p instanceof SecureRandomSource) {
                    ref2 = (FlagOption) ((SecureRandomSource) p).parameters;
                } else {
                    ref2 = (FlagOption) p;
                }
                if (enc && !ref2.isPrivate) {
                    ErrorReporter.throwIllegalArgument("signing requires private key");

                    return;
                }
                if (!enc && ref2.isPrivate) {
                    ErrorReporter.throwIllegalArgument("verification requires public key");

                    return;
                }
                ((BufferingDigest) secondary).reset();
                ((AsymmetricEngine) primary).init(p, enc);
        }
    }

    /**
     * Once forEncryption is set, every later call returns null immediately; that flag is how
     * callers learn JPEG encoding has failed. The raw JPEG buffer is always wiped in the finally
     * block.
     */
    public byte[] encodeJpeg(ImageSource image, int q) {
        if (forEncryption) {
            return null;
        }
        byte[] jpeg = null;
        try {
            jpeg = image.compressJpeg(q);
        } catch (Exception ex) {
            forEncryption = true;
            return null;
        }
        byte[] clean = null;
        try {
            clean = FieldElement.strip(jpeg);
            if (clean == null) {
                forEncryption = true;
                return null;
            }
            // Only results up to 131072 bytes have their header parsed. The format must be JPEG
            // and the dimensions must match the source bitmap, or the result is wiped and the
            // failure flag is set. Larger results are returned unchecked.
            if (clean.length <= 131072) {
                Object result = null;
                try {
                    result = PngCodec.readInfo(clean);
                } catch (Throwable th) {
                    result = new Failure(th);
                }
                FrameInfo meta = (FrameInfo) ((result instanceof Failure) ? null : result);
                if (meta == null || meta.format != ImageFormat.JPEG || meta.width != image.bitmap.getWidth() || meta.height != image.bitmap.getHeight()) {
                    Arrays.fill(clean, 0, clean.length, (byte) 0);
                    clean = null;
                    forEncryption = true;
                }
            }
        } finally {
            Arrays.fill(jpeg, 0, jpeg.length, (byte) 0);
        }
        return clean;
    }

    /**
     * Renders at most 12 frames, encodes each, and packs them with PngCodec.encodeFrames. frames
     * outside 1–999 is rejected. The running total starts at 8 and grows by each frame's length
     * plus 4, and each frame after the first may use min(131072, 262140 − total) bytes. After a
     * 50000-byte first frame the total is 50012, leaving 212128, so the budget is 131072. A later
     * 100000-byte frame brings the total to 150016 and the next budget to 112124.
     */
    public byte[] encodeFrames(int frames, MultiActionFunction renderer) {
        TaskSupplier scope = (TaskSupplier) primary;
        if (frames < 1) {
            throw new ErrorCodeException(ErrorCodeEnum.UNREADABLE);

        }
        if (frames > 999) {
            throw new ErrorCodeException(ErrorCodeEnum.TOO_LARGE);

        }
        ArrayList<byte[]> list = new ArrayList<>();
        RecoveryCustody plan = new RecoveryCustody();
        try {
            int count = Math.min(frames, 12);
            int used = 8;
            for (int i = 0; i < count; i++) {
                byte[] bytes;
                scope.get();
                int remaining = 262140 - used;
                int budget = Math.min(131072, remaining);
                ImageSource pic = (ImageSource) renderer.invoke(i);
                Bitmap bitmap = pic.bitmap;
                try {
                    if (i == 0) {
                        // The first frame goes through compressToLimit, while later frames use
                        // ThumbnailTask with the remaining budget.
                        bytes = compressToLimit(pic, plan);
                    } else {
                        bytes = (byte[]) plan.useHandle(bitmap.getWidth(), bitmap.getHeight(), new ThumbnailTask(pic, this, budget, 1));
                    }
                } finally {
                    // Each rendered picture is recycled right after encoding, whether or not
                    // encoding threw.
                    pic.recycle();
                }
                if (bytes == null) {
                    // A null frame ends rendering early; the frames already collected are still
                    // packed.
                    break;
                }
                list.add(bytes);
                used += bytes.length + 4;
                ((TaskSupplier) secondary).get();
            }
            scope.get();
            // The requested frame count is passed along even when fewer frames were collected.
            return PngCodec.encodeFrames(frames, list);
        } finally {
            // Closes the recovery plan and wipes every collected frame after packing or on
            // failure.
            plan.close();
            for (byte[] data : list) {
                ByteArrays.wipe(data);
            }
        }
    }

    /**
     * Tries the full-size image at the best JPEG quality that fits within limit. Otherwise it
     * shrinks the long edge by 15% per step, never below 640, and encodes at quality 40 until a
     * result fits. A long edge of 2000 steps to 1700, 1445 and 1228. The loop ends after trying
     * 640 or once JPEG encoding has failed.
     */
    public byte[] encodeScaled(ImageSource image, int limit) {
        byte[] direct = encodeUnderLimit(image, limit);
        if (direct != null) {
            return direct;
        }
        int largest = image.bitmap.getWidth();
        largest = Math.max(largest, image.bitmap.getHeight());
        while (!forEncryption && largest > 640) {
            largest = Math.max(640, ProtocolCodecs.roundToInt(largest * 0.85));
            ((TaskSupplier) primary).get();
            int cur = largest;
            ValuePair size = Utils.fitWithin(image.bitmap.getWidth(), image.bitmap.getHeight(), cur);
            ImageSource scaled = scaleBitmap(image, size);
            try {
                byte[] out = encodeJpeg(scaled, 40);
                if (out == null) {
                    // A null from encodeJpeg means the failure flag is now set, so further
                    // shrinking cannot help.
                    return null;
                }
                if (out.length <= limit) {
                    return out;
                }
                Arrays.fill(out, 0, out.length, (byte) 0);
            } finally {
                scaled.recycle();
            }
        }
        return null;
    }

    /** The PNG of the binarized canvas, or null when it exceeds limit; the same as renderPng. */
    public byte[] encodePng(BufferHandle canvas, ScanPhotoKind kind, int limit) {
        return renderPng(canvas, kind, limit);
    }

    /**
     * Equalizes the canvas into cells and encodes them as a grey PNG when kind.scan is set, or a
     * light PNG otherwise. A result larger than limit is wiped and null is returned.
     */
    public byte[] renderPng(BufferHandle canvas, ScanPhotoKind kind, int limit) {
        byte[] cells;
        cells = Utils.equalizeHistogram(canvas, kind.scan, (TaskSupplier) primary);
        byte[] raw = PngCodec.encode(canvas.width, canvas.height, cells, kind.scan ? ImageFormat.GREY_PNG : ImageFormat.LIGHT_PNG);
        ((TaskSupplier) primary).get();
        if (raw.length <= limit) {
            return raw;
        }
        Arrays.fill(raw, 0, raw.length, (byte) 0);
        return null;
    }

    /**
     * The DispatchAction either returns a finished encoding or stores the image kind in hv. The
     * image is then scaled so its long edge is at most 1100. When kind.photo is false the PNG task
     * is tried first, then the best JPEG up to 65536 bytes. When kind.photo is set and JPEG has
     * failed, PNG is tried afterwards. If nothing fits, the image is shrunk further, and
     * UNREADABLE is thrown when nothing fits even at 160.
     */
    public byte[] compressToLimit(ImageSource image, RecoveryCustody plan) {
        TaskSupplier colormap = (TaskSupplier) primary;
        Slot hv = new Slot();
        Bitmap bitmap = image.bitmap;
        byte[] reused = (byte[]) plan.useHandle(bitmap.getWidth(), bitmap.getHeight(), new DispatchAction(hv, image, this, 1));
        if (reused != null) {
            return reused;
        }
        Object mode = hv.value;
        if (null == mode) {
            Objects2.throwUninitialized("kind");
            throw null;
        }
        ScanPhotoKind kindval = (ScanPhotoKind) mode;
        boolean forcePng = kindval.photo;
        int longEdge = 1100;
        Bitmap bitmap2 = image.bitmap;
        ValuePair p2 = Utils.fitWithin(bitmap2.getWidth(), bitmap2.getHeight(), longEdge);
        ImageSource prep = scaleBitmap(image, p2);
        try {
            if (!forcePng) {
                byte[] jpg = encodePng(prep, kindval, false, plan);
                if (null != jpg) {
                    return jpg;
                }
            }
            byte[] latestRaster = encodeUnderLimit(prep, 65536);
            if (null != latestRaster) {
                return latestRaster;
            }
            if (forcePng && forEncryption) {
                byte[] png = encodePng(prep, kindval, false, plan);
                if (null != png) {
                    return png;
                }
            }
        } finally {
            prep.recycle();
        }
        // shrink the image step by step until an encoding fits
        while (longEdge > 160) {
            // Each step keeps 85% of the long edge, rounded, with a floor of 160: 1100 becomes
            // 935, then 795, then 676.
            longEdge = Math.max(160, ProtocolCodecs.roundToInt(longEdge * 0.85));
            colormap.get();
            ValuePair scalePair = Utils.fitWithin(image.bitmap.getWidth(), image.bitmap.getHeight(), longEdge);
            ImageSource frame = scaleBitmap(image, scalePair);
            try {
                // Uses JPEG at quality 40 until JPEG has failed once, then switches to the PNG
                // task with prefer set.
                byte[] q = !forEncryption ? encodeJpeg(frame, 40) : encodePng(frame, kindval, true, plan);
                if (null != q && q.length <= 65536) {
                    return q;
                }
                if (null != q) {
                    // An oversized encoding is wiped before the next, smaller attempt.
                    Arrays.fill(q, 0, q.length, (byte) 0);
                }
            } finally {
                frame.recycle();
            }
        }
        throw new ErrorCodeException(ErrorCodeEnum.UNREADABLE);
    }

    public byte[] encodePng(ImageSource image, ScanPhotoKind kind, boolean prefer, RecoveryCustody plan) {
        Bitmap b = image.bitmap;
        return (byte[]) plan.useHandle(b.getWidth(), b.getHeight(), new PngEncodingTask(image, kind, this, prefer));
    }

    /**
     * Returns null when even quality 40 fails or exceeds limit. Otherwise it binary-searches
     * qualities 40 to 85 for the highest one that fits. With limit met at 63 but not 74, the
     * probes run 63, 74, 68 and onward until the two bounds meet. The +1 in the midpoint rounds
     * up, so id always advances and the loop ends. A null result counts as too large.
     */
    public byte[] encodeUnderLimit(ImageSource image, int limit) {
        HashMap<Integer, byte[]> buffers = new HashMap<>();
        try {
            int id = 40;
            byte[] lowest = encodeCached(buffers, this, image, id);
            if (null == lowest) {
                return null;
            }
            if (lowest.length > limit) {
                return null;
            }
            id = 40;
            int band = 85;
            // binary search for the highest quality that still fits
            while (id < band) {
                int probe = (id + band + 1) / 2;
                byte[] attempt = encodeCached(buffers, this, image, probe);
                if (null == attempt || attempt.length > limit) {
                    band = probe - 1;
                } else {
                    id = probe;
                }
            }
            byte[] winner = encodeCached(buffers, this, image, id);
            if (winner == null) {
                throw new IllegalStateException("Required value was null.");
            }
            // The winner is returned as a copy because every cached buffer, including the original
            // winner, is wiped in the finally block.
            return Arrays.copyOf(winner, winner.length);
        } finally {
            for (byte[] value : buffers.values()) {
                if (null != value) {
                    Arrays.fill(value, 0, value.length, (byte) 0);
                }
            }
        }
    }

    /**
     * Memoizes encodeJpeg results by quality, including null results, since containsKey skips any
     * quality already tried. primary.get() is called only before an actual encode.
     */
    public static final byte[] encodeCached(HashMap<Integer, byte[]> cache, MultiModeCodec codec, ImageSource image, int quality) {
        if (!cache.containsKey(quality)) {
            ((TaskSupplier) codec.primary).get();
            cache.put(Integer.valueOf(quality), codec.encodeJpeg(image, quality));
        }
        return (byte[]) cache.get(quality);
    }

    /**
     * For the same size, an immutable ARGB_8888 copy is returned. Bitmap.createScaledBitmap can
     * hand back the source itself when dimensions match, and recycling that result would then
     * recycle the source. Other sizes are scaled with filtering.
     */
    public static ImageSource scaleBitmap(ImageSource src, ValuePair size) {
        Bitmap bm = src.bitmap;
        int width = ((Number) size.first).intValue();
        int height = ((Number) size.second).intValue();
        if (width == bm.getWidth()) {
            if (height == bm.getHeight()) {
                Bitmap copy = bm.copy(Bitmap.Config.ARGB_8888, false);
                return new ImageSource(Objects.requireNonNull(copy));
            }
        };
        Bitmap scaled = Bitmap.createScaledBitmap(bm, width, height, true);
        return new ImageSource(Objects.requireNonNull(scaled));
    }
}
