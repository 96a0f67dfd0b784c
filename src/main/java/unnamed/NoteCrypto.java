package unnamed;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

public abstract class NoteCrypto {
    public static final byte[] noteV1Label =
            "DiPersonaNote/1\u0000".getBytes(TextCharsets.US_ASCII);
    public static final byte[] hpkeV1Info =
            "DraraNex/note-hpke/1\u0000".getBytes(TextCharsets.US_ASCII);
    public static final byte[] signV1Info =
            "DraraNex/note-sign/1\u0000".getBytes(TextCharsets.US_ASCII);
    public static final CborOptions noteParamsV1 =
            new CborOptions(3, 16, 1900);

    public static final SecureRandom secureRandom = new SecureRandom();

    public static final byte[] noteV2Label =
            "DiPersonaNote/2\u0000".getBytes(TextCharsets.US_ASCII);
    public static final byte[] hpkeV2Info =
            "DraraNex/note-hpke/2\u0000".getBytes(TextCharsets.US_ASCII);
    public static final byte[] signV2Info =
            "DraraNex/note-sign/2\u0000".getBytes(TextCharsets.US_ASCII);
    public static final CborOptions noteParamsV2 =
            new CborOptions(3, 24, 263044);

    /** The version 2 constants under the names the note writer uses. */
    public static final byte[] envelopePrefix = noteV2Label;
    public static final byte[] hpkeInfo = hpkeV2Info;
    public static final byte[] signatureDomain = signV2Info;
    public static final CborOptions cborOptions = noteParamsV2;
    public static final SecureRandom random = secureRandom;

    /** The note sealer's name for the revocation check. */
    public static void ensureCurrent(Task task) {
        checkNotRevoked(task);
    }

    public static void checkNotRevoked(Task task) {
        Object result;
        try {
            result = task.run();
        } catch (Throwable error) {
            result = new Failure(error);
        }
        // A check that failed counts as revoked.
        if (!(Boolean) (result instanceof Failure ? Boolean.FALSE : result)) {
            CryptoGuard.failWith(Context2.REVOKED);
            throw null;
        }
    }

