package unnamed;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public abstract class IdentityRecoveryCodec {
    public static final CborOptions descriptorLimits = new CborOptions(8, 96, 512);
    public static final CborOptions certificateLimits = new CborOptions(8, 96, 2048);
    // The enrollment reader names the certificate limits LIMITS.
    public static final CborOptions LIMITS = certificateLimits;

    /** The current device certificate kept in an account record body, checked against its descriptor. */
    public static RecoveryDeviceEpochCertificate decode(byte[] body) {
        java.util.Map fields = PayloadCodec.decodeMap(body);
        return parseDeviceEpochCertificate(PayloadCodec.bytesField(fields, "currentCertificate"),
                parseAccountDescriptor(PayloadCodec.bytesField(fields, "descriptor")));
    }
    public static final Set accountDescriptorFields = ByteArrays.setOf(new String[]{"profile", "version", "type", "accountId", "rootPublicKey",
            "recoveryInboxPublicKey", "signature"});
    public static final Set deviceEpochFields = ByteArrays.setOf(new String[]{"profile", "version", "type", "accountId", "descriptorDigest",
            "epoch", "recoveryId", "deviceId", "identity", "identityDigest", "scope", "signature"});
    public static final RegexPattern deviceIdPattern = new RegexPattern("[A-Za-z0-9_-]{8,128}");

    public static final byte[] deriveAccountId(byte[] rootPublicKey) {
        ProtocolCodecs.require(rootPublicKey.length == 32);
        return CborCodec.hash(ByteArrays.concat(CborCodec.encodeUtf8("INPERSON-ACCOUNT-v1"), rootPublicKey));
    }

    public static final CborMap encodeDeviceEpochCertificate(RecoveryDeviceEpochCertificate certificate, boolean includeSignature) {
        PointList fields = new PointList(10);
        fields.addAll(headerFields("DEVICE_EPOCH_CERTIFICATE"));
        fields.add(new ValuePair("accountId", new CborByteString(certificate.publicKey.bytes())));
        fields.add(new ValuePair("descriptorDigest", new CborByteString(certificate.encryptedShare.bytes())));
        fields.add(new ValuePair("epoch", new CborInteger(certificate.version)));
        fields.add(new ValuePair("recoveryId", new CborByteString(certificate.proof.bytes())));
        fields.add(new ValuePair("deviceId", new StringValue2(certificate.identity)));
        fields.add(new ValuePair("identity", certificate.signerKey.toCbor()));
        fields.add(new ValuePair("identityDigest", new StringValue2(certificate.deviceName)));
        fields.add(new ValuePair("scope", new StringValue2("REPLACE_ALL_EARLIER_DEVICES")));
        if (includeSignature) {
            fields.add(new ValuePair("signature", new CborByteString(certificate.nonce.bytes())));
        }
        return ProtocolCodecs.mapOf(ListFactory.toList(fields));
    }

    public static final RecoveryDeviceEpochCertificate issueDeviceEpochCertificate(SecretBundle2 keyBundle, RecoveryAccountDescriptor descriptor, long version, byte[] recoveryId, String deviceId, BootstrapIdentity identity) {
        IdentityRecord personKeys = identity.keys;
        ProtocolCodecs.require(0L <= version && version < 4294967296L && recoveryId.length == 16 && deviceIdPattern.matches2(deviceId));
        byte[] rootKeyCopy;
        synchronized (keyBundle) {
            byte[] rootKey = keyBundle.secretD;
            if (keyBundle.closed) {
                throw new RecoveryCryptoException(ErrorKind.CLOSED);
            }
            rootKeyCopy = Arrays.copyOf(rootKey, rootKey.length);
        }
        ProtocolCodecs.ensure(Arrays.equals(rootKeyCopy, descriptor.keyTwo.bytes()), WireErrorCode.BINDING_MISMATCH);
        RecoveryDeviceEpochCertificate unsigned = new RecoveryDeviceEpochCertificate(descriptor.keyOne.bytes(), descriptor.digest(), version, recoveryId, deviceId, identity, personKeys.getPersonId().value, new byte[64]);
        byte[] signature = keyBundle.computeShared(ByteArrays.concat(CborCodec.encodeUtf8("INPERSON-RECOVERY-CERTIFICATE-SIGN-v1\u0000"), TableProtocol.encodeCbor(encodeDeviceEpochCertificate(unsigned, false), certificateLimits)));
        RecoveryDeviceEpochCertificate certificate = new RecoveryDeviceEpochCertificate(unsigned.publicKey.bytes(), unsigned.encryptedShare.bytes(), version, recoveryId, deviceId, identity, personKeys.getPersonId().value, signature);
        return parseDeviceEpochCertificate(serializeDeviceEpochCertificate(certificate), descriptor);
    }

    /** The account descriptor signed by the recovery words' keys. */
    public static final RecoveryAccountDescriptor descriptorFor(RecoveryKey key) {
        return key.descriptor();
    }

    public static final RecoveryAccountDescriptor createAccountDescriptor(SecretBundle2 keyBundle) {
        byte[] rootKeyCopy;
        synchronized (keyBundle) {
            byte[] rootKey = keyBundle.secretD;
            if (keyBundle.closed) {
                throw new RecoveryCryptoException(ErrorKind.CLOSED);
            }
            rootKeyCopy = Arrays.copyOf(rootKey, rootKey.length);
        }
        byte[] inboxKeyCopy;
        synchronized (keyBundle) {
            byte[] inboxKey = keyBundle.exportKey;
            if (keyBundle.closed) {
                throw new RecoveryCryptoException(ErrorKind.CLOSED);
            }
            inboxKeyCopy = Arrays.copyOf(inboxKey, inboxKey.length);
        }
        RecoveryAccountDescriptor descriptor = new RecoveryAccountDescriptor(deriveAccountId(rootKeyCopy), rootKeyCopy, inboxKeyCopy, new byte[64]);
        byte[] signature = keyBundle.computeShared(ByteArrays.concat(CborCodec.encodeUtf8("INPERSON-RECOVERY-DESCRIPTOR-SIGN-v1\u0000"), TableProtocol.encodeCbor(encodeAccountDescriptor(descriptor, false), descriptorLimits)));
        RecoveryAccountDescriptor full = new RecoveryAccountDescriptor(deriveAccountId(rootKeyCopy), rootKeyCopy, inboxKeyCopy, signature);
        return parseAccountDescriptor(serializeAccountDescriptor(full));
    }

    public static final RecoveryDeviceEpochCertificate parseDeviceEpochCertificate(byte[] bytes, RecoveryAccountDescriptor descriptor) {
        WireErrorCode invalidSchema = WireErrorCode.INVALID_SCHEMA;
        try {
            RecoveryAccountDescriptor parsedDescriptor = parseAccountDescriptor(serializeAccountDescriptor(descriptor));
            CborOptions limits = certificateLimits;
            LinkedHashMap fields = decodeFields(bytes, limits, deviceEpochFields);
            checkHeader("DEVICE_EPOCH_CERTIFICATE", fields);
            ProtocolCodecs.require(ProtocolCodecs.getString("scope", fields).equals("REPLACE_ALL_EARLIER_DEVICES"));
            byte[] accountId = ProtocolCodecs.getBytes(fields, "accountId", 32);
            byte[] descriptorDigest = ProtocolCodecs.getBytes(fields, "descriptorDigest", 32);
            boolean bound = Arrays.equals(accountId, parsedDescriptor.keyOne.bytes()) && Arrays.equals(descriptorDigest, parsedDescriptor.digest());
            WireErrorCode bindingMismatch = WireErrorCode.BINDING_MISMATCH;
            ProtocolCodecs.ensure(bound, bindingMismatch);
            Object epochValue = kotlin.collections.MapsKt.getValue(fields, "epoch");
            CborInteger epochInteger = epochValue instanceof CborInteger ? (CborInteger) epochValue : null;
            if (epochInteger == null) {
                throw new RecoveryWireException2(invalidSchema);
            }
            long epoch = epochInteger.value;
            byte[] recoveryId = ProtocolCodecs.getBytes(fields, "recoveryId", 16);
            String deviceId = ProtocolCodecs.getString("deviceId", fields);
            ProtocolCodecs.require(0L <= epoch && epoch < 4294967296L && deviceIdPattern.matches2(deviceId));
            BootstrapIdentity identity = Curve25519Field.decodeIdentity((CborValue) kotlin.collections.MapsKt.getValue(fields, "identity"));
            IdentityRecord personKeys = identity.keys;
            // Loads the curve constants before the key checks below.
            BigInteger modulus = Curve25519Utils.MODULUS;
            ProtocolCodecs.require(Curve25519Utils.isValidPublicKey(ByteArrays.copyRange(personKeys.signingPublicKey.bytes(), 12, 44)) && Curve25519Utils.isValidEncoding(ByteArrays.copyRange(personKeys.encryptionPublicKey.bytes(), 12, 44)));
            String identityDigest = ProtocolCodecs.getString("identityDigest", fields);
            ProtocolCodecs.ensure(identityDigest.equals(personKeys.getPersonId().value), bindingMismatch);
            byte[] signature = ProtocolCodecs.getBytes(fields, "signature", 64);
            RecoveryDeviceEpochCertificate certificate = new RecoveryDeviceEpochCertificate(accountId, descriptorDigest, epoch, recoveryId, deviceId, identity, identityDigest, signature);
            ProtocolCodecs.ensure(Arrays.equals(serializeDeviceEpochCertificate(certificate), bytes), WireErrorCode.NON_CANONICAL);
            ProtocolCodecs.ensure(Curve25519Utils.verifySignature(parsedDescriptor.keyTwo.bytes(), ByteArrays.concat(CborCodec.encodeUtf8("INPERSON-RECOVERY-CERTIFICATE-SIGN-v1\u0000"), TableProtocol.encodeCbor(encodeDeviceEpochCertificate(certificate, false), limits)), signature),
                    WireErrorCode.SIGNATURE_INVALID);
            return certificate;
        } catch (RecoveryWireException2 e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw new RecoveryWireException2(invalidSchema);
        }
    }

    public static final RecoveryAccountDescriptor parseDescriptor(byte[] bytes) {
        return parseAccountDescriptor(bytes);
    }

    public static final RecoveryDeviceEpochCertificate parseCertificate(byte[] bytes, RecoveryAccountDescriptor descriptor) {
        return parseDeviceEpochCertificate(bytes, descriptor);
    }

    public static final byte[] encodeCertificate(RecoveryDeviceEpochCertificate certificate) {
        return serializeDeviceEpochCertificate(certificate);
    }

    public static final byte[] descriptorDigest(RecoveryAccountDescriptor descriptor) {
        return descriptor.digest();
    }

    /**
     * Opens an owner's evidence: the serialized account descriptor of the relay's owner. The key
     * it is about is the account key, the owner id that the owner binding and the install request read.
     */
    public static final PersonalEvidence openEvidence(byte[] bytes) {
        RecoveryAccountDescriptor descriptor = parseAccountDescriptor(bytes);
        return new PersonalEvidence(new ByteBlock(descriptor.keyOne.getBytes()), bytes);
    }

    public static final RecoveryAccountDescriptor parseAccountDescriptor(byte[] bytes) {
        try {
            CborOptions limits = descriptorLimits;
            LinkedHashMap fields = decodeFields(bytes, limits, accountDescriptorFields);
            checkHeader("ACCOUNT_DESCRIPTOR", fields);
            byte[] accountId = ProtocolCodecs.getBytes(fields, "accountId", 32);
            byte[] rootPublicKey = ProtocolCodecs.getBytes(fields, "rootPublicKey", 32);
            byte[] inboxKey = ProtocolCodecs.getBytes(fields, "recoveryInboxPublicKey", 32);
            byte[] signature = ProtocolCodecs.getBytes(fields, "signature", 64);
            // Loads the curve constants before the key checks below.
            BigInteger modulus = Curve25519Utils.MODULUS;
            ProtocolCodecs.require(Curve25519Utils.isValidPublicKey(rootPublicKey) && Curve25519Utils.isValidEncoding(inboxKey));
            ProtocolCodecs.ensure(Arrays.equals(accountId, deriveAccountId(rootPublicKey)), WireErrorCode.BINDING_MISMATCH);
            RecoveryAccountDescriptor descriptor = new RecoveryAccountDescriptor(accountId, rootPublicKey, inboxKey, signature);
            ProtocolCodecs.ensure(Arrays.equals(serializeAccountDescriptor(descriptor), bytes), WireErrorCode.NON_CANONICAL);
            ProtocolCodecs.ensure(Curve25519Utils.verifySignature(rootPublicKey, ByteArrays.concat(CborCodec.encodeUtf8("INPERSON-RECOVERY-DESCRIPTOR-SIGN-v1\u0000"), TableProtocol.encodeCbor(encodeAccountDescriptor(descriptor, false), limits)), signature),
                    WireErrorCode.SIGNATURE_INVALID);
            return descriptor;
        } catch (RecoveryWireException2 e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw new RecoveryWireException2(WireErrorCode.INVALID_SCHEMA);
        }
    }

    public static final LinkedHashMap decodeFields(byte[] bytes, CborOptions limits, Set expected) {
        CborValue decoded = TableProtocol.decodeCborLimited(bytes, limits);
        CborMap cborMap = decoded instanceof CborMap ? (CborMap) decoded : null;
        if (cborMap == null) {
            throw new RecoveryWireException2(WireErrorCode.INVALID_SCHEMA);
        }
        List entries = cborMap.entries;
        int collectionSize = Capacity.mapCapacity(CollectionUtil.collectionSizeOrDefault(entries));
        int capacity = collectionSize < 16 ? 16 : collectionSize;
        LinkedHashMap fields = new LinkedHashMap<>(capacity);
        for (CborMapEntry entry : (List<CborMapEntry>) entries) {
            fields.put(entry.key.value, entry.value);
        }
        // Duplicate keys collapse in the map, so a size mismatch rejects them.
        ProtocolCodecs.require(fields.size() == entries.size() && Objects2.areEqual(fields.keySet(), expected));
        return fields;
    }

    public static final CborMap encodeAccountDescriptor(RecoveryAccountDescriptor descriptor, boolean includeSignature) {
        PointList fields = new PointList(10);
        fields.addAll(headerFields("ACCOUNT_DESCRIPTOR"));
        fields.add(new ValuePair("accountId", new CborByteString(descriptor.keyOne.bytes())));
        fields.add(new ValuePair("rootPublicKey", new CborByteString(descriptor.keyTwo.bytes())));
        fields.add(new ValuePair("recoveryInboxPublicKey", new CborByteString(descriptor.keyThree.bytes())));
        if (includeSignature) {
            fields.add(new ValuePair("signature", new CborByteString(descriptor.keyFour.bytes())));
        }
        return ProtocolCodecs.mapOf(ListFactory.toList(fields));
    }

    public static final byte[] serializeDeviceEpochCertificate(RecoveryDeviceEpochCertificate certificate) {
        return TableProtocol.encodeCbor(encodeDeviceEpochCertificate(certificate, true), certificateLimits);
    }

    public static final byte[] serializeAccountDescriptor(RecoveryAccountDescriptor descriptor) {
        return TableProtocol.encodeCbor(encodeAccountDescriptor(descriptor, true), descriptorLimits);
    }

    public static final List headerFields(String type) {
        ValuePair[] header = new ValuePair[]{new ValuePair("profile", new StringValue2("INPERSON-IDENTITY-RECOVERY/1")), new ValuePair("version", new CborInteger(1L)), new ValuePair("type", new StringValue2(type))};
        return Lists.listOf(header);
    }

    public static final void checkHeader(String type, LinkedHashMap fields) {
        boolean valid;
        if (ProtocolCodecs.getString("profile", fields).equals("INPERSON-IDENTITY-RECOVERY/1")) {
            Object versionValue = kotlin.collections.MapsKt.getValue(fields, "version");
            CborInteger version = versionValue instanceof CborInteger ? (CborInteger) versionValue : null;
            if (version == null) {
                throw new RecoveryWireException2(WireErrorCode.INVALID_SCHEMA);
            }
            valid = version.value == 1L && ProtocolCodecs.getString("type", fields).equals(type);
        } else {
            valid = false;
        }
        ProtocolCodecs.require(valid);
    }
}
