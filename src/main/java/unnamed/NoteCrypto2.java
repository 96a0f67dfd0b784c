package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class NoteCrypto2 {

    public static final SecureRandom RANDOM = new SecureRandom();

    public static final byte[] BODY_MAGIC;

    public static final byte[] NOTE_MAGIC;

    public static final byte[] BODY_AAD_LABEL;

    public static final byte[] HPKE_INFO;

    public static final byte[] SIGN_LABEL;

    public static final CborOptions CBOR_LIMITS;

    static {
        Charset charset = KotlinCharsets.b;
        byte[] bytes = "DiPersonaBody/3\u0000".getBytes(charset);
        BODY_MAGIC = bytes;
        byte[] bytes2 = "DiPersonaNote/3\u0000".getBytes(charset);
        NOTE_MAGIC = bytes2;
        byte[] bytes3 = "DraraNex/note-body/3\u0000".getBytes(charset);
        BODY_AAD_LABEL = bytes3;
        byte[] bytes4 = "DraraNex/note-hpke/3\u0000".getBytes(charset);
        HPKE_INFO = bytes4;
        byte[] bytes5 = "DraraNex/note-sign/3\u0000".getBytes(charset);
        SIGN_LABEL = bytes5;
        CBOR_LIMITS = new CborOptions(3, 24, 263044);
    }

    /** Fails with REVOKED unless the check reports true; a check that throws counts as false. */
    public static void requireValid(Task statusCheck) {
        Object result;
        try {
            result = statusCheck.invoke();
        } catch (Throwable t) {
            result = new ResultFailureValue(t);
        }
        if (result instanceof ResultFailureValue) {
            result = Boolean.FALSE;
        }
        if (((Boolean) result).booleanValue()) {
            return;
        }
        FieldElement.fail(Context2.REVOKED);
        throw null;
    }

    public static byte[] aesGcm(int mode, byte[] key, byte[] nonce, byte[] aad, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
            cipher.updateAAD(aad);
            byte[] bArrDoFinal = cipher.doFinal(input);
            return bArrDoFinal;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** Seals the body key, body digest and a signature over them into a 2048-byte HPKE note for the remote party. */
    public static byte[] sealNote(SecretBundle2 secretBundle2, NoteContext noteContext, NoteLease noteLease2, NoteLease noteLease22, IdentityKeyPair identityKeyPair, ResourceCallTask resourceCallTask) {
        try {
            try {
                requireValid(resourceCallTask);
                requireSameLease(noteLease2, noteLease22);
                if (!identityKeyPair.identity.equals(noteContext.localPublic)) {
                    FieldElement.fail(Context2.CONTEXT);
                    throw null;
                }
                byte[] bodyKey = secretBundle2.unwrapWith(noteContext.toPartialBytes(), noteLease2.copyKey());
                byte[] bodyDigest = secretBundle2.copyExportKey();
                byte[] binding = ArrayOps.k1(ArrayOps.k1(noteContext.toBytes(), noteLease2.toBytes()), noteLease22.toBytes());
                byte[] signedData = ArrayOps.k1(ArrayOps.k1(ArrayOps.k1(SIGN_LABEL, binding), bodyDigest), bodyKey);
                byte[] signingKey = identityKeyPair.ed25519Der.copy();
                byte[] payload = new byte[1984];
                byte[] sealed = null;
                try {
                    Ed25519MessageSigner signer = new Ed25519MessageSigner(4);
                    Ed25519PrivateKey privateKey = (Ed25519PrivateKey) FieldElement.keyFromBytes(signingKey);
                    if ((Object) privateKey instanceof CryptoPurpose) {
                        throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                    }
                    CryptoServicesRegistrar.a();
                    signer.reset();
                    signer.write(signedData, 0, signedData.length);
                    if (privateKey == null) {
                        throw new IllegalStateException("Ed25519Signer not initialised for signature generation.");
                    }
                    byte[] signature = signer.y(privateKey);
                    RANDOM.nextBytes(payload);
                    ByteBuffer.wrap(payload).put(bodyKey).put(bodyDigest).put(signature);
                    HpkeSuite hpke = new HpkeSuite();
                    X25519PublicKey recipientKey = (X25519PublicKey) DerKeyDecoder.b(noteContext.remotePublic.encryptionPublicKey.getBytes());
                    HpkeSenderContext hpkeSender = hpke.d(recipientKey, HPKE_INFO);
                    byte[] encapsulation = KotlinIntrinsics.y(hpkeSender.g);
                    sealed = ArrayOps.k1(ArrayOps.k1(NOTE_MAGIC, encapsulation), hpkeSender.n(ArrayOps.k1(HPKE_INFO, binding), payload));
                    FieldElement.check(sealed.length == 2048);
                    requireValid(resourceCallTask);
                } catch (Throwable failure) {
                    Arrays.fill(bodyKey, 0, bodyKey.length, (byte) 0);
                    Arrays.fill(signedData, 0, signedData.length, (byte) 0);
                    Arrays.fill(signingKey, 0, signingKey.length, (byte) 0);
                    Arrays.fill(payload, 0, payload.length, (byte) 0);
                    if (sealed != null) {
                        Arrays.fill(sealed, 0, sealed.length, (byte) 0);
                    }
                    throw failure;
                }
                Arrays.fill(bodyKey, 0, bodyKey.length, (byte) 0);
                Arrays.fill(signedData, 0, signedData.length, (byte) 0);
                Arrays.fill(signingKey, 0, signingKey.length, (byte) 0);
                Arrays.fill(payload, 0, payload.length, (byte) 0);
                return sealed;
            } catch (Exception e10) {
                if (e10 instanceof NoteCryptoException) {
                    throw e10;
                }
                FieldElement.fail(Context2.AUTHENTICATION);
                throw null;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void requireSameLease(NoteLease noteLease2, NoteLease noteLease22) {
        if (Arrays.equals(noteLease2.copyKey(), noteLease22.copyKey()) && noteLease2.noteId == noteLease22.noteId && noteLease2.expiresAt == noteLease22.expiresAt) {
            return;
        }
        FieldElement.fail(Context2.CONTEXT);
        throw null;
    }

    /** Opens a sealed note, verifies the sender's signature and decrypts the body it refers to. */
    public static SecretBundle openNote(byte[] bArr, byte[] bArr2, NoteContext noteContext, NoteLease noteLease2, NoteLease noteLease22, IdentityKeyPair identityKeyPair, long j10, ResourceCallTask resourceCallTask) {
        try {
            IdentityRecord sender = noteContext.localPublic;
            try {
                requireValid(resourceCallTask);
                requireSameLease(noteLease2, noteLease22);
                if (!identityKeyPair.identity.equals(noteContext.remotePublic)) {
                    FieldElement.fail(Context2.CONTEXT);
                    throw null;
                }
                if (!(j10 >= noteLease2.noteId && j10 < noteLease2.expiresAt)) {
                    FieldElement.fail(Context2.EXPIRED);
                    throw null;
                }
                FieldElement.check(bArr.length == 263168 && Arrays.equals(ArrayOps.b1(bArr, 0, 16), BODY_MAGIC));
                FieldElement.check(bArr2.length == 2048 && Arrays.equals(ArrayOps.b1(bArr2, 0, 16), NOTE_MAGIC));
                byte[] agreementKey = identityKeyPair.x25519Der.copy();
                byte[] payload = null;
                byte[] bodyKey = null;
                byte[] signedData = null;
                byte[] plain = null;
                byte[] encoded = null;
                byte[] body = null;
                SecretBundle secretBundle;
                try {
                    byte[] binding = ArrayOps.k1(ArrayOps.k1(noteContext.toBytes(), noteLease2.toBytes()), noteLease22.toBytes());
                    X25519PrivateKey recipientKey = (X25519PrivateKey) FieldElement.keyFromBytes(agreementKey);
                    HpkeSuite hpke = new HpkeSuite();
                    byte[] encapsulation = ArrayOps.b1(bArr2, 16, 48);
                    VariantPair keyPair = new VariantPair(recipientKey.a(), recipientKey, 2);
                    HpkeReceiverContext receiver = hpke.c(encapsulation, keyPair, HPKE_INFO);
                    byte[] aad = ArrayOps.k1(HPKE_INFO, binding);
                    byte[] ciphertext = ArrayOps.b1(bArr2, 48, bArr2.length);
                    payload = ((HpkeAead) receiver.b).f(ciphertext.length, false, aad, ciphertext);
                    FieldElement.check(payload.length == 1984);
                    bodyKey = ArrayOps.b1(payload, 0, 32);
                    byte[] bodyDigest = ArrayOps.b1(payload, 32, 64);
                    byte[] signature = ArrayOps.b1(payload, 64, 128);
                    if (!MessageDigest.isEqual(bodyDigest, FieldElement.computeDigest(bArr))) {
                        FieldElement.fail(Context2.AUTHENTICATION);
                        throw null;
                    }
                    signedData = ArrayOps.k1(ArrayOps.k1(ArrayOps.k1(SIGN_LABEL, binding), bodyDigest), bodyKey);
                    Ed25519MessageSigner verifier = new Ed25519MessageSigner(4);
                    Ed25519VerifyingKey senderKey = (Ed25519VerifyingKey) DerKeyDecoder.b(sender.signingKey.copyBytes());
                    if ((Object) senderKey instanceof CryptoPurpose) {
                        throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                    }
                    CryptoServicesRegistrar.a();
                    verifier.reset();
                    verifier.write(signedData, 0, signedData.length);
                    if (senderKey == null) {
                        throw new IllegalStateException("Ed25519Signer not initialised for verification");
                    }
                    if (!verifier.d0(senderKey, signature)) {
                        FieldElement.fail(Context2.AUTHENTICATION);
                        throw null;
                    }
                    plain = aesGcm(2, bodyKey, ArrayOps.b1(bArr, 16, 28), ArrayOps.k1(ArrayOps.k1(BODY_AAD_LABEL, noteContext.toPartialBytes()), noteLease2.copyKey()),
                            ArrayOps.b1(bArr, 28, bArr.length));
                    int length = ByteBuffer.wrap(plain).getInt();
                    FieldElement.check(1 <= length && length <= plain.length - 4);
                    encoded = ArrayOps.b1(plain, 4, length + 4);
                    CborItem item = CborCodec.decode(encoded, CBOR_LIMITS);
                    CborArray array = item instanceof CborArray ? (CborArray) item : null;
                    if (array == null) {
                        FieldElement.failMissing();
                        throw null;
                    }
                    List items = array.items;
                    FieldElement.check(items.size() == 8 && Arrays.equals(CborCodec.encode(array, CBOR_LIMITS), encoded));
                    Object last = items.get(7);
                    CborBytes bytesItem = last instanceof CborBytes ? (CborBytes) last : null;
                    if (bytesItem == null) {
                        FieldElement.failMissing();
                        throw null;
                    }
                    body = bytesItem.getBytes();
                    String noteId = textAt(array, 0);
                    String contentHash = textAt(array, 1);
                    String title = textAt(array, 3);
                    String kind = textAt(array, 4);
                    long version = Long.parseLong(textAt(array, 2));
                    NoteContent noteContent2 = new NoteContent(noteId, contentHash, title, kind, body, version);
                    try {
                        if (!contentHash.equals(sender.personId.value)) {
                            FieldElement.fail(Context2.CONTEXT);
                            throw null;
                        }
                        FieldElement.check(KotlinIntrinsics.k(String.valueOf(version), textAt(array, 2))
                                && KotlinIntrinsics.k(String.valueOf(noteContent2.size), textAt(array, 5))
                                && KotlinIntrinsics.k(noteContent2.checksum, textAt(array, 6)));
                        requireValid(resourceCallTask);
                        secretBundle = new SecretBundle(new char[0], noteLease22, noteContent2);
                    } catch (Throwable closeCause) {
                        KotlinIntrinsics.A(noteContent2, closeCause);
                        throw closeCause;
                    }
                    KotlinIntrinsics.A(noteContent2, null);
                } catch (Throwable failure) {
                    Arrays.fill(agreementKey, 0, agreementKey.length, (byte) 0);
                    if (payload != null) {
                        Arrays.fill(payload, 0, payload.length, (byte) 0);
                    }
                    if (bodyKey != null) {
                        Arrays.fill(bodyKey, 0, bodyKey.length, (byte) 0);
                    }
                    if (signedData != null) {
                        Arrays.fill(signedData, 0, signedData.length, (byte) 0);
                    }
                    if (plain != null) {
                        Arrays.fill(plain, 0, plain.length, (byte) 0);
                    }
                    if (encoded != null) {
                        Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                    }
                    if (body != null) {
                        Arrays.fill(body, 0, body.length, (byte) 0);
                    }
                    throw failure;
                }
                Arrays.fill(agreementKey, 0, agreementKey.length, (byte) 0);
                Arrays.fill(payload, 0, payload.length, (byte) 0);
                Arrays.fill(bodyKey, 0, bodyKey.length, (byte) 0);
                Arrays.fill(signedData, 0, signedData.length, (byte) 0);
                Arrays.fill(plain, 0, plain.length, (byte) 0);
                Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                Arrays.fill(body, 0, body.length, (byte) 0);
                return secretBundle;
            } catch (Exception e10) {
                if (e10 instanceof NoteCryptoException) {
                    throw e10;
                }
                FieldElement.fail(Context2.AUTHENTICATION);
                throw null;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static final String textAt(CborArray cborArray, int i10) {
        Object obj = cborArray.items.get(i10);
        String str = null;
        CborText text = obj instanceof CborText ? (CborText) obj : null;
        if (text != null && (str = text.value) != null) {
            return str;
        }
        FieldElement.failMissing();
        throw null;
    }

    /**
     * Encrypts the note content into a fixed-size body: magic (16) | nonce (12) | AES-GCM over a
     * length-prefixed encoding padded with random bytes.
     */
    public static SecretBundle2 sealBody(NoteContent noteContent2, NoteContext noteContext, byte[] bArr, IdentityKeyPair identityKeyPair, ResourceCallTask resourceCallTask) {
        try {
            String contentHash = noteContent2.contentHash;
            IdentityRecord local = noteContext.localPublic;
            try {
                requireValid(resourceCallTask);
                // The content key must be 16 bytes and not all zero.
                boolean z10 = false;
                if (bArr.length == 16) {
                    for (byte b10 : bArr) {
                        if (b10 != 0) {
                            z10 = identityKeyPair.identity.equals(local) && KotlinIntrinsics.k(contentHash, local.personId.value);
                            break;
                        }
                    }
                }
                if (!z10) {
                    FieldElement.fail(Context2.CONTEXT);
                    throw null;
                }
                byte[] bArr2 = new byte[32];
                SecureRandom secureRandom = RANDOM;
                secureRandom.nextBytes(bArr2);
                byte[] bArr3 = new byte[12];
                secureRandom.nextBytes(bArr3);
                byte[] bArrC = noteContent2.getBytes();
                byte[] bArr4 = new byte[263124];
                byte[] bArrEncodeCbor = null;
                byte[] bArrConcat = null;
                SecretBundle2 secretBundle2;
                try {
                    List list = ListExtensions.r1(new CborItem[]{new CborText(noteContent2.noteId), new CborText(contentHash), new CborText(String.valueOf(noteContent2.version)), new CborText(noteContent2.title), new CborText(noteContent2.kind), new CborText(String.valueOf(noteContent2.size)), new CborText(noteContent2.checksum), new CborBytes(bArrC)});
                    bArrEncodeCbor = CborCodec.encode(new CborArray(list), CBOR_LIMITS);
                    FieldElement.check(bArrEncodeCbor.length <= 263120);
                    secureRandom.nextBytes(bArr4);
                    ByteBuffer.wrap(bArr4).putInt(bArrEncodeCbor.length).put(bArrEncodeCbor);
                    byte[] contextBytes = noteContext.toPartialBytes();
                    bArrConcat = ArrayOps.k1(ArrayOps.k1(BODY_MAGIC, bArr3), aesGcm(1, bArr2, bArr3, ArrayOps.k1(ArrayOps.k1(BODY_AAD_LABEL, contextBytes), bArr), bArr4));
                    FieldElement.check(bArrConcat.length == 263168);
                    requireValid(resourceCallTask);
                    secretBundle2 = new SecretBundle2(bArr, contextBytes, bArrConcat, bArr2);
                } catch (Throwable failure) {
                    Arrays.fill(bArr2, 0, bArr2.length, (byte) 0);
                    Arrays.fill(bArr3, 0, bArr3.length, (byte) 0);
                    Arrays.fill(bArrC, 0, bArrC.length, (byte) 0);
                    Arrays.fill(bArr4, 0, bArr4.length, (byte) 0);
                    if (bArrEncodeCbor != null) {
                        Arrays.fill(bArrEncodeCbor, 0, bArrEncodeCbor.length, (byte) 0);
                    }
                    if (bArrConcat != null) {
                        Arrays.fill(bArrConcat, 0, bArrConcat.length, (byte) 0);
                    }
                    throw failure;
                }
                Arrays.fill(bArr2, 0, bArr2.length, (byte) 0);
                Arrays.fill(bArr3, 0, bArr3.length, (byte) 0);
                Arrays.fill(bArrC, 0, bArrC.length, (byte) 0);
                Arrays.fill(bArr4, 0, bArr4.length, (byte) 0);
                Arrays.fill(bArrEncodeCbor, 0, bArrEncodeCbor.length, (byte) 0);
                Arrays.fill(bArrConcat, 0, bArrConcat.length, (byte) 0);
                return secretBundle2;
            } catch (Exception e10) {
                if (e10 instanceof NoteCryptoException) {
                    throw e10;
                }
                FieldElement.fail(Context2.AUTHENTICATION);
                throw null;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
