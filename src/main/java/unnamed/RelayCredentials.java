package unnamed;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class RelayCredentials {

    public static final CborLimits PARAMS = new CborLimits(512, 2, 16, 6, 0);

    public static final RelayPrincipalCertificate createCredential(String ownerPrincipal, byte[] privateKey, long expiryNotAfterEpochSeconds, byte[] devicePublicKey) {
        Preconditions.require(privateKey.length == 32);
        byte[] devicePrivateKey = Arrays.copyOf(privateKey, privateKey.length);
        try {
            byte[] principalBytes = hexToBytes(ownerPrincipal);
            Preconditions.require(0 <= expiryNotAfterEpochSeconds && expiryNotAfterEpochSeconds < 4294967296L);
            byte[] relayPublicKey = Arrays.copyOf(devicePublicKey, devicePublicKey.length);
            checkKey(relayPublicKey);
            byte[] publicKey = new byte[32];
            BinaryReader.derivePublicKey(devicePrivateKey, publicKey);
            checkKey(publicKey);
            if (Arrays.equals(publicKey, relayPublicKey)) {
                throw new RelayServiceException(ErrorKind2.TRUST);
            }
            LongKeyMap fields = Preconditions.toMap(new ValuePair[]{new ValuePair(0, new StringValue("SAMPLEAPP-RELAY-DEVICE/1")), new ValuePair(1, new CborByteString(principalBytes)), new ValuePair(2, new CborByteString(publicKey)), new ValuePair(3, new CborUnsigned(expiryNotAfterEpochSeconds)), new ValuePair(4, new CborByteString(relayPublicKey))});
            byte[] domain = "SAMPLEAPP-RELAY-DEVICE-SIGNATURE/1\u0000".getBytes(KotlinCharsets.b);
            byte[] message = ByteArrays.concat(domain, CborCodec.encode(fields, PARAMS));
            byte[] signature = new byte[64];
            BinaryReader.sign(message.length, devicePrivateKey, message, signature);
            Map oldMap = fields.entries;
            CborKey key = new CborKey(5L);
            CborByteString value = new CborByteString(signature);
            Map singletonMap;
            if (oldMap.isEmpty()) {
                singletonMap = Collections.singletonMap(key, value);
            } else {
                singletonMap = new LinkedHashMap(oldMap);
                singletonMap.put(key, value);
            }
            return parseCredential(ownerPrincipal, CborCodec.encode(new LongKeyMap(singletonMap), PARAMS));
        } catch (RelayServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new RelayServiceException(ErrorKind2.FORMAT);
        } finally {
            Arrays.fill(devicePrivateKey, 0, devicePrivateKey.length, (byte)0x00);
        }
    }

    /** The account descriptor's signed wire encoding, as the owner installation carries it. */
    public static final byte[] buildAccountDescriptor(RecoveryAccountDescriptor descriptor) {
        return IdentityRecoveryCodec.serializeAccountDescriptor(descriptor);
    }

    /** The device epoch certificate's signed wire encoding, as the owner installation carries it. */
    public static final byte[] buildDeviceEpochCertificate(RecoveryDeviceEpochCertificate certificate) {
        return IdentityRecoveryCodec.serializeDeviceEpochCertificate(certificate);
    }

    public static final String principalHash(String hex, byte[] bArr) {
        try {
            byte[] encoded = hexToBytes(hex);
            byte[] encoded2 = Arrays.copyOf(bArr, bArr.length);
            checkKey(encoded2);
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            byte[] bytes = "SAMPLEAPP-RELAY-PRINCIPAL/1\u0000".getBytes(KotlinCharsets.b);
            byte[] message = ByteArrays.concat(ByteArrays.concat(bytes, encoded), encoded2);
            byte[] digest = instance.digest(message);
            return ByteArrays.toHex(digest, new MultiFunction(24));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /** parseCredential under the name the certificate publisher calls it by. */
    public static final RelayPrincipalCertificate decode(String expectedOwnerPrincipal, byte[] item) {
        return parseCredential(expectedOwnerPrincipal, item);
    }

    public static final RelayPrincipalCertificate parseCredential(String expectedOwnerPrincipal, byte[] item) {
        CborLimits limits = PARAMS;
        try {
            hexToBytes(expectedOwnerPrincipal);
            int length = item.length;
            Preconditions.require(1 <= length && length < 513);
            byte[] bytes = Arrays.copyOf(item, item.length);
            CborItem cborItem = CborCodec.decode(bytes, limits);
            // only the canonical encoding is accepted
            Preconditions.require(Arrays.equals(CborCodec.encode(cborItem, limits), bytes));
            LinkedHashMap fields = Preconditions.readMap(cborItem, new IntInterval(0, 5, 1));
            Preconditions.require(Preconditions.textAt(fields, 0).equals("SAMPLEAPP-RELAY-DEVICE/1"));
            String principal = ByteArrays.toHex(Preconditions.bytesAt(fields, 1, new IntInterval(32, 32, 1)), new MultiFunction(24));
            if (!principal.equals(expectedOwnerPrincipal)) {
                throw new RelayServiceException(ErrorKind2.TRUST);
            }
            byte[] devicePublicKey = Preconditions.bytesAt(fields, 2, new IntInterval(32, 32, 1));
            checkKey(devicePublicKey);
            // largest value of an unsigned 32-bit expiry
            long max = 4294967295L;
            Object cborItem2 = fields.get(new CborKey(3L));
            CborUnsigned cborUnsigned = cborItem2 instanceof CborUnsigned ? (CborUnsigned) cborItem2 : null;
            if (cborUnsigned == null) {
                throw new RelayServiceException(ErrorKind2.FORMAT);
            }
            long remaining = cborUnsigned.value;
            Preconditions.require(Long.compareUnsigned(remaining, Long.MAX_VALUE) <= 0 && 0L <= remaining && remaining <= max);
            byte[] issuerPublicKey = Preconditions.bytesAt(fields, 4, new IntInterval(32, 32, 1));
            checkKey(issuerPublicKey);
            if (Arrays.equals(devicePublicKey, issuerPublicKey)) {
                throw new RelayServiceException(ErrorKind2.TRUST);
            }
            byte[] signatureBytes = Preconditions.bytesAt(fields, 5, new IntInterval(64, 64, 1));
            byte[] domain = "SAMPLEAPP-RELAY-DEVICE-SIGNATURE/1\u0000".getBytes(KotlinCharsets.b);
            // the signature covers every field except the signature itself
            LinkedHashMap lm = new LinkedHashMap();
            for (Object o : fields.entrySet()) {
                Map.Entry next = (Map.Entry) o;
                if (((CborKey) next.getKey()).value != 5L) {
                    lm.put(next.getKey(), next.getValue());
                }
            }
            byte[] message = ByteArrays.concat(domain, CborCodec.encode(new LongKeyMap(lm), limits));
            Ed25519MessageSigner verifier = new Ed25519MessageSigner(4);
            Ed25519VerifyingKey key2 = new Ed25519VerifyingKey(devicePublicKey);
            if ((Object) key2 instanceof CryptoPurpose) {
                throw new IllegalArgumentException("params should not be CryptoServicePurpose");
            }
            CryptoServicesRegistrar.a();
            verifier.reset();
            verifier.write(message, 0, message.length);
            if (!verifier.d0(key2, signatureBytes)) {
                throw new RelayServiceException(ErrorKind2.SIGNATURE);
            }
            return new RelayPrincipalCertificate(principal, principalHash(principal, devicePublicKey), remaining, devicePublicKey, issuerPublicKey, bytes);
        } catch (RelayServiceException e) {
            throw e;
        } catch (Exception unused) {
            ErrorReporter.report(ErrorKind2.FORMAT);
            return null;
        }
    }

    public static void checkKey(byte[] inputBytes) {
        boolean z = inputBytes.length == 32 && BinaryReader.isValidKey(inputBytes);
        CborLimits limits = Preconditions.LIMITS;
        if (z) {
            return;
        }
        ErrorReporter.report(ErrorKind2.SIGNATURE);
    }

    public static byte[] hexToBytes(String hex) {
        boolean matches = HashUtil.matchesRegexBoth("[0-9a-f]{64}", hex, hex);
        CborLimits limits = Preconditions.LIMITS;
        if (!matches) {
            ErrorReporter.report(ErrorKind2.TRUST);
            return null;
        }
        ArrayList pairs = StringUtils.splitEvery(2, hex);
        ArrayList out = new ArrayList(CollectionUtil.sizeOrDefault(pairs));
        for (Object o : pairs) {
            String pair = (String) o;
            BinaryReader.checkRadix(16);
            Integer num = Integer.parseInt(pair, 16);
            out.add(Byte.valueOf((byte) num.intValue()));
        }
        return ListUtil.toByteArray(out);
    }

    // rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