    public static SecretBundle openNoteV1(
            byte[] blob,
            NoteContext context,
            NoteLease lease,
            IdentityKeyPair identity,
            long currentEpoch,
            ResourceCallTask resourceCheck) {
        try {
            Context2 authFailure = Context2.AUTHENTICATION;
            try {
                // Version 2 notes have their own size and label.
                if (blob.length == 263168 && Arrays.equals(ByteArrays.copyRange(blob, 0, 16), noteV2Label)) {
                    return openNoteV2(blob, context, lease, identity, currentEpoch, resourceCheck);
                }

                checkNotRevoked(resourceCheck);
                boolean contextMatch = identity.identity.equals(context.remotePublic);
                if (!contextMatch) {
                    CryptoGuard.failWith(Context2.CONTEXT);
                    throw null;
                }
                boolean inWindow = (currentEpoch >= lease.noteId) &&
                        (currentEpoch < lease.expiresAt);
                if (!inWindow) {
                    CryptoGuard.failWith(Context2.EXPIRED);
                    throw null;
                }

                CryptoGuard.require(blob.length == 2048 &&
                        Arrays.equals(ByteArrays.copyRange(blob, 0, 16), noteV1Label));
                byte[] blobCopy = Arrays.copyOf(blob, blob.length);
                byte[] skBytes = identity.x25519Der.copy();
                byte[] cleartext = null;
                SecretBundle credential;
                try {
                    KeyParam niSk = FieldElement.parsePrivateKey(skBytes);
                    FixedKey32 skNull = (FixedKey32) niSk;
                    byte[] leaseInfo = ByteArrays.concat(
                            context.toBytes(),
                            lease.toBytes());

                    HpkeFactory hpkeFactory = new HpkeFactory();
                    byte[] encapWire = ByteArrays.copyRange(blobCopy, 16, 48);
                    CertificateBase recipient = new CertificateBase(skNull.publicKey(), skNull, 2);
                    HpkeResult opener =
                            hpkeFactory.open(encapWire, recipient, hpkeV1Info);
                    byte[] hpkeInfo = ByteArrays.concat(hpkeV1Info, leaseInfo);
                    byte[] blobCiphertext = ByteArrays.copyRange(blobCopy, 48, blobCopy.length);
                    cleartext = opener.context.open(blobCiphertext.length, false, hpkeInfo, blobCiphertext);

                    CryptoGuard.require(cleartext.length == 1984);
                    ByteBuffer cleartextBuffer = ByteBuffer.wrap(cleartext);
                    int payloadLength = cleartextBuffer.getShort() & 0xFFFF;
                    CryptoGuard.require(1 <= payloadLength && payloadLength <= 1900);
                    byte[] payloadCbor = ByteArrays.copyRange(cleartext, 2, payloadLength + 2);

                    CborOptions limits = noteParamsV1;
                    CborValue value = TableProtocol.decodeCborLimited(payloadCbor, limits);
                    CborArray array = (value instanceof CborArray) ? (CborArray) value : null;
                    if (array == null) {
                        CryptoGuard.failMalformed();
                        throw null;
                    }
                    CborArray items = array;
                    List<CborValue> itemList = items.items;
                    CryptoGuard.require(Arrays.equals(
                            TableProtocol.encodeCbor(items, limits), payloadCbor) &&
                            itemList.size() == 2);

                    StringValue2 textItem = (itemList.get(0) instanceof StringValue2)
                            ? (StringValue2) itemList.get(0) : null;
                    if (textItem == null) {
                        CryptoGuard.failMalformed();
                        throw null;
                    }
                    StringValue2 item0 = textItem;
                    String text = item0.value;
                    if (text == null) {
                        CryptoGuard.failMalformed();
                        throw null;
                    }
                    String titleStr = text;
                    CborByteString bytesItem = (itemList.get(1) instanceof CborByteString)
                            ? (CborByteString) itemList.get(1) : null;
                    if (bytesItem == null) {
                        CryptoGuard.failMalformed();
                        throw null;
                    }
                    CborByteString item1 = bytesItem;
                    byte[] signature = item1.getBytes();

                    CryptoGuard.require(signature.length == 64);
                    char[] titleChars = titleStr.toCharArray();
                    char[] titleNotNull = titleChars;
                    CryptoGuard.require(titleNotNull.length != 0 &&
                            Character.codePointCount(titleNotNull, 0, titleNotNull.length) <= 512);
                    {
                        CharsetEncoder encoder = TextCharsets.UTF_8.newEncoder();
                        CodingErrorAction reportAction = CodingErrorAction.REPORT;
                        encoder.onMalformedInput(reportAction);
                        encoder.onUnmappableCharacter(reportAction);
                        ByteBuffer utf16Encoded = encoder.encode(CharBuffer.wrap(titleNotNull));
                        int utf16ByteLength = utf16Encoded.remaining();
                        CryptoGuard.require(utf16ByteLength <= 1536);
                    }

                    byte[] signedMsg = ByteArrays.concat(signV1Info, leaseInfo);
                    byte[] titleUtf8 = titleStr.getBytes(TextCharsets.UTF_8);
                    byte[] signedData = ByteArrays.concat(signedMsg, titleUtf8);

                    SizedOutputBuffer signer = new SizedOutputBuffer(4);

                    FlagOption niPk = PublicKeyAlgorithms.fromPublicKeyData(
                            context.localPublic.signingPublicKey.getBytes());
                    Ed25519PublicKey pkNull = (Ed25519PublicKey) niPk;

                    if ((Object) pkNull instanceof KeyUsage2) {
                        IllegalArgumentException exception = new IllegalArgumentException(
                                "params should not be CryptoServicePurpose");
                        throw exception;
                    }
                    Providers.ensureRegistered();
                    signer.reset();
                    signer.write(signedData, 0, signedData.length);
                    Ed25519PublicKey ed25519PK = pkNull;

                    boolean verified;
                    if (ed25519PK == null) {
                        throw new IllegalStateException(
                                "Ed25519Signer not initialised for verification");
                    }
                    verified = signer.verifyTag(ed25519PK, signature);
                    Arrays.fill(signedData, 0, signedData.length, (byte) 0);
                    Arrays.fill(payloadCbor, 0, payloadCbor.length, (byte) 0);
                    if (!verified) {
                        CryptoGuard.failWith(authFailure);
                        throw null;
                    }

                    checkNotRevoked(resourceCheck);

                    credential = new SecretBundle(titleNotNull, lease, null);
                    Arrays.fill(titleNotNull, 0, titleNotNull.length, '\0');
                } catch (Throwable error) {
                    Arrays.fill(skBytes, 0, skBytes.length, (byte) 0);
                    if (cleartext != null) {
                        Arrays.fill(cleartext, 0, cleartext.length, (byte) 0);
                    }
                    Arrays.fill(blobCopy, 0, blobCopy.length, (byte) 0);
                    throw error;
                }
                Arrays.fill(skBytes, 0, skBytes.length, (byte) 0);
                Arrays.fill(cleartext, 0, cleartext.length, (byte) 0);
                Arrays.fill(blobCopy, 0, blobCopy.length, (byte) 0);
                return credential;
            } catch (Exception error) {
                if (error instanceof NoteCryptoException) {
                    throw error;
                }
                // Any other failure is reported as an authentication failure.
                CryptoGuard.failWith(authFailure);
                throw null;
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public static SecretBundle openNoteV2(
            byte[] blob,
            NoteContext context,
            NoteLease lease,
            IdentityKeyPair identity,
            long currentEpoch,
            ResourceCallTask resourceCheck) {
        try {
            checkNotRevoked(resourceCheck);
            boolean contextMatch = identity.identity.equals(context.remotePublic);
            if (!contextMatch) {
                CryptoGuard.failWith(Context2.CONTEXT);
                throw null;
            }
            boolean inWindow = (currentEpoch >= lease.noteId) &&
                    (currentEpoch < lease.expiresAt);
            if (!inWindow) {
                CryptoGuard.failWith(Context2.EXPIRED);
                throw null;
            }

            byte[] skBytes = identity.x25519Der.copy();
            byte[] signedMsg = null;
            byte[] cleartext = null;
            byte[] payloadCbor = null;
            byte[] headerCbor = null;
            byte[] docKey = null;
            SecretBundle credential;
            try {
                KeyParam niSk = FieldElement.parsePrivateKey(skBytes);
                FixedKey32 skNull = (FixedKey32) niSk;
                byte[] leaseInfo = ByteArrays.concat(
                        context.toBytes(),
                        lease.toBytes());
                HpkeFactory hpkeFactory = new HpkeFactory();
                byte[] encapWire = ByteArrays.copyRange(blob, 16, 48);
                CertificateBase recipient = new CertificateBase(skNull.publicKey(), skNull, 2);
                HpkeResult opener =
                        hpkeFactory.open(encapWire, recipient, hpkeV2Info);
                byte[] hpkeInfo = ByteArrays.concat(hpkeV2Info, leaseInfo);
                byte[] blobCiphertext = ByteArrays.copyRange(blob, 48, blob.length);
                cleartext = opener.context.open(blobCiphertext.length, false, hpkeInfo, blobCiphertext);

                CryptoGuard.require(cleartext.length == 263104);
                ByteBuffer cleartextBuffer = ByteBuffer.wrap(cleartext);
                int payloadLength = cleartextBuffer.getInt();
                CryptoGuard.require((1 <= payloadLength) &&
                        (payloadLength <= (cleartext.length - 4)));
                payloadCbor = ByteArrays.copyRange(cleartext, 4, payloadLength + 4);

                CborOptions limits = noteParamsV2;
                CborValue payloadValue = TableProtocol.decodeCborLimited(payloadCbor, limits);
                CborArray payloadArray = (payloadValue instanceof CborArray) ? (CborArray) payloadValue : null;
                if (payloadArray == null) {
                    CryptoGuard.failMalformed();
                    throw null;
                }
                CborArray payloadItems = payloadArray;
                List<CborValue> payloadItemList = payloadItems.items;
                CryptoGuard.require((payloadItemList.size() == 2) &&
                        Arrays.equals(TableProtocol.encodeCbor(payloadItems, limits), payloadCbor));

                CborByteString headerItem = (payloadItemList.get(0) instanceof CborByteString)
                        ? (CborByteString) payloadItemList.get(0) : null;
                if (headerItem == null) {
                    CryptoGuard.failMalformed();
                    throw null;
                }
                CborByteString headerBytesItem = headerItem;
                headerCbor = headerBytesItem.getBytes();

                CborByteString signatureItem = (payloadItemList.get(1) instanceof CborByteString)
                        ? (CborByteString) payloadItemList.get(1) : null;
                if (signatureItem == null) {
                    CryptoGuard.failMalformed();
                    throw null;
                }
                CborByteString signatureBytesItem = signatureItem;
                byte[] signature = signatureBytesItem.getBytes();
                CryptoGuard.require(signature.length == 64);

                signedMsg = ByteArrays.concat(
                        ByteArrays.concat(signV2Info, leaseInfo),
                        headerCbor);
                SizedOutputBuffer signer = new SizedOutputBuffer(4);
                FlagOption niPk = PublicKeyAlgorithms.fromPublicKeyData(
                        context.localPublic.signingPublicKey.getBytes());
                Ed25519PublicKey pkNull = (Ed25519PublicKey) niPk;

                if ((Object) pkNull instanceof KeyUsage2) {
                    IllegalArgumentException exception = new IllegalArgumentException(
                            "params should not be CryptoServicePurpose");
                    throw exception;
                }
                Providers.ensureRegistered();
                signer.reset();
                signer.write(signedMsg, 0, signedMsg.length);
                Ed25519PublicKey ed25519PK = pkNull;

                boolean verified;
                if (ed25519PK == null) {
                    throw new IllegalStateException(
                            "Ed25519Signer not initialised for verification");
                }
                verified = signer.verifyTag(ed25519PK, signature);
                if (!verified) {
                    CryptoGuard.failWith(Context2.AUTHENTICATION);
                    throw null;
                }

                CborValue headerValue = TableProtocol.decodeCborLimited(headerCbor, limits);
                CborArray headerArray = (headerValue instanceof CborArray) ? (CborArray) headerValue : null;
                if (headerArray == null) {
                    CryptoGuard.failMalformed();
                    throw null;
                }
                CborArray h = headerArray;
                List<CborValue> headerItemList = h.items;
                CryptoGuard.require((headerItemList.size() == 8) &&
                        Arrays.equals(TableProtocol.encodeCbor(h, limits), headerCbor));

                CborByteString docKeyItem = (headerItemList.get(7) instanceof CborByteString)
                        ? (CborByteString) headerItemList.get(7) : null;
                if (docKeyItem == null) {
                    CryptoGuard.failMalformed();
                    throw null;
                }
                CborByteString docKeyBytesItem = docKeyItem;
                docKey = docKeyBytesItem.getBytes();

                String recipientId;
                long noteId;
                NoteContent content = new NoteContent(stringAt(h, 0), recipientId = stringAt(h, 1), stringAt(h, 3),
                        stringAt(h, 4), docKey, noteId = Long.parseLong(stringAt(h, 2)));
                // The content is closed afterwards, with the failure if there was one.
                try {
                    if (!recipientId.equals(context.localPublic.personId.value)) {
                        CryptoGuard.failWith(Context2.CONTEXT);
                        throw null;
                    }
                    boolean headerOK = Objects2.same(String.valueOf(noteId),
                            stringAt(h, 2)) && Objects2.same(String.valueOf(content.size),
                            stringAt(h, 5)) && Objects2.same(content.checksum,
                            stringAt(h, 6));
                    CryptoGuard.require(headerOK);

                    checkNotRevoked(resourceCheck);

                    credential = new SecretBundle(
                            new char[0],
                            lease, content);
                } catch (Throwable error) {
                    Objects2.closeFinally(content, error);
                    throw error;
                }
                Objects2.closeFinally(content, null);
            } catch (Throwable error) {
                Arrays.fill(skBytes, 0, skBytes.length, (byte) 0);
                if (cleartext != null) {
                    Arrays.fill(cleartext, 0, cleartext.length, (byte) 0);
                }
                if (payloadCbor != null) {
                    Arrays.fill(payloadCbor, 0, payloadCbor.length, (byte) 0);
                }
                if (headerCbor != null) {
                    Arrays.fill(headerCbor, 0, headerCbor.length, (byte) 0);
                }
                if (docKey != null) {
                    Arrays.fill(docKey, 0, docKey.length, (byte) 0);
                }
                if (signedMsg != null) {
                    Arrays.fill(signedMsg, 0, signedMsg.length, (byte) 0);
                }
                throw error;
            }
            Arrays.fill(skBytes, 0, skBytes.length, (byte) 0);
            Arrays.fill(cleartext, 0, cleartext.length, (byte) 0);
            Arrays.fill(payloadCbor, 0, payloadCbor.length, (byte) 0);
            Arrays.fill(headerCbor, 0, headerCbor.length, (byte) 0);
            Arrays.fill(docKey, 0, docKey.length, (byte) 0);
            Arrays.fill(signedMsg, 0, signedMsg.length, (byte) 0);
            return credential;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public static final String stringAt(CborArray array, int i) {
        Object item = array.items.get(i);
        StringValue2 value = (item instanceof StringValue2) ? (StringValue2) item : null;
        if (value != null) {
            String text = value.value;
            if (text != null) {
                return text;
            }
        }
        CryptoGuard.failMalformed();
        throw null;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
