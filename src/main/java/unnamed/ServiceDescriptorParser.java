package unnamed;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class ServiceDescriptorParser {
    public static final CborLimits DEFAULT_PARAMS = new CborLimits(1024, 2, 16, 6, 0);

    public static final RelayOwnerBinding parseDescriptor(byte[] descriptor, AccountRecord2 hintRecord) {
        ErrorKind2 errorKind = ErrorKind2.FORMAT;
        CborLimits limits = DEFAULT_PARAMS;
        byte[] descriptorCopy;
        LinkedHashMap fields;
        byte[] evidenceBytes;
        long counter;
        byte[] keyBytes;
        byte[] keyCopy;
        boolean validKey;
        String serviceId;
        try {
            int length = descriptor.length;
            Preconditions.require(1 <= length && length < 1025);
            descriptorCopy = Arrays.copyOf(descriptor, descriptor.length);
            CborValue decoded = CborCodec.decode(descriptorCopy, limits);
            Preconditions.require(Arrays.equals(CborCodec.encode(decoded, limits), descriptorCopy));
            fields = Preconditions.asKeyedMap(decoded, new IntInterval(0, 5, 1));
            Preconditions.require(Preconditions.getText(fields, 0).equals("DRARANEX-RELAY-OWNER/1"));
            serviceId = ByteArrays.joinToString(Preconditions.getBytes(fields, 1, new IntInterval(32, 32, 1)), new MultiFunction(24));
            evidenceBytes = Preconditions.getBytes(fields, 2, new IntInterval(1, 512, 1));
            // Last value of the range 1..0xFFFFFFFF with step 1.
            long upperBound = 4294967295L;
            if (1L < 4294967295L) {
                long remainder = 4294967295L % 1L;
                long endMod = remainder < 0L ? remainder + 1L : remainder;
                long startRemainder = 1L % 1L;
                long difference = (endMod - (startRemainder < 0L ? startRemainder + 1L : startRemainder)) % 1L;
                upperBound = 4294967295L - (difference < 0L ? difference + 1L : difference);
            }
            Object counterValue = fields.get(new CborKey(3));
            CborUnsigned unsigned;
            if (counterValue instanceof CborUnsigned) {
                unsigned = (CborUnsigned) counterValue;
            } else {
                unsigned = null;
            }
            if (unsigned == null) {
                throw new RelayServiceException(errorKind);
            }
            counter = unsigned.value;
            Preconditions.require(Long.compareUnsigned(counter, Long.MAX_VALUE) <= 0 && 1L <= counter && counter <= upperBound);
            keyBytes = Preconditions.getBytes(fields, 4, new IntInterval(32, 32, 1));
            keyCopy = Arrays.copyOf(keyBytes, keyBytes.length);
            validKey = keyCopy.length == 32 && BinaryReader.isValidKey(keyCopy);
        } catch (RelayServiceException e) {
            throw e;
        } catch (Exception e) {
            ErrorReporter.report(errorKind);
            return null;
        }
        ErrorKind2 signatureError = ErrorKind2.SIGNATURE;
        RelayOwnerBinding binding;
        try {
            if (!validKey) {
                throw new RelayServiceException(signatureError);
            }
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            Charset charset = Charsets.UTF_8;
            byte[] bytes = "DRARANEX-RELAY-SERVICE-ID/1\u0000".getBytes(charset);
            bytes.getClass();
            byte[] digest = instance.digest(ByteArrays.concat(bytes, keyCopy));
            digest.getClass();
            if (!ByteArrays.joinToString(digest, new MultiFunction(24)).equals(serviceId)) {
                throw new RelayServiceException(signatureError);
            }
            byte[] signature = Preconditions.getBytes(fields, 5, new IntInterval(64, 64, 1));
            byte[] bytes2 = "DRARANEX-RELAY-OWNER-SIGNATURE/1\u0000".getBytes(charset);
            bytes2.getClass();
            AbstractMap unsignedFields = new LinkedHashMap<>();
            for (Map.Entry entry : (Set<Map.Entry>) fields.entrySet()) {
                if (((CborKey) entry.getKey()).id != 5L) {
                    unsignedFields.put(entry.getKey(), entry.getValue());
                }
            }
            byte[] signedBytes = ByteArrays.concat(bytes2, CborCodec.encode(new LongKeyMap(unsignedFields), limits));
            SizedOutputBuffer bytesOutputStream = new SizedOutputBuffer(4);
            Ed25519PublicKey publicKey = new Ed25519PublicKey(keyBytes);
            if ((Object) publicKey instanceof KeyUsage2) {
                throw new IllegalArgumentException("params should not be CryptoServicePurpose");
            }
            Providers.verifyConstraints();
            bytesOutputStream.reset();
            bytesOutputStream.write(signedBytes, 0, signedBytes.length);
            if (!bytesOutputStream.verifyTag(publicKey, signature)) {
                throw new RelayServiceException(signatureError);
            }
            PersonalEvidence evidence = IdentityRecoveryCodec.openEvidence(evidenceBytes);
            binding = new RelayOwnerBinding(counter, serviceId, ByteArrays.joinToString(evidence.aboutPublicKey.toBytes(), new MultiFunction(24)), evidenceBytes, descriptorCopy);
        } catch (RelayServiceException e) {
            throw e;
        } catch (Exception e) {
            ErrorReporter.report(errorKind);
            return null;
        }
        if (serviceId.equals(hintRecord.accountId)) {
            return binding;
        }
        ErrorReporter.report(ErrorKind2.TRUST);
        return null;
    }
}
